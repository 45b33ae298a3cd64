/*
 * Type-safe set of three shared connection-state instances; the private constructor means no
 * others can exist, so states can be compared with ==.
 */
package app.common;

final class ConnectionState {
  public static final ConnectionState DISCONNECTED = new ConnectionState("DISCONNECTED");
  public static final ConnectionState CONNECTING = new ConnectionState("CONNECTING");
  public static final ConnectionState CONNECTED = new ConnectionState("CONNECTED");

  private final String label;

  private ConnectionState(String s) {
    label = s;
  }

  public final String getName() {
    return label;
  }

  public final String toString() {
    return label;
  }
}
