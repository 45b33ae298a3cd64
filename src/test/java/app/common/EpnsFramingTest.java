package app.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Base64;
import java.util.Vector;

import org.junit.Test;

import app.buffer.BufferedOutput;
import protocol.Packet;
import protocol.message.ChallengeResponse;

public class EpnsFramingTest {

    private static final class Wire extends ByteArrayOutputStream {
        /**
         * Counts writes to check that the buffer sends the whole packet in one.
         */
        int writes;

        public synchronized void write(byte[] b, int off, int len) {
            writes++;
            super.write(b, off, len);
        }
    }

    @Test
    public void aChallengeResponseGoesOutInOneWriteAndIsReadBackByTheReceiver() throws Exception {
        final Vector received = new Vector();
        EpnsConnection connection = new EpnsConnection("127.0.0.1", 17100, new EpnsListener() {
            public void onMessage(Packet message) {
                received.addElement(message);
            }
        });
        Wire wire = new Wire();
        connection.output = new DataOutputStream(new BufferedOutput(wire));
        StringBuffer challenge = new StringBuffer();
        // 14 × 9 = 126 characters, so the remaining length (126 + 4 + 32 = 162) needs two length
        // bytes.
        while (challenge.length() < 120) {
            challenge.append("clientid=2002&");
        }
        ChallengeResponse sent = new ChallengeResponse(challenge.toString(), "2002", Base64.getEncoder().encodeToString(new byte[32]));

        connection.sendMessage(sent);

        byte[] bytes = wire.toByteArray();
        int length = challenge.length() + 4 + 32;
        assertEquals(1, wire.writes);
        assertEquals(3 << 4, bytes[0]);
        // Seven bits per byte, high bit set when more follow: 162 gives 0xA2, then 1; the packet
        // is 3 + 162 = 165 bytes.
        assertEquals((length & 0x7f) | 0x80, bytes[1] & 0xff);
        assertEquals(length >> 7, bytes[2]);
        assertEquals(3 + length, bytes.length);

        connection.input = new DataInputStream(new ByteArrayInputStream(bytes));
        new MessageReceiver(connection).run();
        assertEquals(1, received.size());
        assertEquals(sent.toString(), received.elementAt(0).toString());
    }

    @Test
    public void aPacketOfAnUnknownTypeIsSkippedAndTheNextOneIsRead() throws Exception {
        final Vector received = new Vector();
        EpnsConnection connection = new EpnsConnection("127.0.0.1", 17100, new EpnsListener() {
            public void onMessage(Packet message) {
                received.addElement(message);
            }
        });
        // Type 13 (0xd0) with a 2-byte body is skipped by its length. Then type 1 (0x10) with an
        // empty body is read, and the stream ends.
        connection.input = new DataInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xd0, 2, 0x10, 0, 0x10, 0}));
        new MessageReceiver(connection).run();
        assertEquals(1, received.size());
        assertEquals(1, ((Packet) received.elementAt(0)).getType());
    }
}
