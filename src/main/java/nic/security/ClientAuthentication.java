/*
 * Client-side half of the key handshake. A client key is generated, encrypted with the app key,
 * and that result is encrypted with the server public key, with each step returning a JSON string
 * holding "Result" and "Status". The "Result" of one step is the input of the next, and
 * ServerAuthentication undoes the last two steps. getHashUserId gives the digest of a user id in
 * the same reply form.
 */
package nic.security;

import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for generating and encrypting the client key and hashing the user id
 */
public class ClientAuthentication {

    static Logger logger = Logger.getLogger(ClientAuthentication.class);

    /*
     This will generate client AES key
     */
    public String GenerateClientKey() throws JSONException {
        JSONObject result = new JSONObject();
        try {
            // Random text plus the current milliseconds is digested, so the key is the digest
            // string itself. WebServiceRegistration.generateAppKey builds its key the same way,
            // with the user id in front.
            String data = Utility.getRandomString() + System.currentTimeMillis();
            String messageDigestString = Utility.doHash(data);
            result.put("Result", messageDigestString);
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
        } catch (NoSuchAlgorithmException | JSONException ex) {
            logger.error(ex.getMessage());
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        return result.toString();
    }

    /*
     This will encrypt client key (AES) with app key (AES)
     */
    public String encryptClientKeyWithAppKey(String ClientKey, String AppKey) throws JSONException {

        JSONObject result = new JSONObject();
        try {
            // The client key is the text being encrypted and the app key is the key, so pass the
            // "Result" of GenerateClientKey here, not its JSON.
            String encryptedData = Utility.symmetricEncryption(ClientKey, AppKey);
            result.put("Result", encryptedData);
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        return result.toString();
    }

    /*
     This will encrypt client key (AES) with server public key (RSA)
     */
    public String getRSAEncryptedClientKey(String encryptedClientKey, String publicKey) throws JSONException {

        JSONObject result = new JSONObject();
        try {
            // Only JSONException is caught here, so an unchecked exception from
            // asymetricEncryption reaches the caller instead of giving status "-1".
            String encryptedData = Utility.asymetricEncryption(encryptedClientKey, publicKey);
            result.put("Result", encryptedData);
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
        } catch (JSONException ex) {
            logger.error(ex.getMessage());
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        return result.toString();
    }

    public String getHashUserId(String userId) throws JSONException {
        JSONObject result = new JSONObject();
        try {
            result.put("Result", Utility.doHash(userId));
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
        } catch (NoSuchAlgorithmException | JSONException ex) {
            logger.error(ex.getMessage());
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        return result.toString();
    }
}
