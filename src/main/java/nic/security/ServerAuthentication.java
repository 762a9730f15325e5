/*
 * Server-side half of the key handshake. It undoes the client's RSA layer with the server private
 * key and then the app-key layer, recovering the client key. It then issues a new session key
 * encrypted under that client key. Each method replies with a JSON string holding "Result" and
 * "Status", with an empty "Result" and the exception code on failure.
 */
package nic.security;

import javax.crypto.IllegalBlockSizeException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerAuthentication {

    static Logger logger = Logger.getLogger(ServerAuthentication.class);

    /*
     This will decrypt client key (AES) with server private key (RSA)
     */
    public String getRSADecryptedClientKey(String rsaEncryptedClientKey, String privateKey) throws JSONException {

        JSONObject result = new JSONObject();
        try {
            // Only IllegalBlockSizeException and JSONException become status "-1", and any other
            // exception from asymetricDecryption reaches the caller.
            String decryptedData = Utility.asymetricDecryption(rsaEncryptedClientKey, privateKey);
            result.put("Result", decryptedData);
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
        } catch (IllegalBlockSizeException | JSONException ex) {
            logger.error(ex.getMessage());
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        return result.toString();
    }

    /*
     This will decrypt client key (AES) with app key (AES)
     */
    public String decryptClientKeyWithAppKey(String encryptedClientKey, String AppKey) throws JSONException {

        JSONObject result = new JSONObject();
        try {
            String clientKey = Utility.symmetricDecryption(encryptedClientKey, AppKey);
            result.put("Result", clientKey);
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
            // Success returns here, and the return after the catch serves only the failure path.
            return result.toString();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        return result.toString();
    }

    /*
     This will generate an encrypted SEK
     */
    public String GetEncryptedSessionEncryptionKey(String ClientKey, String userId) throws JSONException {

        WebServiceRegistration registration = new WebServiceRegistration();
        JSONObject result = new JSONObject();
        // This call is outside the try, so a JSONException from generateAppKey reaches the caller
        // rather than becoming status "-1". The session key is made just like an app key, from the
        // user id, random text and the time.
        String sekJson = registration.generateAppKey(userId);
        try {
            JSONObject sekobj = new JSONObject(sekJson);
            String sekresult = (String) sekobj.get("Result");
            String encryptedSEK = Utility.symmetricEncryption(sekresult, ClientKey);
            result.put("Result", encryptedSEK);
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        return result.toString();
    }
}
