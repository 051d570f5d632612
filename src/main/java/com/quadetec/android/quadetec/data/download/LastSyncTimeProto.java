package com.quadetec.android.quadetec.data.download;

import com.b.a.ab;
import com.b.a.ak;
import com.b.a.i;
import com.b.a.k;
import com.b.a.l;
import com.b.a.n;
import com.b.a.q;
import com.b.a.w;
import com.b.a.x;
import com.b.a.z;

import java.io.IOException;

public final class LastSyncTimeProto {

  public static i.g getDescriptor() {
    return descriptor;
  }
  private static i.g descriptor;
  private static final i.a_2 messageDescriptor;
  private static n.g fieldAccessorTable;
  static {
    java.lang.String[] descriptorData = {
      "",
    };
    i.g.a_2 assigner =
      new i.g.a_2() {
        @Override
        public k a(
            i.g root) {
          descriptor = root;
          return null;
        }
      };
    i.g
      .a(descriptorData, new i.g[] {
      }, assigner);
    messageDescriptor = (i.a_2) getDescriptor().g().get(0);
    fieldAccessorTable = new n.g(messageDescriptor, new String[] { "LastSyncTime" });
  }

  public interface LastSyncTimeOrBuilder
      extends z {
  }
  /**
   * <pre>
   * 最後資料下載時間
   * </pre>
   */
  public static final class LastSyncTime extends
      n
      implements LastSyncTimeOrBuilder {
    // Use LastSyncTime.newBuilder() to construct.
    private LastSyncTime(n.a_2<?> builder) {
      super(builder);
      this.unknownFields = builder.c();
    }
    private LastSyncTime(boolean noInit) { this.unknownFields = ak.b(); }

    private static final LastSyncTime defaultInstance = new LastSyncTime(true);
    static {
      defaultInstance.initFields();
    }
    public static LastSyncTime getDefaultInstance() { return defaultInstance; }

    public LastSyncTime getDefault() {
      return defaultInstance;
    }

    @Override
    protected w.a_2 b(n.b parent) {
      return newBuilderWithParent(parent);
    }

    @Override
    public w.a_2 m() {
      return newBuilderForType();
    }

    @Override
    public x.a_2 n() {
      return toBuilderInstance();
    }

    @Override
    public w o() {
      return getDefault();
    }

    private final ak unknownFields;
    @Override
    public final ak
        c() {
      return this.unknownFields;
    }
    private LastSyncTime(
        com.b.a.f input,
        l extensionRegistry) {
      try {
        initFields();
        ak.a_2 unknownFieldsCodedInput = ak.a();
        try {
          boolean done = false;
          while (!done) {
            int tag = input.a();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!a(input, unknownFieldsCodedInput,
                                            extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              case 8: {
                bitField0_ |= 0x00000001;
                lastSyncTime_ = input.e();
                break;
              }
            }
          }
        } catch (q e) {
          throw e.a(this);
        } catch (java.io.IOException e) {
          throw new q(e.getMessage()).a(this);
        } finally {
          this.unknownFields = unknownFieldsCodedInput.a();
          N();
        }
      } catch (Throwable t) {
        throw rethrow(t);
      }
    }

    @Override
    protected n.g
        b_() {
      return LastSyncTimeProto.fieldAccessorTable
          .a(
              LastSyncTime.class, Builder.class);
    }

    public static ab<LastSyncTime> PARSER =
        new com.b.a.c() {
      @Override
      public Object b(
          com.b.a.f input,
          l extensionRegistry) {
        return parsePartialFrom(input, extensionRegistry);
      }

      public LastSyncTime parsePartialFrom(
          com.b.a.f input,
          l extensionRegistry) {
        return new LastSyncTime(input, extensionRegistry);
      }
    };

    @Override
    public ab<LastSyncTime> e() {
      return PARSER;
    }

    private int bitField0_;
    // lastSyncTime = 1 (required)
    private long lastSyncTime_;
    public boolean hasLastSyncTime() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public long getLastSyncTime() {
      return lastSyncTime_;
    }

    private void initFields() {
      lastSyncTime_ = 0L;
    }
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean h() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      if (!hasLastSyncTime()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void a(com.b.a.g output)
                        throws java.io.IOException {
      i();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.a(1, lastSyncTime_);
      }
      c().a(output);
    }

    private int memoizedSerializedSize = -1;
    @Override
    public int i() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.b.a.g
          .d(1, lastSyncTime_);
      }
      size += c().i();
      memoizedSerializedSize = size;
      return size;
    }

    @Override
    protected Object writeReplace() {
      return super.writeReplace();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(LastSyncTime prototype) {
      return newBuilder().mergeFromLastSyncTime(prototype);
    }
    public Builder toBuilderInstance() { return newBuilder(this); }

    protected Builder newBuilderWithParent(
        n.b parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    /**
     * <pre>
     * 最後資料下載時間
     * </pre>
     */
    public static final class Builder extends
        n.a_2
        implements LastSyncTimeOrBuilder {
      private int bitField0_;

      @Override
      public com.b.a.a_2.a_3 b(
          com.b.a.f input,
          l extensionRegistry) {
        return mergePartialFrom(input, extensionRegistry);
      }

      @Override
      public com.b.a.a_2.a_3 b(w other) {
        return mergeFromAny(other);
      }

      @Override
      public w.a_2 c(w other) {
        return mergeFromAny(other);
      }

      @Override
      public x.a_2 c(
          com.b.a.f input,
          l extensionRegistry) {
        return mergePartialFrom(input, extensionRegistry);
      }

      @Override
      public Object clone() {
        return cloneWithLastSyncTime();
      }

      @Override
      public com.b.a.b.a_2 d(
          com.b.a.f input,
          l extensionRegistry) {
        return mergePartialFrom(input, extensionRegistry);
      }

      @Override
      public n.a_2 j() {
        return cloneWithLastSyncTime();
      }

      @Override
      public com.b.a.a_2.a_3 k() {
        return cloneWithLastSyncTime();
      }

      @Override
      public w l() {
        return buildPartialInternal();
      }

      @Override
      public w m() {
        return build();
      }

      @Override
      public x n() {
        return buildPartialInternal();
      }

      @Override
      public w o() {
        return getDefaultInstanceForTypeBuilder();
      }

      @Override
      public x p() {
        return build();
      }

      @Override
      public com.b.a.b.a_2 q() {
        return cloneWithLastSyncTime();
      }

      @Override
      protected n.g
          a() {
        return LastSyncTimeProto.fieldAccessorTable
            .a(
                LastSyncTime.class, Builder.class);
      }

      // Construct using LastSyncTime.newBuilder()
      private Builder() {
        initBuilder();
      }

      private Builder(n.b parent) {
        super(parent);
        initBuilder();
      }
      private void initBuilder() {
        if (LastSyncTime.c_3) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      public Builder cloneWithLastSyncTime() {
        return create().mergeFromLastSyncTime(buildPartialInternal());
      }

      @Override
      public i.a_2
          d() {
        return LastSyncTimeProto.messageDescriptor;
      }

      public LastSyncTime getDefaultInstanceForTypeBuilder() {
        return LastSyncTime.getDefaultInstance();
      }

      public LastSyncTime build() {
        LastSyncTime result = buildPartialInternal();
        if (!result.h()) {
          throw d(result);
        }
        return result;
      }
      public LastSyncTime buildPartialInternal() {
        LastSyncTime result = new LastSyncTime(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.lastSyncTime_ = lastSyncTime_;
        result.bitField0_ = to_bitField0_;
        y();
        return result;
      }

      public Builder mergeFromAny(w other) {
        if (other instanceof LastSyncTime) {
          return mergeFromLastSyncTime((LastSyncTime)other);
        } else {
          super.b(other);
          return this;
        }
      }

      public Builder mergeFromLastSyncTime(LastSyncTime other) {
        if (other == LastSyncTime.getDefaultInstance()) return this;
        if (other.hasLastSyncTime()) {
          setLastSyncTime(other.getLastSyncTime());
        }
        this.c(other.c());
        return this;
      }

      @Override
      public final boolean h() {
        if (!hasLastSyncTime()) {
          return false;
        }
        return true;
      }

      public Builder mergePartialFrom(
          com.b.a.f input,
          l extensionRegistry) {
        try {
          LastSyncTime parsedMessage = null;
          try {
            parsedMessage = PARSER.b(input, extensionRegistry);
          } catch (q e) {
            parsedMessage = (LastSyncTime) e.a();
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFromLastSyncTime(parsedMessage);
            }
          }
          return this;
        } catch (Throwable t) {
          throw rethrow(t);
        }
      }

      // lastSyncTime = 1 (required)
      private long lastSyncTime_ ;
      public boolean hasLastSyncTime() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public Builder setLastSyncTime(long value) {
        bitField0_ |= 0x00000001;
        lastSyncTime_ = value;
        C();
        return this;
      }

      // Rethrows any throwable without declaring it.
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }

  }

}
