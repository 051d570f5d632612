/*
 * Keeps a local table of broker branches in step with the server and serves it from an in-memory
 * map. requestBranches sends a TA/39 request carrying the stored table date. The reply reaches
 * BranchUpdateHandler, which is registered for the same type and code when the class loads. The
 * handler writes added rows through saveBranches, deletes removed rows, saves the new date and
 * marks the map stale. The next getBranches or getBranch call then reloads the whole map from the
 * table through ensureLoaded.
 */
package com.quadetec.android.quadetec.data.brokerbranch;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.TableStore;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BrokerBranchCache {

  /**
   * Builds the request body, which starts at bit 40 of the packet and holds only the 16-bit date
   * last stored for brokerBranch by the update handler.
   */
  private static final PacketSender.PacketWriter requestHandler = new PacketSender.PacketWriter() {

    @Override
    public void fillPacket(SystemUtils.PacketData packet) {
      SystemUtils.BitWriter writer = new SystemUtils.BitWriter(packet.bytes, 40);
      writer.writeBits(16, database.getDate("brokerBranch"));
      // Length is the written bit count rounded up to whole bytes
      PacketSender.writeHeader(writer.data, (writer.position + 7) / 8, SystemUtils.MessageType.TA, 39);
    }
  };

  private static final TableStore database = BrokerBranchDb.getDatabase();
  private static final Map<String, BranchEntry> branches = new HashMap<String, BranchEntry>();

  /**
   * Starts true so the first read loads the map; each applied update sets it back to true.
   */
  private static boolean stale = true;

  private static ChangeListener changeListener;

  static {
    // Runs once when the class is first used, so replies are routed here only after that point.
    CallbackRegistry.register(SystemUtils.MessageType.TA, 39, new BranchUpdateHandler());
  }

  /**
   * Each record is an 8-bit length and that many bytes for the code, a 16-bit rank, then an 8-bit
   * length and bytes for the name. All rows go into one batch. On SQLiteException the store is
   * reset and the loop runs again, up to two attempts in total.
   */
  public static void saveBranches(String branchTable, SystemUtils.PriceBitReader reader, int count) {
    for (int attempt = 0; attempt < 2; ++attempt) {
      try {
        database.beginBatch(branchTable);
        byte[] codeBuffer;
        byte[] nameBuffer;
        for (int i = 0; i < count; ++i) {
          // The length byte is kept as the first byte of the decoded string
          int length = reader.readBits(8);
          // Example: a length of 3 gives a 4-byte buffer, with the length at index 0 and the three
          // bytes at indexes 1 to 3.
          codeBuffer = new byte[length + 1];
          codeBuffer[0] = (byte) length;
          for (int j = 1; j < length + 1; ++j) {
            codeBuffer[j] = (byte) reader.readBits(8);
          }
          String branchCode = "";
          try {
            branchCode = new String(codeBuffer, "UTF8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          int rank = reader.readBits(16);
          length = reader.readBits(8);
          nameBuffer = new byte[length + 1];
          nameBuffer[0] = (byte) length;
          for (int j = 1; j < length + 1; ++j) {
            nameBuffer[j] = (byte) reader.readBits(8);
          }
          String branchName = "";
          try {
            branchName = new String(nameBuffer, "UTF8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          database.insertRow(branchCode, rank, branchName);
        }
        database.endBatch();
        break;
      } catch (SQLiteException e) {
        database.reset();
      }
    }
  }

  public static void requestBranches() {
    PacketSender.sendPacketDefault(requestHandler, null);
  }

  /**
   * Rebuilds the map only when stale: it clears the map, then walks every row of the table. When
   * two rows share a code, the later row stays in the map. An empty table leaves the map empty and
   * still clears stale.
   */
  private static void ensureLoaded() {
    if (!stale) {
      return;
    }
    Cursor c = database.queryTable("brokerBranch");
    branches.clear();
    c.moveToFirst();
    while (!c.isAfterLast()) {
      BranchEntry entry = new BranchEntry(c);
      branches.put(entry.branchCode, entry);
      c.moveToNext();
    }
    c.close();
    stale = false;
  }

  /**
   * Returns the map's values view, not a copy, so a caller holding it sees its contents change on
   * the next reload.
   */
  public static Collection<BranchEntry> getBranches() {
    ensureLoaded();
    return branches.values();
  }

  public static BranchEntry getBranch(String branchCode) {
    ensureLoaded();
    return branches.get(branchCode);
  }

  private static class BranchUpdateHandler implements CallbackRegistry.Callback {

    @Override
    public void onResult(SystemUtils.PacketHeader header) {
      // Reading starts at the header's byte offset times 8, because the reader counts bits. The
      // layout is a 16-bit date, a 16-bit count of rows to store, those rows, an 8-bit count of
      // deletions, and for each deletion a code followed by a length-prefixed field that is
      // skipped.
      SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
      int date = reader.readBits(16);
      int recordCount = reader.readBits(16);
      boolean dirty = false;
      if (recordCount != 0) {
        saveBranches("brokerBranch", reader, recordCount);
        dirty = true;
      }
      recordCount = reader.readBits(8);
      if (recordCount != 0) {
        for (int i = 0; i < recordCount; ++i) {
          database.deleteRow("brokerBranch", reader.readUtf8String());
          reader.skipLengthPrefixed();
        }
        dirty = true;
      }
      // The date is stored and the map is marked stale only when something was added or removed.
      // The listener is called only when header.limit is zero.
      if (dirty) {
        database.putDate("brokerBranch", date);
        stale = true;
        if (changeListener != null && header.limit == 0) {
          changeListener.onChanged();
        }
      }
    }
  }

  public static class BranchEntry {

    private final String branchCode;
    private final short rank;
    private final String branchName;

    /**
     * Decodes the code and name from the blobs in columns 0 and 2, and the rank from column 1.
     */
    private BranchEntry(Cursor c) {
      branchCode = (new SystemUtils.BitReader(c.getBlob(0))).readUtf8String();
      rank = c.getShort(1);
      branchName = (new SystemUtils.BitReader(c.getBlob(2))).readUtf8String();
    }

    public String getBranchCode() {
      return branchCode;
    }

    public int getRank() {
      return rank;
    }

    public String getBranchName() {
      return branchName;
    }

    /**
     * Two entries match when their codes are equal, with two nulls counting as equal; rank and
     * name are not compared.
     */
    public boolean matches(BranchEntry other) {
      return other != null && (branchCode == null ? other.branchCode == null : branchCode.equals(other.branchCode));
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof BranchEntry ? matches((BranchEntry) o) : super.equals(o);
    }
  }

  public interface ChangeListener {

    void onChanged();
  }
}
