/*
 * Round-trip tests of the package's key and data calls, each checking the JSON reply through two
 * helpers: ok requires Status "0" and returns Result, and failed requires Status "-1" with an
 * empty Result. Keys come from aesKey, which also checks they decode to 32 bytes, or from
 * getHashUserId, whose SHA-256 digest is the same size. Most tests wrap a value with one key and
 * check that the matching key restores it while a different or malformed key gives a failed reply.
 * JUnit builds a new instance per test method, so the three service fields are never shared
 * between tests.
 */
package nic.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

public class SecurityTest {

    private final ClientAuthentication client = new ClientAuthentication();
    private final ServerAuthentication server = new ServerAuthentication();
    private final AcutalDataCommunication data = new AcutalDataCommunication();

    /* Result of a call that must succeed */
    private static String ok(String json) {
        JSONObject result = new JSONObject(json);
        // The reply text is the assertion message, so a failure shows the whole JSON; get rather
        // than getString makes a non-string Status fail here as well.
        assertEquals(json, "0", result.get("Status"));
        return result.getString("Result");
    }

    private static void failed(String json) {
        JSONObject result = new JSONObject(json);
        assertEquals("-1", result.get("Status"));
        assertEquals("", result.get("Result"));
    }

    private static String aesKey(String json) {
        String key = ok(json);
        // 32 decoded bytes is a 256-bit AES key.
        assertEquals(32, Base64.getDecoder().decode(key).length);
        return key;
    }

    @Test
    public void appAndClientKeysAreFresh256BitKeys() throws Exception {
        WebServiceRegistration registration = new WebServiceRegistration();
        // Two calls with the same input must differ, so these keys are random rather than derived
        // from the user id.
        assertNotEquals(aesKey(registration.generateAppKey("user")), aesKey(registration.generateAppKey("user")));
        assertNotEquals(aesKey(client.GenerateClientKey()), aesKey(client.GenerateClientKey()));
    }

    @Test
    public void hashUserIdIsSha256InBase64() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("user".getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(digest), ok(client.getHashUserId("user")));
    }

    @Test
    public void clientKeyWrappedWithAppKeyComesBackOnlyWithThatKey() throws Exception {
        // SHA-256 hashes serve as keys here because they decode to 32 bytes, a valid AES key size.
        String appKey = ok(client.getHashUserId("app"));
        String clientKey = ok(client.getHashUserId("client"));
        String wrapped = ok(client.encryptClientKeyWithAppKey(clientKey, appKey));
        assertEquals(clientKey, ok(server.decryptClientKeyWithAppKey(wrapped, appKey)));
        failed(server.decryptClientKeyWithAppKey(wrapped, ok(client.getHashUserId("other"))));
    }

    @Test
    public void rsaWrappedKeyComesBackWithPrivateKeyOnly() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        String wrapped = ok(client.encryptClientKeyWithAppKey(aesKey(client.GenerateClientKey()), ok(client.getHashUserId("app"))));

        String rsa = ok(client.getRSAEncryptedClientKey(wrapped, publicKey));
        assertEquals(wrapped, ok(server.getRSADecryptedClientKey(rsa, privateKey)));
        // Dropping the first 8 characters leaves text that no longer yields a usable X.509 key,
        // and the call must report that as a failed reply rather than throw.
        failed(client.getRSAEncryptedClientKey(wrapped, publicKey.substring(8)));
        // Passing the public key where the private key belongs must also give a failed reply.
        failed(server.getRSADecryptedClientKey(rsa, publicKey));
    }

    @Test
    public void sessionKeyOpensWithClientKeyAndCarriesHashedPayload() throws Exception {
        String clientKey = aesKey(client.GenerateClientKey());
        String sek = aesKey(data.DecryptEncData(ok(server.GetEncryptedSessionEncryptionKey(clientKey, "user")), clientKey));

        String payload = "{\"amount\":10}";
        // The decrypted request is the payload, a "|" and the payload's SHA-256 hash, so
        // GenerateEncData appends that hash before encrypting.
        String expected = payload + "|" + ok(client.getHashUserId(payload));
        assertEquals(expected, ok(data.DecryptEncData(ok(data.GenerateEncData(payload, sek)), sek)));
        String keyA = ok(client.getHashUserId("a"));
        // Data encrypted under the hash of "a" must not open with the hash of "b".
        failed(data.DecryptEncData(ok(data.GenerateEncData(payload, keyA)), ok(client.getHashUserId("b"))));
    }

    @Test
    public void responseComesBackThroughBothLayers() throws Exception {
        String sek = ok(client.getHashUserId("sek"));
        String hash = ok(client.getHashUserId("request"));
        // Equal hashes still give different REKs, so the key has a random part; the no-argument
        // overload is checked the same way.
        assertNotEquals(data.generateSymmetricResponseEncryptionKey(hash), data.generateSymmetricResponseEncryptionKey(hash));
        assertNotEquals(data.generateSymmetricResponseEncryptionKey(), data.generateSymmetricResponseEncryptionKey());
        String rek = data.generateSymmetricResponseEncryptionKey(hash);

        String layered = ok(data.encryptResponseUsingSEK(ok(data.encryptResponseUsingREK("response", rek)), sek));
        // The SEK layer was added last, so it comes off first, then the REK layer.
        assertEquals("response", ok(data.DecryptEncData(ok(data.DecryptEncData(layered, sek)), rek)));
    }

    @Test
    public void mainAsShippedPrintsNothing() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured and restored in finally, so a main that throws cannot leave
        // System.out redirected for later tests.
        System.setOut(new PrintStream(printed));
        try {
            WebServiceRegistration.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main with no arguments must write nothing to standard output.
        assertEquals("", printed.toString());
    }
}
