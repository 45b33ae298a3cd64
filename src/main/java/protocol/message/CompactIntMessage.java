/*
 * Packs an int into one byte: values below 0x7F are stored as they are, and larger ones as 0x80
 * plus the value divided by 32.
 */
package protocol.message;

import protocol.Packet;
import protocol.PacketHeader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Abstraction for a compact representation of an int.
 * 
 */
public final class CompactIntMessage extends Packet {
    private volatile int value;
    
    public CompactIntMessage(PacketHeader header) {
        super(header);
    }

  public final int getPayloadLength () {
    return 1;
  }

  public final int getValue() {
    return value;
  }

  protected final void writeBody(DataOutput out) throws IOException {
    // For example, 200 is written as 0x80 + 6 = 134, and readBody turns 134 back into 6 * 32 =
    // 192.
    out.writeByte( value < 0x7F ? value : ( 0x80 + ((value >> 5) & 0x7F) ) );
  }

  protected final void readBody(DataInput in, int remainingLength)
      throws IOException {
    int i = in.readUnsignedByte();
    value = i < 0x7F ? i : (i - 0x80) << 5;
  }
}
