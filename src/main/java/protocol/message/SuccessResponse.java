/*
 * Holds a boolean success flag carried as a one-byte payload, which readBody decodes and writeBody
 * sends.
 */
package protocol.message;

import protocol.Packet;
import protocol.PacketHeader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Abstraction for a basic {@link Packet} containing a boolean success flag as its payload only.
 * 
 */
public final class SuccessResponse extends Packet {
    private volatile boolean success;

    public SuccessResponse(PacketHeader header) {
        super(header);
    }

    public final String toString() {
        return new StringBuffer().append(super.toString()).append(
                "; success = ").append(success).toString();
    }

    public final int getPayloadLength() {
        return 1;
    }

    protected final void writeBody(DataOutput out) throws IOException {
        out.writeBoolean(success);
    }

    protected final void readBody(DataInput in, int remainingLength)
            throws IOException {
        // Any other remaining length leaves success false and reads nothing, so those bytes stay
        // in the input; readBoolean treats any nonzero byte as true.
        if (remainingLength == 1) {
            success = in.readBoolean();
        }
    }
}
