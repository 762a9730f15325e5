/*
 * Plays both sides of a keyed exchange in one process and prints each step. It makes a fresh
 * 2048-bit RSA pair for the server, then an app key and a client key; the client key is wrapped
 * with the app key and then with the RSA public key. The server removes both layers and returns an
 * encrypted SEK, which the client opens with its own client key. The payload goes out under the
 * SEK, and the response comes back under a REK from the hashed user id and then under the SEK.
 * Every call reply passes through step, so the first failing step ends the run with an exception.
 */
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import nic.security.AcutalDataCommunication;
import nic.security.ClientAuthentication;
import nic.security.ServerAuthentication;
import nic.security.WebServiceRegistration;

import org.apache.log4j.BasicConfigurator;
import org.json.JSONObject;

/**
 * The whole exchange between a client and a web service, both played here:
 * java -cp "target/classes:target/dependency/*" examples/Exchange.java USER_ID PAYLOAD
 */
public class Exchange {

    /* Prints a step's JSON and gives its Result; a failed step stops the exchange */
    static String step(String name, String json) {
        // Printing before parsing keeps a step's raw JSON visible even when that step fails.
        System.out.println(name + ": " + json);
        JSONObject result = new JSONObject(json);
        // Any Status but "0", such as the "-1" that failed calls give, stops the run instead of
        // passing an empty Result on.
        if (!"0".equals(result.getString("Status"))) {
            throw new IllegalStateException(name + " failed");
        }
        return result.getString("Result");
    }

    public static void main(String[] args) throws Exception {
        // Both arguments are required; with fewer, this indexing throws
        // ArrayIndexOutOfBoundsException.
        String userId = args[0];
        String payload = args[1];
        BasicConfigurator.configure();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // getEncoded gives X.509 for the public key and PKCS#8 for the private one, the forms the
        // package's RSA code decodes.
        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());

        ClientAuthentication client = new ClientAuthentication();
        ServerAuthentication server = new ServerAuthentication();
        AcutalDataCommunication data = new AcutalDataCommunication();

        String appKey = step("app key", new WebServiceRegistration().generateAppKey(userId));
        String clientKey = step("client key", client.GenerateClientKey());
        String wrapped = step("client key with app key", client.encryptClientKeyWithAppKey(clientKey, appKey));
        String rsa = step("client key with public key", client.getRSAEncryptedClientKey(wrapped, publicKey));

        String unwrapped = step("server: with private key", server.getRSADecryptedClientKey(rsa, privateKey));
        String serverClientKey = step("server: client key", server.decryptClientKeyWithAppKey(unwrapped, appKey));
        String encryptedSEK = step("server: encrypted SEK", server.GetEncryptedSessionEncryptionKey(serverClientKey, userId));
        // The client opens the SEK with its own clientKey, not the server's copy, so this succeeds
        // only if the key survived both wrappings intact.
        String sek = step("SEK", data.DecryptEncData(encryptedSEK, clientKey));

        String request = step("payload with SEK", data.GenerateEncData(payload, sek));
        String received = step("server: payload", data.DecryptEncData(request, sek));
        String hash = step("server: hashed user id", client.getHashUserId(userId));
        // The REK is a plain key string, not a JSON reply, so it bypasses step.
        String rek = data.generateSymmetricResponseEncryptionKey(hash);
        System.out.println("server: REK: " + rek);
        String response = step("server: response with REK", data.encryptResponseUsingREK(received, rek));
        response = step("server: response with SEK", data.encryptResponseUsingSEK(response, sek));

        // Layers come off in reverse order of adding: SEK first, then REK.
        response = step("response without SEK", data.DecryptEncData(response, sek));
        step("response", data.DecryptEncData(response, rek));
        System.out.println("client key unchanged on the server: " + clientKey.equals(serverClientKey));
    }
}
