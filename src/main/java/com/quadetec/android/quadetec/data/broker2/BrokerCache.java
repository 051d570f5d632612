/*
 * Caches brokers from the "broker" table of the shared BlobStore in a map and keeps that table in
 * step with the server. requestSync sends the table's stored date. BrokerSyncHandler is registered
 * for the same message type and code; it saves added rows, deletes removed ones, stores the new
 * date and marks the map stale. getBrokers and getBroker rebuild the map from the table on their
 * first call after that.
 */
package com.quadetec.android.quadetec.data.broker2;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.util.BlobStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BrokerCache {
    public static class Broker {

        private final short id;
        private final String name;
        private final int level;

        // The blob holds the name length as one character ('0' + length), the name, then the level as a digit.
        private Broker(Cursor cursor) {
            // Subtracting 48 ('0') turns each stored digit character back into a number, e.g. a
            // first byte of 51 ('3') gives a name length of 3.
            SystemUtils.BitReader reader = new SystemUtils.BitReader(cursor.getBlob(1));
            int nameLen = reader.readBits(8) - 48;
            id = cursor.getShort(0);
            name = reader.readUtf8Fixed(nameLen * 3);
            level = reader.readBits(8) - 48;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getLevel() {
            return level;
        }

        /**
         * A null argument yields false.
         */
        public boolean hasSameId(Broker brk) {
            return brk != null && id == brk.id;
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof Broker) {
                return hasSameId((Broker) object);
            } else {
                return super.equals(object);
            }
        }
    }

    public static interface Listener {
        void onChanged();
    }

    private static Listener listener;

    private static final PacketSender.PacketWriter brokerHandler = new PacketSender.PacketWriter() {
        @Override
        public void fillPacket(SystemUtils.PacketData packetData) {
            // Writing starts at bit 40, which leaves five leading bytes for writeHeader. The
            // length passed to it rounds the bit position up to whole bytes: 40 + 16 = 56 bits
            // gives 7.
            SystemUtils.BitWriter writer = new SystemUtils.BitWriter(packetData.bytes, 40);
            writer.writeBits(16, database.getDate("broker"));
            PacketSender.writeHeader(writer.data, (writer.position + 7) / 8, SystemUtils.MessageType.TA, 22);
        }
    };

    private static class BrokerSyncHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader packet) {
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(packet.bytes, packet.offset * 8);
            int serverTime = reader.readBits(16);
            boolean changed = false;
            // Added rows first, then deleted rows.
            int rows = reader.readBits(8);
            // Each added row is an 8-bit level, a 16-bit id and a name. The deleted count is read
            // only after saveBrokers has moved the reader past them.
            if (rows != 0) {
                changed = true;
                saveBrokers("broker", reader, rows);
            }
            rows = reader.readBits(8);
            if (rows != 0) {
                changed = true;
                // Each deleted row is read as 8 skipped bits, then a 16-bit id naming the row to
                // delete, then a skipped length-prefixed field.
                for (int i = 0; i < rows; i++) {
                    reader.skipBits(8);
                    database.deleteRow("broker", reader.readBits(16));
                    reader.skipLengthPrefixed();
                }
            }
            if (changed) {
                database.putDate("broker", serverTime);
                stale = true;
                // The listener is told only when something changed and packet.limit is zero.
                if (listener != null && packet.limit == 0) {
                    listener.onChanged();
                }
            }
        }
    }

    private static final BlobStore database = DatabaseHolder.getDatabase();
    private static final Map<Short, Broker> brokers = new HashMap<Short, Broker>();
    private static boolean stale = true;

    static {
        // Once the class is loaded, packets of type TA, code 22 (the pair brokerHandler puts in
        // its header) are routed to BrokerSyncHandler.
        CallbackRegistry.register(SystemUtils.MessageType.TA, 22, new BrokerSyncHandler());
    }

    public static void saveBrokers(String table, SystemUtils.PriceBitReader reader, int rows) {
        // The batch is tried at most twice. On an SQLiteException the database is reset and the
        // reader is rewound to start, so the same rows are parsed again; after a second failure
        // the method just returns.
        int start = reader.position;
        for (int transactions = 0; transactions < 2; transactions++) {
            try {
                reader.position = start;
                database.beginBatch(table);
                for (int i = 0; i < rows; i++) {
                    int level = reader.readBits(8);
                    int id = reader.readBits(16);
                    String name = reader.readUtf8String();
                    database.insertRow(id, ((char) ('0' + name.length()) + name + level).getBytes());
                }
                database.endBatch();
                break;
            } catch (SQLiteException ex) {
                database.reset();
                continue;
            }
        }
    }

    public static void requestSync() {
        PacketSender.sendPacketDefault(brokerHandler, null);
    }

    private static void ensureLoaded() {
        // stale starts true and is set again by each sync that changes rows, so the first call
        // always reads the table.
        if (stale) {
            Cursor cursor = database.queryTable("broker");
            brokers.clear();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Broker broker = new Broker(cursor);
                brokers.put(broker.id, broker);
            }
            cursor.close();
            stale = false;
        }
    }

    public static Collection<Broker> getBrokers() {
        ensureLoaded();
        // This is a live view of the map, so a later reload that clears and refills the map also
        // changes what callers hold.
        return brokers.values();
    }

    public static Broker getBroker(int key) {
        ensureLoaded();
        // The key is narrowed to short to match the map keys; 40000 becomes -25536.
        return brokers.get((short)key);
    }
}
