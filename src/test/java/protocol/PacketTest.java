/*
 * Checks the packet codec on byte arrays: writing an ack, reading the variable-length size, and
 * reading a registration reply and a compact integer. readPacket skips the first byte, which is
 * the header already passed to the packet's constructor. It reads the length from the remaining
 * bytes, allowing at most their count, and then lets the packet read its body.
 */
package protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import protocol.message.AckMessage;
import protocol.message.ApplicationRegistration;
import protocol.message.CompactIntMessage;

public class PacketTest {

    private static Packet readPacket(Packet packet, byte[] bytes) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes, 1, bytes.length - 1));
        packet.read(in, Packet.readVarLength(in, bytes.length - 1));
        return packet;
    }

    @Test
    public void ackIsWrittenWithTypeNibbleLengthAndId() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new AckMessage(0x1234).write(new DataOutputStream(bytes));
        // 0x90 carries type 9 in its high nibble, followed by the length 2 and the id 0x1234 as
        // two bytes, high byte first.
        assertArrayEquals(new byte[] { (byte) 0x90, 2, 0x12, 0x34 }, bytes.toByteArray());
        assertEquals(9, new PacketHeader(bytes.toByteArray()[0]).type);
    }

    @Test
    public void lengthUsesSevenBitsPerByteLowBitsFirst() throws Exception {
        // 0xC8 has its high bit set, so more length bytes follow, and its low seven bits are 72.
        // Then 0x01 adds 1 × 128, giving 200. With a limit of one byte, reading stops before the
        // last byte and the result is -1.
        byte[] twoHundred = { (byte) 0xC8, 0x01 };
        assertEquals(200, Packet.readVarLength(new DataInputStream(new ByteArrayInputStream(twoHundred)), 2));
        assertEquals(-1, Packet.readVarLength(new DataInputStream(new ByteArrayInputStream(twoHundred)), 1));
    }

    @Test
    public void registrationReplyCarriesTheBase64ApplicationId() throws Exception {
        // The packet has header 0x70 and size 33. The body's first byte is left zero, and the 32
        // id bytes 0 to 31 follow. 32 bytes give 44 Base64 characters, ending in one '=' pad.
        byte[] packet = new byte[35];
        packet[0] = (byte) 0x70;
        packet[1] = 33;
        for (int i = 0; i < 32; i++) {
            packet[3 + i] = (byte) i;
        }
        ApplicationRegistration reply = (ApplicationRegistration) readPacket(new ApplicationRegistration(new PacketHeader(packet[0])), packet);
        assertEquals("AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=", reply.getApplicationIdString());
    }

    @Test
    public void compactIntCountsUnitsOf32SecondsAboveTheHighBit() throws Exception {
        // The body byte 100 has its high bit clear and is taken as is. 0x85 has it set, so its low
        // bits, 5, count units of 32: 5 × 32 = 160.
        byte[] hundred = { (byte) 0xB0, 1, 100 };
        byte[] fiveUnits = { (byte) 0xB0, 1, (byte) 0x85 };
        assertEquals(100, ((CompactIntMessage) readPacket(new CompactIntMessage(new PacketHeader(hundred[0])), hundred)).getValue());
        assertEquals(5 * 32, ((CompactIntMessage) readPacket(new CompactIntMessage(new PacketHeader(fiveUnits[0])), fiveUnits)).getValue());
    }
}
