/*
 * Keeps a cached list of emerging items, read from the "emerging" table of the shared blob store,
 * and applies server updates to that table. register sends a request that carries the stored date.
 * The reply, message type TA id 26, reaches EmergingUpdateHandler through the callback registered
 * in the static block. The handler writes or deletes rows, saves the new date, marks the cache
 * dirty and calls the listener if one is set. loadItems rebuilds the list from the table only when
 * dirty, so readers see an update on their next call.
 */
package com.quadetec.android.quadetec.data.realtime;

import android.database.Cursor;

import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.broker2.DatabaseHolder;
import com.quadetec.android.quadetec.data.util.BlobStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EmergingStore
{
    public interface ChangeListener
    {
            void onChanged();
    }

    /**
     * Request body starts at bit 40 and holds only the 16-bit stored date. The payload length
     * rounds bits up to bytes, so a position of 56 bits gives 7.
     */
    private static final PacketSender.PacketWriter saver = new PacketSender.PacketWriter()
    {
        @Override
        public void fillPacket(SystemUtils.PacketData source)
        {
            SystemUtils.BitWriter writer = new SystemUtils.BitWriter(source.bytes, 40);

            final int date = db.getDate("emerging");
            writer.writeBits(16, date);

            // Length of payload (round up to the next byte)
            PacketSender.writeHeader(writer.data, (writer.position + 7) / 8, SystemUtils.MessageType.TA, 26);
        }
    };

    public static void register()
    {
        // The reply is handled by the callback registered for TA id 26 in the static block.
        PacketSender.sendPacketDefault(saver, null);
    }

    /**
     * Built from a row whose column 0 is the code and whose column 1 is a blob holding two UTF-8
     * strings, name then label.
     */
    public static class EmergingItem
    {
        private final short code;

        private final String name;

        private final String label;

        private EmergingItem(Cursor cursor)
        {
            code = cursor.getShort(0);

            SystemUtils.BitReader reader = new SystemUtils.BitReader(cursor.getBlob(1));
            name = reader.readUtf8String();
            label = reader.readUtf8String();
        }

        public String getName()
        {
            return name;
        }

        public String getLabel()
        {
            return label;
        }
    }

    /**
     * Returns the same shared list every time. It is cleared and refilled in place whenever a
     * rebuild follows an update.
     */
    public static Collection<EmergingItem> loadItems()
    {
        if (dirty)
        {
            final Cursor cursor = db.queryTable("emerging");

            // Cleared before refilling so that rows deleted from the table also drop out of the
            // list.
            items.clear();

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                items.add(new EmergingItem(cursor));
            }

            cursor.close();

            dirty = false;
        }

        return items;
    }

    /**
     * Linear search that may first reload the list; returns null when no item has the code.
     */
    public static EmergingItem findByCode(int code)
    {
        for (EmergingItem item : loadItems())
        {
            if (item.code == code)
            {
                return item;
            }
        }

        return null;
    }

    private static final BlobStore db = DatabaseHolder.getDatabase();

    private static final List<EmergingItem> items = new ArrayList<>();

    /**
     * Starts true so the first loadItems reads the table.
     */
    private static boolean dirty = true;

    private static ChangeListener listener;

    /**
     * Payload starts at header.offset bytes: a 16-bit date, an 8-bit operation, an 8-bit count,
     * then count records. Operation 0 writes rows and operation 1 deletes rows by 16-bit code. Any
     * other nonzero-count operation only saves the date and marks the cache dirty.
     */
    private static class EmergingUpdateHandler implements CallbackRegistry.Callback
    {
        @Override
        public void onResult(SystemUtils.PacketHeader header)
        {
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);

            final int date = reader.readBits(16);
            final int operation = reader.readBits(8);
            final int count = reader.readBits(8);

            // A zero count returns before the date is saved or the listener is called.
            if (count == 0)
            {
                return;
            }

            switch (operation)
            {
                case 0:
                {
                    db.writeAll("emerging", reader, count, codeReader, pairSkipper);

                    break;
                }
                case 1:
                {
                    for (int i = 0; i < count; ++i) db.deleteRow("emerging", reader.readBits(16));
                }
            }

            db.putDate("emerging", date);

            dirty = true;

            if (listener != null)
            {
                listener.onChanged();
            };
        }

        /**
         * Each written record's row key is its first 16 bits.
         */
        private static final SystemUtils.BitFieldDecoder codeReader = new SystemUtils.BitFieldDecoder()
        {
            @Override
            public int decode(SystemUtils.PriceBitReader reader)
            {
                return reader.readBits(16);
            }
        };

        /**
         * Moves past the record's two length-prefixed fields so writeAll can find where the record
         * ends.
         */
        private static final SystemUtils.BitStreamVisitor pairSkipper = new SystemUtils.BitStreamVisitor()
        {
            @Override
            public void visit(SystemUtils.PriceBitReader reader)
            {
                reader.skipLengthPrefixed();
                reader.skipLengthPrefixed();
            }
        };

    }

    /**
     * Runs on first use of the class, so only from then on do TA id 26 replies reach this handler.
     */
    static
    {
        CallbackRegistry.register(SystemUtils.MessageType.TA, 26, new EmergingUpdateHandler());
    }
}
