/*
 * Decodes a published message laid out as a two-byte message ID, a 32-byte application ID and a
 * body that takes the rest of the payload. readBody fills all three fields from the header's
 * remaining length. getPayloadLength, writeBody and toString then rely on applicationId and
 * messageBody being set. getMessageBody returns the field array itself.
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
 * PUBLISH packet.
 *
 */
public final class PublishMessage extends Packet {
    /**
     * Sequence number.
     */
    private volatile int messageId;

    /**
     * Application ID.
     */
    private volatile byte[] applicationId;

    /**
     * Message body.
     */
    private volatile byte[] messageBody;

    /**
     * Creates a new PublishMessage object.
     */
    public PublishMessage(PacketHeader header) {
        super(header);
    }

    public final int getMessageId() {
        return messageId;
    }

    public final byte[] getMessageBody() {
        return messageBody;
    }
    
    public final int getPayloadLength() {
        return 2 + 32 + messageBody.length;
    }

    public final String toString() {
      return new StringBuffer("PublishMessage{").append("messageId=")
       .append(messageId).append(", applicationId=")
       .append(new String(EncodingUtil.base64Encode(applicationId)))
       .append(", messageBody=")
       .append(EpnsCommunicator.fromUtf8Bytes(messageBody))
       .append('}')
       .toString();
    }

    protected final void writeBody(DataOutput out) throws IOException {
        // writeShort keeps only the low 16 bits of the ID, which readBody reads back unsigned, in
        // the range 0 to 65535.
        out.writeShort(this.messageId);
        out.write(this.applicationId);
        out.write(this.messageBody);
    }

    protected final void readBody(DataInput in, int remainingLength)
        throws IOException {
        // Fewer than 34 bytes cannot hold the ID and application ID, so such a body is reported as
        // an IOException.
        if (remainingLength < 32 + 2) {
            throw new IOException("Invalid packet length: " + remainingLength);
        }

        this.messageId = in.readUnsignedShort();
        this.applicationId = new byte[32];
        in.readFully(this.applicationId);

        // The body is whatever remains after the 34 header bytes, so a remaining length of 50
        // gives a 16-byte body.
        messageBody = new byte[remainingLength - 32 - 2];
        in.readFully(messageBody);
    }
}
