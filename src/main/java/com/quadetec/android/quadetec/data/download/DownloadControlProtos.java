/*
 * Builds the download-control request body by hand. The Builder collects the last sync time, build
 * freezes it into an immutable LastSyncTime, and toByteArray writes it as field 1, a varint. The
 * output array is sized exactly, so it holds only that one field.
 */
package com.quadetec.android.quadetec.data.download;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * The download-control request body, in protobuf wire format: LastSyncTime { int64
 * last_sync_time = 1; } (the field that LastSyncTimeProto's generated parser reads under tag 8).
 */
public final class DownloadControlProtos {

  private DownloadControlProtos() {
  }

  /** 最後資料下載時間 */
  public static final class LastSyncTime {
    private final long lastSyncTime;

    private LastSyncTime(long lastSyncTime) {
      this.lastSyncTime = lastSyncTime;
    }

    public long getLastSyncTime() {
      return lastSyncTime;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public byte[] toByteArray() {
      try {
        // The size counts the tag byte plus the varint. For example, a time of 0 takes 2 bytes
        // (tag 8, then value 0), and any negative time takes 11 bytes (1 tag byte plus a 10-byte
        // varint).
        byte[] out = new byte[CodedOutputStream.computeInt64Size(1, lastSyncTime)];
        CodedOutputStream output = CodedOutputStream.newInstance(out);
        output.writeInt64(1, lastSyncTime);
        // Throws if fewer bytes were written than were counted, which catches a mismatch between
        // the size computation and the write.
        output.checkNoSpaceLeft();
        return out;
      } catch (IOException e) {
        // toByteArray declares no checked exception, so an IOException from the writer becomes an
        // unchecked one.
        throw new IllegalStateException(e);
      }
    }

    public static final class Builder {
      private long lastSyncTime;

      public Builder setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        return this;
      }

      public LastSyncTime build() {
        return new LastSyncTime(lastSyncTime);
      }
    }
  }
}
