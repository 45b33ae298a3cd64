/*
 * Reads framed packets from an EpnsConnection's input in a loop: each is decoded from a header
 * byte and a length, clears the pending timeout for its type, and goes to the listener's
 * onMessage. The loop ends once the connection is marked stopped or a read fails, and close2 then
 * always runs.
 */
package app.common;

import protocol.Packet;
import protocol.PacketException;
import protocol.PacketHeader;
import app.util.Logger;

import java.io.IOException;

final class MessageReceiver implements Runnable {
  private final EpnsConnection connection;

  MessageReceiver(EpnsConnection c) {
    this.connection = c;
  }

  public final void run() {
    try {
      for(;;) {
        Packet msg = readMessage();
        if(msg != null) {
          System.out.println("receivedMessage "+msg);

          Logger.logDebug("EPNSConnection", "receivedMessage "+msg);
          // The type indexes TimeoutManager's 16-slot table, so it must lie in 0 to 15.
          connection.timeoutManager.cancelTask(msg.getType());
          connection.listener.onMessage(msg);
        }
        
        if(connection.stopped) {
          break;
        }
      }
    } catch(IOException e) {
      // A failure after stop is expected, since close2 closed the stream under the blocked read,
      // so only unrequested failures are logged.
      if(!connection.stopped) {
        System.out.println("MessageReceiver got IOException: "+e);
        Logger.logException("EPNSConnection", "Exception on MessageReceiver.run(): "+e, e);
      }
    } catch(Exception e) {
      Logger.logError("EPNSConnection", "Unhandled exception in EPNSConnection message receiver "+e);
      throw new IllegalStateException();
    } finally {
      connection.close2();
    }
  }

  private Packet readMessage() throws IOException {
    int headerByte = connection.input.readByte();
    int length = Packet.readVarLength(connection.input, connection.input.available());
    PacketHeader header = new PacketHeader((byte)headerByte);
    Packet message = null;
    
    try {
      message = connection.packetFactory.create(header);
    } catch(PacketException e) {
      Logger.logError("EPNSConnection", "Error decoding message! Header: "+header);
      // Skipping the body keeps the stream positioned at the next header byte.
      connection.input.skipBytes(length);
      return null;
    }

    message.read(connection.input, length);
    return message;
  }

  MessageReceiver(EpnsConnection c, byte unused) {
    this(c);
  }
}
