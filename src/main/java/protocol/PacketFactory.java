package protocol;

public final class PacketFactory {

	
	public static Packet create(PacketHeader header) throws PacketException {
		switch(header.type){
			case 1:
				return new packets.Packet1(header);
			case 2:
				return new packets.Packet2(header);
			case 3:
				return new packets.Packet3(header);
			case 4:
				return new packets.Packet4(header);
			case 5:
				return new packets.Packet5(header);
			case 6:
				return new packets.Packet6(header);
			case 7:
				return new packets.Packet7(header);
			case 8:
				return new packets.Packet8(header);
			case 9:
				return new packets.Packet9(header);
			case 10:
				return new packets.Packet10(header);
			case 11:
				return new packets.Packet11(header);
			case 12:
				return new packets.Packet12(header);
			default:
				throw new PacketException(header.toString());
		}
	}
}
