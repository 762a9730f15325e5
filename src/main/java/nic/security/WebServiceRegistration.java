/*
 * Generates an app key by digesting the user id, random text and the current time, and returns it
 * in a JSON reply. ServerAuthentication also uses it to make session keys.
 */
package nic.security;

import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceRegistration {

    static Logger logger = Logger.getLogger(WebServiceRegistration.class);

    public String generateAppKey(String userId) throws JSONException {
        JSONObject result = new JSONObject();
        try {
            // The user id comes first, followed with no separator by the random text and the
            // millisecond time, and the digest of that whole string is the key.
            String data = userId + Utility.getRandomString() + System.currentTimeMillis();
            String messageDigestString = Utility.doHash(data);
            result.put("Result", messageDigestString);
            result.put("Status", ResultCodeConstant.SUCCESS_CODE);
        } catch (NoSuchAlgorithmException | JSONException ex) {
            logger.error(ex.getMessage());
            result.put("Result", "");
            result.put("Status", ResultCodeConstant.EXCEPTION_CODE);
        }
        logger.info("This is info message");
        return result.toString();
    }

    /**
     * Encrypts a fixed session key string with a fixed key and prints the ciphertext to standard
     * output without a newline.
     */
    public static void main(String[] args) throws JSONException {

        try {
            String sek = "<SEK_PLACEHOLDER>";
            String key = "<KEY_PLACEHOLDER>";
            String sekenc = Utility.symmetricEncryption(sek, key);
            System.out.print(sekenc);
        } catch (Exception ex) {
            ex.getMessage();

        }
    }

}
