package app.common;

import protocol.Packet;
import protocol.PacketFactory;
import app.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

/**
 * Owns one socket and its streams. It implements EpnsListener so its TimeoutManager can route
 * expired timeouts back through onMessageSent.
 */
class EpnsConnection implements EpnsListener {
  final EpnsListener listener;
  final PacketFactory packetFactory;
  final String host;
  final int port;
  final TimeoutManager timeoutManager;
  /**
   * Volatile because the receiver thread reads it without the lock; once true it is never reset.
   */
  volatile boolean stopped = false;

  /**
   * Left null by the constructor; output must be assigned before sending.
   */
  SocketConnection socket;
  DataInputStream input;
  DataOutputStream output;

  /**
   * Create a new EPNS messaging connection with the given server.
   * 
   * @param host host name or ip address of the server
   * @param port port to connection to
   * @param listener Callback handler for all received/sent messages.  The onMessage() and onMessageSent() methods 
   * will be called from different threads than the one which creates the connection.
   */
  public EpnsConnection(String host, int port, EpnsListener listener) {
    if(host == null) {
      throw new IllegalArgumentException("Host address can not be NULL");
    } else if(host.length() == 0) {
      throw new IllegalArgumentException("Host address can not be empty");
    } else if(listener == null) {
      throw new IllegalArgumentException("Message listener can not be null");
    } 
    
    this.host = host;
    this.port = port;
    this.listener = listener;
    this.packetFactory = new PacketFactory();
    // The manager gets this connection as its listener, so timeouts reach onMessageSent below.
    this.timeoutManager = new TimeoutManager(this);
  }

  public final void stop() {
    stopReceiver();
  }
  
  final synchronized void stopReceiver() {
    Logger.logDebug("EPNSConnection", "Stopping MessageReceiver("+stopped+") for connection "+socket);
    if(stopped) {
      // already stopped
      return;
    }
    // Setting stopped before close2 keeps a deliberate stop from being reported as
    // onConnectionLost.
    stopped = true;
    close2();
  }
  
  /**
   * May run more than once, from stop and from the receiver's finally block. Close errors are
   * ignored, and onConnectionLost fires only on a call made while not yet stopped.
   */
  public final synchronized void close2() {
    Logger.logDebug("EPNSConnection", "closing connection "+socket);

    if(input != null) {
      try {
        input.close();
      } catch(IOException ignore) {
      }
    }
    
    if(output != null) {
      try {
        output.close();
      } catch(IOException ignore) {
      }
    }
    
    if(socket != null) {
      try {
        socket.close();
      } catch(IOException ignore) {
      }
    }
    
    timeoutManager.cancelAll();
    
    if(!stopped) {
      stopped = true;
      
      // connection was lost
      listener.onConnectionLost();
    }
    
    Logger.logDebug("EPNSConnection", "connection closed "+socket);
    System.out.println("connection closed "+socket);
  }

  /**
   * Send a new message through the connection.
   *
   * @param message message to be sent
   * @throws IOException if there is a general connection error
   */
  public final synchronized void sendMessage(Packet message) throws IOException {
    System.out.println("sendMessage "+message);
    
    Logger.logDebug("EPNSConnection", "sendMessage "+message);
    message.write(output);
    output.flush();
  }
  
  /**
   * Send a new message through the connection with a timeout.
   * 
   * If no answer of the given type arrives within 30 seconds, the onMessageSent method is called.
   * 
   * @param message message to be sent
   * @param type message type; a pending timeout for the same type is replaced
   */
  public final synchronized void sendMessageTimed(Packet message, int type) throws IOException {
    try {
      System.out.println("sendMessage "+message);

      Logger.logDebug("EPNSConnection", "sendMessage "+message);
      // The timeout is scheduled before writing, so a reply that arrives at once still finds a
      // task to cancel. The type must be 0 to 15.
      timeoutManager.scheduleTask(message, type); // schedule timeout
      message.write(output);
      output.flush();
    } catch(Throwable t) {
      // rethrow always throws t itself, checked or not, unwrapped; this throw is never reached.
      throw rethrow(t);
    }
  }
  
  /**
   * Reached when a timed message got no reply within 30 seconds. The connection is stopped first,
   * so the listener gets no onConnectionLost for it.
   */
  public final void onMessageSent(Packet message) {
    stopReceiver();
    listener.onMessageSent(message);
  }

  /**
   * The cast to T is unchecked, so any Throwable leaves as itself.
   */
  private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
    throw (T) t; // rely on vacuous cast
}
}
