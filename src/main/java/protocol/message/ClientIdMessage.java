/*
 * Sends or receives a client ID as a four-byte big-endian int; the string constructor parses
 * decimal text for sending, and the header constructor leaves the value for readBody.
 */
package protocol.message;

import protocol.Packet;
import protocol.PacketHeader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This message is used to send the client ID to the the other side.
 *
 */
public final class ClientIdMessage extends Packet {
    private volatile int clientId;

    public ClientIdMessage(String clientId) {
        super(5);
        // Integer.parseInt throws NumberFormatException for text that is not a decimal int, so
        // "12a" or a value above 2147483647 fails here.
        this.clientId = Integer.parseInt(clientId);
    }

    public ClientIdMessage(PacketHeader header) {
        super(header);
    }

    public final int getPayloadLength() {
        return 4; // payload is 4
    }

    public final String toString() {
        return new StringBuffer().append(super.toString())
                                 .append("; clientId = ")
                                 .append(String.valueOf(clientId)).toString();
    }

    protected final void writeBody(DataOutput out) throws IOException {
        out.writeInt(this.clientId);
    }

    protected final void readBody(DataInput in, int remainingLength)
        throws IOException {
        this.clientId = in.readInt();
    }
}
