/*
 * Decodes a seven-byte connect reply made of a return code byte, a four-byte host address and a
 * two-byte reconnect delay, read and written in that order. The host is kept as a raw int and is
 * turned into dotted text only by getHost, which toString also uses.
 */
package protocol.message;

import protocol.Packet;
import protocol.PacketHeader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ConnectResponse extends Packet {
    /**
     * Starts at 1, so a reply that was never read reports 1 rather than 0.
     */
    private volatile int returnCode = 1;
    private volatile int host;
    private volatile short reconnectDelay;

    public ConnectResponse(PacketHeader header) {
        super(header);
    }

    public final int getReturnCode() {
        return returnCode;
    }

    public final String getHost() {
        // A zero address is shown as "unknown" instead of 0.0.0.0.
        if (host == 0) {
            return "unknown";
        }

        int h = host;

        // The unsigned shift and the masks pull out each byte, high byte first, so 0xC0A80001
        // prints as 192.168.0.1.
        return new StringBuffer()
          .append (h >>> 24).append('.')
          .append (h >> 16 & 0xff).append('.')
          .append (h >> 8 & 0xff).append('.')
          .append (h & 0xff)
        .toString();
    }

    public final short getReconnectDelay() {
        return reconnectDelay;
    }

    public final int getPayloadLength() {
        return 1 + 4 + 2; // payload is 7 bytes
    }

    public final String toString() {
        return new StringBuffer().append(super.toString())
                                 .append("; Return code = ").append(returnCode)
                                 .append(" host = ").append(getHost())
                                 .append(" reconnect delay = ")
                                 .append(reconnectDelay).toString();
    }

    protected final void writeBody(DataOutput out) throws IOException {
        out.writeByte(returnCode);
        out.writeInt(host);
        out.writeShort(reconnectDelay);
    }

    protected final void readBody(DataInput in, int remainingLength)
        throws IOException {
        returnCode = in.readUnsignedByte();
        host = in.readInt();
        reconnectDelay = in.readShort();
    }
}
