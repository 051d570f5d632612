/*
 * Decodes the tips reply by hand with CodedInputStream. parse starts from a response whose valid
 * flag is false and whose url is empty, then overwrites each field as its tag appears and skips
 * unknown fields. A reply without field 2 therefore gives an empty url, never null.
 */
package com.quadetec.android.quadetec.data.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * The tips reply of ProtocolBuffer/1, in protobuf wire format: TipsResponse { bool valid = 1;
 * string url = 2; } (the tips file to fetch).
 */
public final class TipsMessages {

    private TipsMessages() {
    }

    public static final class TipsResponse {
        private boolean valid;
        private String url = "";

        public boolean isValid() {
            return valid;
        }

        public String getUrl() {
            return url;
        }

        public static TipsResponse parse(byte[] data) throws InvalidProtocolBufferException {
            TipsResponse response = new TipsResponse();
            CodedInputStream input = CodedInputStream.newInstance(data);
            try {
                for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                    // Tag 8 is field 1 as a varint (valid), and tag 18 is field 2 as
                    // length-delimited text (url); a field that repeats keeps its last value.
                    if (tag == 8) {
                        response.valid = input.readBool();
                    } else if (tag == 18) {
                        response.url = input.readString();
                    } else if (!input.skipField(tag)) {
                        // skipField returns false on an end-group tag; parsing then stops and
                        // returns the fields read so far.
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Rethrown as is, because InvalidProtocolBufferException is an IOException and the
                // catch below would otherwise wrap it again.
                throw e;
            } catch (IOException e) {
                // Other read failures are reported as the same exception type, so callers catch a
                // single exception.
                throw new InvalidProtocolBufferException(e.getMessage());
            }
            return response;
        }
    }
}
