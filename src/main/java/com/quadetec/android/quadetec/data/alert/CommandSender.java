/*
 * Asks the server for a newer alert.xml and writes what comes back through AlertStore.
 * sendInitialRequests queues a sync request carrying AlertStore's current date stamp, then a reset
 * request. The reply handler is registered under Command 19 when the class loads; the reply
 * arrives in parts that are saved in order and reloaded after the last.
 */
package com.quadetec.android.quadetec.data.alert;

import android.content.Context;

import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.util.SystemUtils;

class CommandSender {

	static {
		CallbackRegistry.register(SystemUtils.MessageType.Command, 19,
				new CommandResponseHandler());
	}

	static void sendInitialRequests() {
		PacketSender.sendPacketDefault(new SyncRequest(), null);
		PacketSender.sendPacketDefault(new ResetRequest(), null);
	}

	private static class ResetRequest implements PacketSender.PacketWriter {

		@Override
		public void fillPacket(SystemUtils.PacketData dst) {
			final SystemUtils.BitWriter writer = new SystemUtils.BitWriter(
					dst.bytes, 40);

			// The body is an 8-bit 1 followed by an 8-bit group count of 0, sent as command 17.
			final int groupCount = 0;
			writer.writeBits(8, 1);
			writer.writeBits(8, groupCount);

			final int packetSize = (writer.position + 7) / 8;
			PacketSender.writeHeader(writer.data, packetSize,
					SystemUtils.MessageType.Command, 17);
		}
	}

	private static class SyncRequest implements PacketSender.PacketWriter {

		@Override
		public void fillPacket(SystemUtils.PacketData dst) {
			final SystemUtils.BitWriter writer = new SystemUtils.BitWriter(
					dst.bytes, 40);

			// The 16-bit stamp plus an 8-bit group count make a 24-bit body, which rounds to
			// exactly 3 bytes.
			writer.writeBits(16, AlertStore.getDateStamp());

			final int groupCount = 1;
			writer.writeBits(8, groupCount);

			final int packetSize = (writer.position + 7) / 8;
			PacketSender.writeHeader(writer.data, packetSize,
					SystemUtils.MessageType.Command, 19);
		}
	}

	private static class CommandResponseHandler implements
			CallbackRegistry.Callback {

		@Override
		public void onResult(SystemUtils.PacketHeader header) {
			// Each reply is one part: a 16-bit date stamp, 8-bit packed and unpacked values, a
			// 16-bit length that is multiplied by 8 before readBytes, then the data.
			final SystemUtils.BitReader reader = new SystemUtils.BitReader(
					header.bytes, header.offset * 8);
			final int dateStamp = reader.readBits(16);
			final int packed = reader.readBits(8);
			final int unpacked = reader.readBits(8);
			final int dataLength = reader.readBits(16) * 8;

			final byte[] data = reader.readBytes(dataLength);

			// With unpacked 3, part 1 opens with MODE_PRIVATE, parts 2 and 3 with MODE_APPEND, and
			// the reload happens after part 3.
			final int openMode = (packed == 1) ? Context.MODE_PRIVATE
					: Context.MODE_APPEND;

			// the first part replaces the file, later parts are appended
			AlertStore.saveFile(data, openMode);

			// after the last part, keep the received date stamp and reload
			if (packed == unpacked) {
				AlertStore.writeDateStamp(dateStamp);
				AlertStore.loadFile();
			}
		}
	}
}
