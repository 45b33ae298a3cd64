/*
 * Holds the fields of a packet's first byte, built either from a type for sending or by splitting
 * a received byte.
 */
package protocol;

public final class PacketHeader {

	public final int type;  
	boolean duplicate;
	int encrypted;

	PacketHeader(int type) {
		// Only 0 to 15 fit in the four bits that Packet.write shifts the type into.
		if(type > 15 || type < 0){
			throw new IllegalStateException("Invalid type.type value provided is = " + type);
		}
		this.type = type;
		this.duplicate = false;
		encrypted = 0;
	}

	public PacketHeader(byte b) {
		// The mask undoes sign extension: byte 0x88 shifts to -8, and masking leaves type 8.
		this.type = ((b >> 4) & 0x000F);
		this.duplicate = ((b & 8) == 8);
		this.encrypted = (b & 7);
	}

	public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Header [type=");
        buffer.append(type);
        buffer.append(", encrypted=");
        buffer.append(encrypted);
        buffer.append(", dup=");
        buffer.append(duplicate);
        buffer.append("]");
        return buffer.toString();
    }
}
