/*
 * Builds JSON replies for the session data exchange. Payloads get a digest suffix and are
 * encrypted under a session key, or decrypted back with it, and responses are encrypted under a
 * response key and then under the session key. Each reply carries "Result" and "Status", and on a
 * caught exception "Result" is empty and "Status" is the exception code. When chaining steps, pass
 * the "Result" value onward, not the whole JSON text.
 */
package nic.security;

import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class AcutalDataCommunication {

    /**
     * Shared by every instance, and failures are logged by message only, so no stack trace is
     * kept.
     */
    static Logger logger = Logger.getLogger(AcutalDataCommunication.class);

    public String GenerateEncData(String inputParms, String SEK) throws JSONException {

        JSONObject result = new JSONObject();
        try {
            // Appends "|" and the digest of the plain input, so "abc" becomes "abc|" followed by
            // doHash("abc"), and the digest is encrypted together with the data.
            String data = inputParms + "|" + Utility.doHash(inputParms);
            String encryptedData = Utility.symmetricEncryption(data, SEK);
            result.put("Result", encryptedData);
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            // A JSONException thrown inside this catch is not handled and leaves the method, which
            // is why it declares throws JSONException.
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        return result.toString();
    }

    public String DecryptEncData(String encryptedInputParms, String SEK) throws JSONException {

        JSONObject result = new JSONObject();
        try {
            // The decrypted text is returned as is, with no digest split off or checked, so text
            // built by GenerateEncData still ends with its "|" and digest.
            String decryptedData = Utility.symmetricDecryption(encryptedInputParms, SEK);
            result.put("Result", decryptedData);
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        return result.toString();
    }

    public String generateSymmetricResponseEncryptionKey() throws NoSuchAlgorithmException {
        // Returns the bare digest string rather than a JSON reply, and a NoSuchAlgorithmException
        // from doHash reaches the caller.
        return Utility.doHash(Utility.getRandomString() + System.currentTimeMillis());
    }

    public String generateSymmetricResponseEncryptionKey(String hashedInputParameters) throws NoSuchAlgorithmException {
        // Same as the overload above, with the hashed input parameters appended so that the key
        // also depends on the request.
        return Utility.doHash(Utility.getRandomString() + System.currentTimeMillis() + hashedInputParameters);
    }

    public String encryptResponseUsingREK(String response, String REK) throws JSONException {

        JSONObject result = new JSONObject();
        try {
            String encryptedData = Utility.symmetricEncryption(response, REK);
            result.put("Result", encryptedData);
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        return result.toString();
    }

    public String encryptResponseUsingSEK(String encryptedResponse, String SEK) throws JSONException {

        JSONObject result = new JSONObject();
        try {
            String encryptedData = Utility.symmetricEncryption(encryptedResponse, SEK);
            result.put("Result", encryptedData);
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        return result.toString();
    }
}
