package app.util;

import app.common.EpnsCommunicator;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import java.security.SecureRandom;
import java.util.Random;

// SecurityUtils class declaration
public final class SecurityUtils
{

    private static final Random random = new SecureRandom();

    /* return a random five character base-36 string */
    public static String randomToken()
    {
        // Adding 36^4 (1,679,616) to a value below 36^4*35 gives a result in [36^4, 36^5), which
        // always prints as exactly five base-36 digits.
        return Integer.toString(36 * 36 * 36 * 36
                + random.nextInt(36 * 36 * 36 * 36 * 35), 36);
    }

    /**
     * return a random string in Base64
     * 
     * @param len
     *            number of random bytes to encode
     */
    public static String randomBase64(final int len)
    {
        byte[] base = new byte[len];
        int i = 0;
        int end = base.length;
        while (i < end)
        {
            int intRand = random.nextInt(); // choose a new random int value
            // Each random int supplies up to four bytes, lowest byte first; for example, len 6
            // uses all of one int and two bytes of the next.
            int c = Math.min(end - i, 4); // reset counter
            while (c-- > 0)
            {
                base[i++] = (byte) intRand;
                intRand >>= 8;
            }
        }

        base = EncodingUtil.base64Encode(base);
        // Padding '=' characters become spaces and are trimmed, so the result carries no padding.
        return new String(base).replace('=', ' ').trim();
    }

    /**
     * returns the HMAC hash as a hex string
     * 
     * @param key
     *            The key for the HMAC hash. The key is in hex.
     * @param data
     *            The data to be signed.
     * @return The HMAC(key, data), in hex.
     */
    public static String signBytes(final String key, final byte[] data)
    {
        HMac hmac = new HMac(new SHA1Digest());
        hmac.init(new KeyParameter(EncodingUtil.fromHex(key.toCharArray())));

        hmac.update(data, 0, data.length);

        // The SHA-1 HMAC output is 20 bytes.
        byte[] sign = new byte[(hmac.getMacSize())];
        hmac.doFinal(sign, 0);
        return EncodingUtil.toHex(sign);
    }

    /** creates a signed Call Request */
    public static String signRequest(final String sEpnsCounter,
            final String key, final String clientId)
    {
        if (sEpnsCounter == null || key == null || clientId == null)
            throw new IllegalArgumentException("None of the arguments should be null");
        
         String[] strIds = EpnsCommunicator.splitString(key,"|");
		 /* the value returned should always be three parts:
		  * the second is the access token, the third the secret token */
         if(strIds.length != 3)
			throw new IllegalArgumentException("accessToken should contain 3 parts");
         
         // The key must split on '|' into exactly three parts; only the second and third are used.
         String secretToken = strIds[2];
         String accessToken = strIds[1];
         String sEpnsUrlTmp = new String(EncodingUtil.base64Decode(sEpnsCounter.getBytes()));
         String sSignedEpnsURL = "clientid="+clientId+"&"+sEpnsUrlTmp+"&token="+accessToken+"&v=1.0";

        String sSignBase = "";
        // The signed base is the parameters joined without their '&' separators, e.g.
        // "clientid=ax=1token=tv=1.0" for clientid a, counter x=1 and token t.
        String[] params = EpnsCommunicator.splitString(sSignedEpnsURL, "&");

        for (int i = 0; i < params.length; i++)
            sSignBase = sSignBase + params[i];
        // create the HMac signature
        HMac hmac = new HMac(new SHA1Digest());
        hmac.init(new KeyParameter(EncodingUtil.fromHex(secretToken.toCharArray())));
        // getBytes and new String use the platform default charset here and in the decode and
        // encode steps.
        byte[] data = sSignBase.getBytes();
        hmac.update(data, 0, data.length);

        byte[] sign = new byte[(hmac.getMacSize())];
        hmac.doFinal(sign, 0);
        String sSignature = EncodingUtil.toHex(sign);

        // The returned value is the whole query plus the hex signature, Base64-encoded.
        String sSignedEpnsCounter = sSignedEpnsURL + "&" + "sig=" + sSignature;
        sSignedEpnsCounter = new String(EncodingUtil.base64Encode(sSignedEpnsCounter
                .getBytes()));
        return sSignedEpnsCounter;
    }

    public static String md5Hex(String original)
    {

        // Constant value
        final int block = 16;

        // Assigning variables
        MD5Digest digest = new MD5Digest();

        // convert the incoming string to a byte array
        byte[] data = EncodingUtil.stringToBytes(original);

        digest.update(data, 0, data.length);
        // MD5 digests are 16 bytes.
        byte[] hash = new byte[block];
        digest.doFinal(hash, 0);

        // return the converted string of the byte[]
        return EncodingUtil.toHex(hash);
    }

    public static String toHex(byte[] byteStream)
    {
        return EncodingUtil.toHex(byteStream);
    }
}
