/*
 * Maps a decoded header's type to a new packet of the matching message class and passes the header
 * on, so the packet keeps its duplicate and encrypted flags.
 */
package protocol;

public final class PacketFactory {

	
	public static Packet create(PacketHeader header) throws PacketException {
		// Types 1 through 12 each map to one class; 0 and 13 to 15, which a four-bit header can
		// still carry, throw PacketException with the header text.
		switch(header.type){
			case 1:
				return new protocol.message.Ping(header);
			case 2:
				return new protocol.message.Challenge(header);
			case 3:
				return new protocol.message.ChallengeResponse(header);
			case 4:
				return new protocol.message.ConnectResponse(header);
			case 5:
				return new protocol.message.ClientIdMessage(header);
			case 6:
				return new protocol.message.IntegerMessage(header);
			case 7:
				return new protocol.message.ApplicationRegistration(header);
			case 8:
				return new protocol.message.PublishMessage(header);
			case 9:
				return new protocol.message.AckMessage(header);
			case 10:
				return new protocol.message.Disconnect(header);
			case 11:
				return new protocol.message.CompactIntMessage(header);
			case 12:
				return new protocol.message.SuccessResponse(header);
			default:
				throw new PacketException(header.toString());
		}
	}
}
