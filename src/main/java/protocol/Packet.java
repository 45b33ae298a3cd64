/*
 * Base class for protocol packets. write emits a one-byte header holding the type, the duplicate
 * flag and the encrypted bits, then the payload length as a variable-length number, then the
 * subclass body. Subclasses override getPayloadLength, writeBody and readBody; the defaults give
 * an empty body.
 */
package protocol;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class Packet {
	private final PacketHeader header;

	public Packet(int type) {
		this.header = new PacketHeader(type);
	}

	public Packet(PacketHeader header) {
		this.header = header;
	}

	public final void read(DataInput in, int packetLength) throws IOException {
		readBody(in, packetLength);
	}

	public final void write(DataOutput out) throws IOException {
		// Type fills the high four bits, duplicate bit 3 and encrypted the low three; type 8
		// marked duplicate with encrypted 0 writes 0x88.
		out.write((byte) (((header.type << 4) | (header.duplicate ? 0x08 : 0)) | 0x07 & header.encrypted));
		
	    // variable length - packet data length.
	    int bytes = getPayloadLength();
	    byte digit;
	    // Writes seven bits per byte, lowest group first, with the high bit marking that more
	    // bytes follow; 300 is written as 0xAC then 0x02.
	    do {
	        digit = (byte) (bytes & 0x7f);
	        if ((bytes >>= 7) > 0) {
	        	digit |= 0x80;
	        }
	        out.write(digit);
	    } while (bytes > 0);
		
		writeBody(out);
	}

	public String toString() {
		return getClass().getName() + ";Header = " + header + ";";
	}

	public static int readVarLength(DataInput in, int packetSize) throws IOException {
		int length = 0;
		int shift = 1;
		byte b;

		do {
			b = in.readByte();
			packetSize--;
			// Each byte's seven bits are scaled by 128 per position, so 0xAC, 0x02 reads back as
			// 44 + 2*128 = 300.
			length += (b & 0x7f) * shift;
			shift *= 128;
			// Returns -1 when a byte still signals continuation but packetSize has run out.
			if((b & 0x80) > 0 && packetSize <= 0) {
				return -1;
			}
		} while((b & 0x80) > 0);

		return length;
	}

	public int getPayloadLength() {
		return 0;
	}

	protected void writeBody(DataOutput out) throws IOException {
	}

	protected void readBody(DataInput in, int packetLength) throws IOException {
	}
	
	public final boolean isDuplicate() {
		return header.duplicate;
	}
	public final int getType() {
		return header.type;
	}
}
