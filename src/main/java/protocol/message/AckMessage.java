/*
 * Carries a single acknowledgement ID as a two-byte payload; the int constructor builds an
 * outgoing packet, and the header constructor leaves the ID for readBody to fill.
 */
package protocol.message;

import protocol.Packet;
import protocol.PacketHeader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The ACK message is sent by one side to indicate it has received a previous message.
 * 
 */
public final class AckMessage extends Packet {
    private volatile int ackId;

    public AckMessage(int ackId) {
        super(9);
        this.ackId = ackId;
    }

    public AckMessage(PacketHeader header) {
        super(header);
    }

    public final int getPayloadLength() {
        return 2;
    }

    /**
     * writeShort keeps only the low 16 bits, and readBody reads them back unsigned, so an ID of
     * 70000 arrives as 4464.
     */
    protected final void writeBody(DataOutput out) throws IOException {
        out.writeShort(ackId);
    }

    protected final void readBody(DataInput in, int remainingLength)
            throws IOException {
        ackId = in.readUnsignedShort();
    }

    public final String toString() {
        return new StringBuffer().append(super.toString()).append(
                "; ack ID = ").append(ackId).toString();
    }
}
