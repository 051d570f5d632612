/*
 * Defines a protocol buffer message with one required int64 field, number 1, exposed as
 * lastSyncTime, plus its builder, both built on GeneratedMessage. The static block builds the file
 * descriptor and the reflection accessor table that both classes return. Messages come either from
 * PARSER, which reads the wire format in a private constructor, or from Builder. Builder records
 * presence in a bit field and copies the value and bit into a new message; build fails if the
 * field was never set. Each message caches its serialized size and its initialization check.
 */
package com.quadetec.android.quadetec.data.download;

import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;

import java.io.IOException;

public final class LastSyncTimeProto {

  public static Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor descriptor;
  private static final Descriptors.Descriptor messageDescriptor;
  private static GeneratedMessage.FieldAccessorTable fieldAccessorTable;
  static {
    java.lang.String[] descriptorData = {
      "",
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        @Override
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          return null;
        }
      };
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {
      }, assigner);
    // internalBuildGeneratedFileFrom calls the assigner above, which stores the root in
    // descriptor, so getDescriptor is set by this line. The message is the first type in that
    // file.
    messageDescriptor = getDescriptor().getMessageTypes().get(0);
    // The single entry is the camel-case field name, from which the table finds accessors such as
    // getLastSyncTime and hasLastSyncTime.
    fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(messageDescriptor, new String[] { "LastSyncTime" });
  }

  public interface LastSyncTimeOrBuilder
      extends MessageOrBuilder {
  }
  /**
   * <pre>
   * 最後資料下載時間
   * </pre>
   */
  public static final class LastSyncTime extends
      GeneratedMessage
      implements LastSyncTimeOrBuilder {
    // Use LastSyncTime.newBuilder() to construct.
    private LastSyncTime(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * This constructor is used only for the default instance; it bypasses the builder and starts
     * with an empty unknown-field set.
     */
    private LastSyncTime(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    private static final LastSyncTime defaultInstance = new LastSyncTime(true);
    static {
      // initFields sets the value to 0 without setting its presence bit, so the default instance
      // reports hasLastSyncTime and isInitialized as false.
      defaultInstance.initFields();
    }
    public static LastSyncTime getDefaultInstance() { return defaultInstance; }

    public LastSyncTime getDefault() {
      return defaultInstance;
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
      return newBuilderWithParent(parent);
    }

    @Override
    public Builder toBuilder() {
      return toBuilderInstance();
    }

    @Override
    public LastSyncTime getDefaultInstanceForType() {
      return getDefault();
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private LastSyncTime(
        com.google.protobuf.CodedInputStream input,
        ExtensionRegistryLite extensionRegistry) {
      // Tags are read until readTag returns 0 at end of input. Tag 8 is field 1 with varint wire
      // type ((1 << 3) | 0); any other tag goes to the unknown-field set. parseUnknownField
      // returning false, at an end-group tag, also stops the loop.
      try {
        initFields();
        UnknownFieldSet.Builder unknownFieldsCodedInput = UnknownFieldSet.newBuilder();
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(input, unknownFieldsCodedInput,
                                            extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              case 8: {
                bitField0_ |= 0x00000001;
                lastSyncTime_ = input.readInt64();
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
          throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
          // This runs even on failure, so the unfinished message attached to the exception still
          // carries the unknown fields read so far.
          this.unknownFields = unknownFieldsCodedInput.build();
          makeExtensionsImmutable();
        }
      } catch (Throwable t) {
        // rethrow lets checked exceptions leave this constructor, which declares none.
        throw rethrow(t);
      }
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return LastSyncTimeProto.fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              LastSyncTime.class, Builder.class);
    }

    public static Parser<LastSyncTime> PARSER =
        new com.google.protobuf.AbstractParser<LastSyncTime>() {
      public LastSyncTime parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          ExtensionRegistryLite extensionRegistry) {
        return new LastSyncTime(input, extensionRegistry);
      }
    };

    @Override
    public Parser<LastSyncTime> getParserForType() {
      return PARSER;
    }

    private int bitField0_;
    // lastSyncTime = 1 (required)
    private long lastSyncTime_;
    /**
     * Presence is tracked in bit 0 of bitField0_ because a plain long cannot tell an unset field
     * from 0.
     */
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
    public final boolean isInitialized() {
      // The cache holds -1 (not yet checked), 0 (false) or 1 (true); the only rule checked is that
      // field 1 is present.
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
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // getSerializedSize is called first so the size is cached before writing. The field is
      // written only when its presence bit is set, followed by any unknown fields kept from
      // parsing.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt64(1, lastSyncTime_);
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // For example, a value of 1 costs one tag byte plus one varint byte, 2 in all, while any
      // negative value takes a 10-byte varint, 11 in all.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, lastSyncTime_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    @Override
    protected Object writeReplace() throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts an empty builder and copies the prototype's set field and unknown fields into it.
     */
    public static Builder newBuilder(LastSyncTime prototype) {
      return newBuilder().mergeFromLastSyncTime(prototype);
    }
    public Builder toBuilderInstance() { return newBuilder(this); }

    protected Builder newBuilderWithParent(
        GeneratedMessage.BuilderParent parent) {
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
        GeneratedMessage.Builder<Builder>
        implements LastSyncTimeOrBuilder {
      private int bitField0_;

      @Override
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          ExtensionRegistryLite extensionRegistry) {
        return mergePartialFrom(input, extensionRegistry);
      }

      @Override
      public Builder mergeFrom(Message other) {
        return mergeFromAny(other);
      }

      @Override
      public Builder clone() {
        return cloneWithLastSyncTime();
      }

      @Override
      public LastSyncTime buildPartial() {
        return buildPartialInternal();
      }

      @Override
      public LastSyncTime getDefaultInstanceForType() {
        return getDefaultInstanceForTypeBuilder();
      }

      @Override
      protected GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return LastSyncTimeProto.fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                LastSyncTime.class, Builder.class);
      }

      // Construct using LastSyncTime.newBuilder()
      private Builder() {
        initBuilder();
      }

      private Builder(GeneratedMessage.BuilderParent parent) {
        super(parent);
        initBuilder();
      }
      private void initBuilder() {
        if (LastSyncTime.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      public Builder cloneWithLastSyncTime() {
        // Builds a partial message from the current state and merges it into a fresh builder. The
        // clone therefore starts from a snapshot of this builder's value, presence bit and unknown
        // fields.
        return create().mergeFromLastSyncTime(buildPartialInternal());
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return LastSyncTimeProto.messageDescriptor;
      }

      public LastSyncTime getDefaultInstanceForTypeBuilder() {
        return LastSyncTime.getDefaultInstance();
      }

      public LastSyncTime build() {
        LastSyncTime result = buildPartialInternal();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      /**
       * The value is always copied, but the presence bit travels separately, so an unset field
       * yields a message whose hasLastSyncTime is false. Unlike build, this does not check the
       * required field.
       */
      public LastSyncTime buildPartialInternal() {
        LastSyncTime result = new LastSyncTime(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.lastSyncTime_ = lastSyncTime_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFromAny(Message other) {
        if (other instanceof LastSyncTime) {
          return mergeFromLastSyncTime((LastSyncTime)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFromLastSyncTime(LastSyncTime other) {
        // Merging the default instance is a no-op, checked by identity. Otherwise the value is
        // copied only when set in other, overwriting this builder's value, and unknown fields are
        // merged.
        if (other == LastSyncTime.getDefaultInstance()) return this;
        if (other.hasLastSyncTime()) {
          setLastSyncTime(other.getLastSyncTime());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // This builder-side check is not cached, because the builder's state can still change.
        if (!hasLastSyncTime()) {
          return false;
        }
        return true;
      }

      public Builder mergePartialFrom(
          com.google.protobuf.CodedInputStream input,
          ExtensionRegistryLite extensionRegistry) {
        try {
          LastSyncTime parsedMessage = null;
          try {
            // If parsing fails partway, the finally block still merges whatever unfinished message
            // the exception carries before it is rethrown.
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (LastSyncTime) e.getUnfinishedMessage();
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
      /**
       * The presence bit is set along with the value, so a later build passes the required check
       * even for 0. onChanged notifies a parent builder, if there is one.
       */
      public Builder setLastSyncTime(long value) {
        bitField0_ |= 0x00000001;
        lastSyncTime_ = value;
        onChanged();
        return this;
      }

      // Rethrows any throwable without declaring it.
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }

  }

}
