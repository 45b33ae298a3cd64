package app.common;

final class ConnectionState {
  private static int instanceCount = 0;
  
  public static final ConnectionState DISCONNECTED = new ConnectionState("DISCONNECTED");
  public static final ConnectionState CONNECTING = new ConnectionState("CONNECTING");
  public static final ConnectionState CONNECTED = new ConnectionState("CONNECTED");

  static {
    ConnectionState[] states = {DISCONNECTED, CONNECTING, CONNECTED};
  }

  private final String label;

  private ConnectionState(String s) {
    instanceCount++;
    label = s;
  }

  public final String getName() {
    return label;
  }

  public final String toString() {
    return label;
  }
}
