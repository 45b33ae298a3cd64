/*
 * Builds or decodes the reply to a challenge: the challenge bytes, then a 4-byte big-endian client
 * ID, then a 32-byte token. The string constructor converts its three text inputs into these byte
 * forms for sending. The header constructor leaves them for readBody, which treats the fixed 36
 * trailing bytes as ID and token. toString turns the ID back into a number and the token into
 * base64.
 */
package protocol.message;

import app.common.EpnsCommunicator;
import app.util.EncodingUtil;
import protocol.Packet;
import protocol.PacketHeader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * CHALLENGE_RESPONSE packet.
 *
 */
public final class ChallengeResponse extends Packet {
    /**
     * Token challenge.
     */
    private volatile byte[] challenge;

    /**
     * Client ID as 4 big-endian bytes.
     */
    private volatile byte[] clientId;

    /**
     * Token id
     */
    private volatile byte[] tokenId;

    /**
     * Creates a new ChallengeResponse object.
     */
    public ChallengeResponse(String challenge, String clientId, String tokenId) {
        super(3);
        this.challenge = EpnsCommunicator.toUtf8Bytes(challenge);

        // The ID is parsed as a long and only its low 32 bits are kept, most significant first, so
        // "258" becomes the bytes 0, 0, 1, 2.
        long cid = Long.parseLong(clientId);
        this.clientId = new byte[] {
                (byte) ((cid >> 24) & 0xff),
                (byte) ((cid >> 16) & 0xff), (byte) ((cid >> 8) & 0xff),
                (byte) (cid & 0xff)
            };

        this.tokenId = EncodingUtil.base64Decode(tokenId.getBytes());
    }

    /**
     * Creates a new ChallengeResponse object.
     */
    public ChallengeResponse(PacketHeader header) {
        super(header);
    }

    /**
     * The token always counts as 32 bytes, the size readBody reads back.
     */
    public final int getPayloadLength() {
        return challenge.length + 4
        + 32;
    }

    protected final void writeBody(DataOutput out) throws IOException {
        out.write(challenge);
        out.write(clientId);
        out.write(tokenId);
    }

    protected final void readBody(DataInput in, int remainingLength)
        throws IOException {
        if (remainingLength < 4 + 32) {
            throw new IOException("Invalid packet length: " + remainingLength);
        }

        // Whatever precedes the last 36 bytes is the challenge, so a remaining length of 40 gives
        // a 4-byte challenge; the check above keeps this size from going negative.
        challenge = new byte[remainingLength - 4
                - 32];
        in.readFully(challenge);

        clientId = new byte[4];
        in.readFully(clientId);

        tokenId = new byte[32];
        in.readFully(tokenId);
    }

    public final String toString() {
        StringBuffer buf = new StringBuffer().append(super.toString())
                                             .append("; Challenge Response = ")
                                             .append(EpnsCommunicator.fromUtf8Bytes(
                    challenge)).append("; ClientID = ");

        // Rebuilds the unsigned 32-bit ID from the four bytes, where masking each byte with 0xFF
        // stops sign extension, so the bytes 0, 0, 1, 2 give 258; any other clientId, including
        // null, throws IllegalArgumentException.
        if ((clientId != null) && (clientId.length == 4)) {
            long cid = 0;
            cid |= (0x00000000000000FFL & clientId[0]) << 24;
            cid |= (0x00000000000000FFL & clientId[1]) << 16;
            cid |= (0x00000000000000FFL & clientId[2]) << 8;
            cid |= 0x00000000000000FFL & clientId[3];

            buf.append(String.valueOf(cid)).append("; TokenId = ")
               .append(new String(EncodingUtil.base64Encode(tokenId)));

            return buf.toString();
        }
        else {
            throw new IllegalArgumentException("data should be of length 4");
        }
    }
}
