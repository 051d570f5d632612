/*
 * Dispatches hand-built ProtocolBuffer type 1 packets through CallbackRegistry and checks what the
 * static TipsDownloader callback receives. Each test calls listen() before reply(), because the
 * fields it asserts on are only set from that callback.
 */
package com.quadetec.android.quadetec.data.tips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The tips reply (ProtocolBuffer/1): an invalid one is an error, one naming the cached file delivers that file. */
@RunWith(RobolectricTestRunner.class)
public class TipsReplyTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private byte[] data;
	/**
	 * Boxed, so it stays null until onData runs; assertFalse on a null value throws instead of
	 * passing.
	 */
	private Boolean updated;
	private int error;
	private String description;

	@After
	public void clear() {
		// TipsHolder is static, so it is cleared after every test; otherwise it would outlive this
		// per-test instance.
		TipsHolder.clear();
	}

	private void listen() {
		// Replaces the static callback, so each test must call this before dispatching; otherwise
		// the previous test's listener would get the reply.
		TipsDownloader.callback = new TipsDownloader.TipsCallback() {
			@Override
			public void onData(byte[] newsData, boolean hasUpdates) {
				data = newsData;
				updated = hasUpdates;
			}

			@Override
			public void onError(int code, String text) {
				error = code;
				description = text;
			}
		};
	}

	/** The packet: a 10-byte header, the body's byte length (16 bits), the protobuf body. */
	private static void reply(byte[] body) {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(new byte[10], 0, 10);
		// Big-endian 16-bit length: a 300-byte body gives 0x01 then 0x2C, so a body above 65535
		// bytes does not fit.
		packet.write(body.length >> 8);
		packet.write(body.length & 0xff);
		packet.write(body, 0, body.length);
		byte[] bytes = packet.toByteArray();
		CallbackRegistry.dispatch(SystemUtils.MessageType.ProtocolBuffer, 1,
				new SystemUtils.PacketHeader(bytes, 10, bytes.length, 0, 0, 1, 0, false));
	}

	/** TipsResponse { valid = 1 (bool), url = 2 (string) }. */
	private static byte[] response(boolean valid, String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 8 is the protobuf key for field 1 as a varint (1 << 3 | 0); 18 below is field 2,
		// length-delimited (2 << 3 | 2).
		out.write(8);
		out.write(valid ? 1 : 0);
		byte[] text = url.getBytes(StandardCharsets.UTF_8);
		out.write(18);
		// A single length byte is a valid varint only below 128, so URLs passed here must be
		// shorter than that.
		out.write(text.length);
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	@Test
	public void invalidReplyIsAServerError() {
		listen();
		reply(response(false, ""));
		assertEquals(-3, error);
		assertEquals(context.getString(R.string.server_respond_error), description);
	}

	@Test
	public void replyNamingTheSavedFileDeliversTheCachedCopy() throws Exception {
		try (FileOutputStream out = context.openFileOutput("patTips.dat", Context.MODE_PRIVATE)) {
			out.write("tips".getBytes(StandardCharsets.UTF_8));
		}
		// The stored last URL equals the URL in the reply, the case in which the cached
		// patTips.dat is expected back with no update.
		PreferenceStore.getInstance(context).setLastTipsUrl("http://tips.example/patTips.dat");
		listen();
		reply(response(true, "http://tips.example/patTips.dat"));
		assertArrayEquals("tips".getBytes(StandardCharsets.UTF_8), data);
		assertFalse(updated);
	}

	@Test
	public void unreadableReplyIsAParseError() {
		listen();
		// Field 2 claims 40 bytes but only one follows, so the body cannot be parsed.
		reply(new byte[] { 18, 40, 'x' });
		assertEquals(-1, error);
	}
}
