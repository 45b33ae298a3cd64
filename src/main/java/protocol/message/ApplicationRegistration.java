/*
 * Holds a registration reply made of a one-byte return code, followed by a 32-byte application ID
 * only when that code is 0. readBody uses the code to decide whether to read the ID, while
 * getPayloadLength and writeBody go by whether the ID is present. As a result, a decoded reply
 * with a nonzero code writes back as one byte.
 */
package protocol.message;

import app.util.EncodingUtil;
import protocol.Packet;
import protocol.PacketHeader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Application registration packet: a return code, followed by the application ID when the code is 0.
 *
 */
public final class ApplicationRegistration extends Packet {
    private volatile int returnCode;
    private volatile byte[] applicationId;

    public ApplicationRegistration(PacketHeader header) {
        super(header);
    }

    public final String getApplicationIdString() {
        return new String(EncodingUtil.base64Encode(applicationId));
    }

    /**
     * 33 is the one return-code byte plus the 32 application ID bytes that readBody reads.
     */
    public final int getPayloadLength() {
        if (applicationId != null) {
          return 33; // payload is 33 bytes
        }
        else {
          return 1;
        }
    }

    public final String toString() {
        return new StringBuffer().append(super.toString())
                                 .append("; application ID = ")
                                 .append(applicationId != null ? new String(EncodingUtil.base64Encode(applicationId)) : "null")
                                 .append(";Return code = ")
                                  .append(returnCode).toString();
    }

    protected final void writeBody(DataOutput out) throws IOException {
      out.writeByte(this.returnCode);
      if ( applicationId != null ) {
        out.write(this.applicationId);
      }
    }

    protected final void readBody(DataInput in, int remainingLength)
        throws IOException {
       returnCode = in.readUnsignedByte();
       // Any nonzero return code ends the body after one byte and leaves applicationId null.
       if ( returnCode == 0 ) {
         this.applicationId = new byte[32];
         in.readFully(this.applicationId);
       }
    }
}
