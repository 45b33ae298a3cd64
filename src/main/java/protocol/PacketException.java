/*
 * IOException subclass for a packet that cannot be handled, such as one with an unknown type.
 */
package protocol;

import java.io.IOException;

public final class PacketException extends IOException {
	public PacketException() {
	}

	public PacketException(String message) {
		super(message);
	}
}
