/*
 * Checks SecurityUtils.signRequest against an HMAC-SHA1 that the test computes itself with the
 * JDK's Base64 and Mac classes.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SecurityUtilsTest {

    @Test
    public void signRequestAppendsTheHmacSha1OfTheRequestWithoutAmpersands() throws Exception {
        // The challenge is the Base64 of a query string with nonce and time.
        String challenge = Base64.getEncoder().encodeToString("nonce=abc&time=17".getBytes("UTF-8"));
        String secret = "00921e038b5cc196f0105419944ee385d92fc5fd";

        // The expected value below shows that the middle "|" field is used as the token and the
        // last as the hex HMAC key.
        String response = SecurityUtils.signRequest(challenge, "p0|dG9rZW4=|" + secret, "1001");

        // Fields in alphabetical order: the client id, the challenge's nonce and time, the token,
        // and v=1.0.
        String request = "clientid=1001&nonce=abc&time=17&token=dG9rZW4=&v=1.0";
        // Forty hex digits give a 20-byte key, two digits per byte.
        byte[] key = new byte[secret.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(secret.substring(2 * i, 2 * i + 2), 16);
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        StringBuilder sig = new StringBuilder();
        // The MAC covers the request with every "&" removed and is written as two lowercase hex
        // digits per byte.
        for (byte b : mac.doFinal(request.replace("&", "").getBytes("UTF-8"))) {
            sig.append(String.format("%02x", b & 0xff));
        }
        // The response is the Base64 of the request followed by "&sig=" and the hex MAC.
        assertEquals(request + "&sig=" + sig, new String(Base64.getDecoder().decode(response), "UTF-8"));
    }
}
