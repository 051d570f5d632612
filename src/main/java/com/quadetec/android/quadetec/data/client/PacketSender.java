/*
 * Builds outgoing packets in a fresh 6144-byte buffer through a writer callback and hands them to
 * Client when the length is in range. The header holds three bytes, then a 16-bit length starting
 * at bit 24. writeHeader writes this header and the send methods read the length back from it.
 */
package com.quadetec.android.quadetec.data.client;

import com.quadetec.android.quadetec.data.util.SystemUtils;

public class PacketSender {
	
	public interface PacketWriter {
		public void fillPacket(SystemUtils.PacketData pd);
	}

	public interface LengthPacketWriter {
		public int fillLength(SystemUtils.PacketData pd);
	}

	public static void sendPacket(PacketWriter pw, Object param[]) {
		if (!Client.isConnected())
			return;
		
		byte[] packet = new byte[6144];
		pw.fillPacket(new SystemUtils.PacketData(packet, param));
		// The length is read back from the header the writer filled, and only lengths from 5 to
		// 6144 are forwarded. A writer that never writes a header leaves 0, so nothing is sent.
		int n = SystemUtils.BitUtils.readBits(packet, 24, 16);
		
		if (n >= 5 && n <= 6144)
			Client.receivePacket(packet, n);
	}
	
	public static void sendPacketDefault(PacketWriter pw, Object param[]) {
	    sendPacketFlagged(pw, param, null);
	}
	
    public static void sendPacketFlagged(PacketWriter pw, Object param[], Boolean overwriteWait) {
        // sendPacket needs only a connection, while this method and sendLengthPacket need a
        // logged-in client.
        if (Client.isLoggedIn()) {
            byte[] packet = new byte[6144];
            pw.fillPacket(new SystemUtils.PacketData(packet, param));
            int n = SystemUtils.BitUtils.readBits(packet, 24, 16);
            
            if (n >= 5 && n <= 6144)
                Client.receivePacketWithFlag(packet, n, overwriteWait);
        }
    }
	
	public static void sendLengthPacket(LengthPacketWriter pw, Object param[]) {
		if (Client.isLoggedIn()) {
			byte[] packet = new byte[6144];
			int n = pw.fillLength(new SystemUtils.PacketData(packet, param));

			if (n >= 5 && n <= 6144)
				Client.receivePacket(packet, n);
		}
	}
	
	public static void writeHeader(byte[] packet, int _len
			, SystemUtils.MessageType messageType, int request) {
		packet[0] = 0x1B;
		packet[1] = (byte)messageType.toCode(messageType);
		packet[2] = (byte)request;
		SystemUtils.BitUtils.writeBits(packet, 24, 16, _len);		
	}
	
	public static void writeHeaderAt(byte[] packet, int pos, int _len
			, SystemUtils.MessageType messageType, int request) {
		// Uses the same layout at offset pos, so the length starts at bit 24 + 8 × pos. An index
		// past the buffer stops the write partway without raising an error.
		try {
			packet[pos] = 0x1B;
			packet[pos + 1] = (byte)messageType.toCode(messageType);
			packet[pos + 2] = (byte)request;
			SystemUtils.BitUtils.writeBits(packet, 24 + pos * 8, 16, _len);		
		} catch (ArrayIndexOutOfBoundsException e) {
			e.getStackTrace();
		}
	}
}
