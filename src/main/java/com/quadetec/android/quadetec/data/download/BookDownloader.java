/*
 * Asks the server for the download-control list and stores the reply. startDownload sends a
 * ProtocolBuffer packet of type 2 named "download_control" carrying the newest stored data_time in
 * a LastSyncTime message. Replies arriving as ProtocolBuffer type 2 or bRT type 33 go to
 * BookListHandler, which parses a BookItemParser list and saves it through BookDatabase.saveItems.
 * The static blocks set location from product and market region and register both handlers when
 * the class initializes, such as on the first startDownload call.
 */
package com.quadetec.android.quadetec.data.download;

import com.google.protobuf.InvalidProtocolBufferException;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.download.BookListProtos.BookItemParser;
import com.quadetec.android.quadetec.data.download.BookListProtos.BookItemParser.BookItemRecord;
import com.quadetec.android.quadetec.data.download.DownloadControlProtos.LastSyncTime;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitWriter;
import com.quadetec.android.quadetec.data.util.SystemUtils.MessageType;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketData;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketHeader;
import com.quadetec.android.quadetec.data.util.PreferenceStore;

import java.util.List;

public class BookDownloader {
  static {
    switch (Quadetec.getProduct()) {
      case DIVERGENCE_TIPS:
        switch (Quadetec.getMarketRegion()) { 
            case US: location = TipsLocation.US_DIVERGENCE_TIPS_LOCATION; break; 
            case TW: location = TipsLocation.TW_DIVERGENCE_TIPS_LOCATION; break; 
            case CN: location = TipsLocation.CN_DIVERGENCE_TIPS_LOCATION; break; 
            default: location = TipsLocation.UNKNOW; break; 
        } 
        break; 
      default:
        location = TipsLocation.UNKNOW;
        break; 
    }
  }
  /**
   * Declared without an initializer, so the value assigned by the static block above is kept.
   */
  private static TipsLocation location; 

  public static void startDownload() {
    PacketSender.sendPacketDefault(new DownloadControlHandler(), null);
  }

  private static class DownloadControlHandler implements PacketSender.PacketWriter {
    @Override
    public void fillPacket(PacketData d) {
      // The body starts at bit 40; writeHeader runs last because the body length is only known
      // once the body is written.
      BitWriter w = new BitWriter(d.bytes, 40);

      String name = "download_control";
      w.writeString(name);

      Long dataTime = new BookDatabase(Quadetec.getAppContext()).latestDataTime();
      LastSyncTime time = LastSyncTime.newBuilder()
        .setLastSyncTime(dataTime)
        .build();
      byte[] bytes = time.toByteArray();

      // A 16-bit length is followed by the raw bytes, copied at the current byte offset without
      // moving w.position, so the body length adds bytes.length separately.
      w.writeBits(16, bytes.length);
      System.arraycopy(bytes, 0, w.data, w.position / 8, bytes.length);

      // Bits round up to whole bytes: 100 bits give (100 + 7) / 8 = 13 bytes, plus the protobuf
      // length.
      int bodyLength = (w.position + 7) / 8 + bytes.length;
      PacketSender.writeHeader(w.data, bodyLength, MessageType.ProtocolBuffer, 2);
    }
  }

  private static class BookListHandler implements CallbackRegistry.Callback {
    private boolean secure;

    public BookListHandler(boolean secure) {
      this.secure = secure;
    }

    @Override
    public void onResult(PacketHeader h) {
      // The reply body begins at bit 80; secure replies carry a UTF-8 string first, which is
      // skipped.
      BitReader r = new BitReader(h.bytes, 80);
      if (secure) r.readUtf8String();

      PreferenceStore.getInstance(Quadetec.getAppContext());

      // count is in bytes while readBytes takes bits, hence count * 8.
      int count = r.readBits(16);
      byte[] bytes = r.readBytes(count * 8);
      try {
        BookItemParser parser = BookItemParser.parseFrom(bytes);
        List<BookItemRecord> list = parser.getItemsList();
        BookDatabase db = new BookDatabase(Quadetec.getAppContext());
        db.saveItems(list);
      } catch (InvalidProtocolBufferException e) {
        e.printStackTrace();
      }
    }
  }

  static {
    // Type 2 matches the request sent by DownloadControlHandler.
    CallbackRegistry.register(MessageType.ProtocolBuffer, 2, new BookListHandler(true));
    CallbackRegistry.register(MessageType.bRT, 33, new BookListHandler(false));
  }

  /**
   * BookDatabase.findItem uses the ordinal as item_id, so reordering or inserting constants
   * changes which stored rows match.
   */
  public enum TipsLocation {
    UNKNOW,
    US_DIVERGENCE_TIPS_LOCATION,
    TW_DIVERGENCE_TIPS_LOCATION,
    CN_DIVERGENCE_TIPS_LOCATION,
    HK_DIVERGENCE_TIPS_LOCATION,
    US_PATTERN_TIPS_LOCATION,
    TW_PATTERN_TIPS_LOCATION,
    CN_PATTERN_TIPS_LOCATION,
    HK_PATTERN_TIPS_LOCATION,
    DAILY_K_LINE,
    WEEKLY_K_LINE,
    MONTHLY_K_LINE;

    /**
     * Mutable state on an enum constant, so it is shared by every user of that constant in the
     * process.
     */
    private long dataTime; 

    public long getDataTime() {
      return dataTime;
    }
    public void setDataTime(long dataTime) {
      this.dataTime = dataTime;
    }
  }
}
