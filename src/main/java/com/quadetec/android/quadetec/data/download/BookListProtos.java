/*
 * Decodes the book list by hand with protobuf's CodedInputStream rather than through generated
 * classes. BookItemParser.parseFrom walks the outer message and passes the bytes of each field 1
 * to BookItemRecord.parseFrom. It then wraps the collected records in an unmodifiable list. Each
 * record is filled through a BookItemBuilder, so a field absent from the bytes keeps the builder's
 * default: 0 for the id and time, and an empty string for the range. Unknown fields are skipped at
 * both levels, and each loop ends when readTag returns 0 at the end of the input.
 */
package com.quadetec.android.quadetec.data.download;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The book (download control) list that the server sends on ProtocolBuffer/2 and bRT/33, in
 * protobuf wire format: BookItemParser { repeated BookItemRecord items = 1; },
 * BookItemRecord { int32 item_id = 1; int64 data_time = 2; string range = 3; }.
 */
public final class BookListProtos {

  private BookListProtos() {
  }

  public static final class BookItemParser {
    private final List<BookItemRecord> items;

    private BookItemParser(List<BookItemRecord> items) {
      this.items = Collections.unmodifiableList(items);
    }

    public List<BookItemRecord> getItemsList() {
      return items;
    }

    public static BookItemParser parseFrom(byte[] data) throws InvalidProtocolBufferException {
      CodedInputStream input = CodedInputStream.newInstance(data);
      List<BookItemRecord> items = new ArrayList<BookItemRecord>();
      try {
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
          // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), the length-prefixed bytes of one
          // nested record, which are parsed on their own fresh stream.
          if (tag == 10) {
            items.add(BookItemRecord.parseFrom(input.readBytes().toByteArray()));
          } else if (!input.skipField(tag)) {
            break;
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // InvalidProtocolBufferException is itself an IOException, so it is rethrown here before
        // the catch below would wrap it a second time.
        throw e;
      } catch (IOException e) {
        // Any other read failure is reported as the same exception type, so callers handle a
        // single checked exception.
        throw new InvalidProtocolBufferException(e.getMessage());
      }
      return new BookItemParser(items);
    }

    public static final class BookItemRecord {
      private final int itemId;
      private final long dataTime;
      private final String range;

      private BookItemRecord(BookItemBuilder b) {
        itemId = b.itemId;
        dataTime = b.dataTime;
        range = b.range;
      }

      public int getItemId() {
        return itemId;
      }

      public long getDataTime() {
        return dataTime;
      }

      public String getRange() {
        return range;
      }

      public static BookItemBuilder newBuilder() {
        return new BookItemBuilder();
      }

      static BookItemRecord parseFrom(byte[] data) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(data);
        BookItemBuilder b = newBuilder();
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
          // Tag 8 is field 1 as a varint, tag 16 is field 2 as a varint, and tag 26 is field 3 as
          // length-delimited text; a field that repeats keeps its last value.
          if (tag == 8) {
            b.setItemId(input.readInt32());
          } else if (tag == 16) {
            b.setDataTime(input.readInt64());
          } else if (tag == 26) {
            b.setRange(input.readString());
          } else if (!input.skipField(tag)) {
            break;
          }
        }
        return b.build();
      }

      public static final class BookItemBuilder {
        private int itemId;
        private long dataTime;
        /**
         * A record parsed without field 3 keeps this empty default, so its range is never null.
         */
        private String range = "";

        public BookItemBuilder setItemId(int itemId) {
          this.itemId = itemId;
          return this;
        }

        public BookItemBuilder setDataTime(long dataTime) {
          this.dataTime = dataTime;
          return this;
        }

        public BookItemBuilder setRange(String range) {
          this.range = range;
          return this;
        }

        public BookItemRecord build() {
          return new BookItemRecord(this);
        }
      }
    }
  }
}
