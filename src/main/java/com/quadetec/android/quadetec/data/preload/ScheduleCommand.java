/*
 * Requests the preload schedule and stores it, using command code 0x15. The static block registers
 * the reply handler when the class initializes. That happens on the first requestSchedule call,
 * before the packet is sent. A reply is written to the schedule file, and it is applied only when
 * its operation and check code agree.
 */
package com.quadetec.android.quadetec.data.preload;

import android.content.Context;

import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.CallbackRegistry.Callback;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.client.PacketSender.PacketWriter;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitWriter;
import com.quadetec.android.quadetec.data.util.SystemUtils.MessageType;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketData;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketHeader;

class ScheduleCommand
{
    static
    {
        CallbackRegistry.register(MessageType.Command, 0x15, new ScheduleResponseHandler());
    }

    static void requestSchedule()
    {
        PacketSender.sendPacketDefault(new ScheduleRequestHandler(), null);
    }

    private static class ScheduleRequestHandler implements PacketWriter
    {
        @Override
        public void fillPacket(PacketData packetData)
        {
            // The body starts at bit 40, after the header that writeHeader fills. The length is
            // the bit position rounded up to whole bytes, so 64 bits give 8 bytes.
            BitWriter w = new BitWriter(packetData.bytes, 40);
            w.writeBits(16, ScheduleConfig.getScheduleDate());
            w.writeBits(8, 0);
            PacketSender.writeHeader(w.data, (w.position + 7)/8, MessageType.Command, 0x15);
        }
    }

    private static class ScheduleResponseHandler implements Callback
    {
        @Override
        public void onResult(PacketHeader header)
        {
            // header.offset is in bytes, so it is multiplied by 8 to get the starting bit. The
            // fields are a 16-bit date, an 8-bit operation, an 8-bit check code and a 16-bit
            // length, which is scaled by 8 before readBytes.
            BitReader r = new BitReader(header.bytes, header.offset * 8);
            int scheduleDate = r.readBits(16);
            int operation = r.readBits(8);
            int checkCode = r.readBits(8);
            int length = 8 * r.readBits(16);
            byte[] scheduleData = r.readBytes(length);

            // Operation 1 overwrites the file and any other value appends to it, so a schedule can
            // arrive in several parts. Only when operation equals checkCode are the date stored
            // and the file reparsed.
            ScheduleConfig.saveSchedule(scheduleData, operation == 1 ? Context.MODE_PRIVATE : Context.MODE_APPEND);
            if (operation == checkCode)
            {
                ScheduleConfig.writeScheduleDate(scheduleDate);
                ScheduleConfig.loadFromInternal();
            }
        }
    }
}
