/*
 * Wraps an opaque challenge whose length is whatever the header says remains, and shows it as
 * UTF-8 text through getChallengeString and toString. readBody sets the bytes, and
 * getPayloadLength and writeBody then use them as they are.
 */
package protocol.message;

import app.common.EpnsCommunicator;
import protocol.Packet;
import protocol.PacketHeader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * CHALLENGE packet.
 *
 */
public final class Challenge extends Packet {
    /**
     * Challenge.
     */
    private volatile byte[] challenge;

    public Challenge(PacketHeader header) {
        super(header);
    }

    public final String getChallengeString() {
        return EpnsCommunicator.fromUtf8Bytes(challenge);
    }

    public final int getPayloadLength() {
        return challenge.length;
    }

    protected final void writeBody(DataOutput out) throws IOException {
        out.write(challenge);
    }

    protected final void readBody(DataInput in, int remainingLength)
        throws IOException {
        // A negative length would make the array allocation throw, so it is reported as an
        // IOException instead; a length of zero gives an empty challenge.
        if (remainingLength < 0) {
            throw new IOException("Invalid packet length: " + remainingLength);
        }

        // The challenge takes every remaining byte, so its size is bounded only by the header's
        // length.
        challenge = new byte[remainingLength];
        in.readFully(challenge);
    }

    public final String toString() {
        return new StringBuffer().append(super.toString())
                                 .append("; Challenge = ")
                                 .append(EpnsCommunicator.fromUtf8Bytes(challenge))
                                 .toString();
    }
}
