package nic.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

/**
 * Hashing, random text and the AES and RSA ciphers behind every call of the package. Keys and
 * ciphertexts travel as Base64 text; every AES key is a doHash result (256 bits).
 */
public final class Utility {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Utility() {
    }

    /*
     SHA-256 of the text's UTF-8 bytes, as Base64
     */
    public static String doHash(String data) throws NoSuchAlgorithmException {
        // Any input yields 32 bytes, which is 44 Base64 characters and exactly one AES-256 key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }

    /*
     32 fresh random bytes, as Base64
     */
    public static String getRandomString() {
        byte[] bytes = new byte[32];
        // Also 32 bytes, so a random string serves as an AES-256 key as well.
        new SecureRandom().nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    /*
     AES/ECB/PKCS5Padding with the Base64 key; the ciphertext is given as Base64
     */
    public static String symmetricEncryption(String data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The decoded key must be 16, 24 or 32 bytes or init throws InvalidKeyException. Output is
        // padded to the next 16-byte block: a 44-byte text encrypts to 48 bytes, 64 Base64
        // characters.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String symmetricDecryption(String data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Bad Base64 in key or data throws IllegalArgumentException, which leaves this method
        // unwrapped. A wrong key usually fails the padding check with BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    /*
     RSA/ECB/PKCS1Padding with the Base64 X.509 public key; a bad key or text is handed on as
     JSONException, the one exception that the caller catches
     */
    public static String asymetricEncryption(String data, String publicKey) throws JSONException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            // With a 2048-bit key, PKCS#1 padding leaves room for at most 245 bytes of text;
            // longer text fails with IllegalBlockSizeException and leaves as JSONException.
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            throw new JSONException(ex);
        }
    }

    /*
     RSA/ECB/PKCS1Padding with the Base64 PKCS#8 private key; failures other than a wrong block
     size are handed on as JSONException
     */
    public static String asymetricDecryption(String data, String privateKey) throws IllegalBlockSizeException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (IllegalBlockSizeException ex) {
            throw ex;
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            throw new JSONException(ex);
        }
    }
}
