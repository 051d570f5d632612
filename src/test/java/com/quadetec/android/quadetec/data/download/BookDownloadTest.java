/*
 * Builds a book list by hand with protobuf's CodedOutputStream, wraps it in the ProtocolBuffer/2
 * reply frame and dispatches it as if it came from the server, then reads book.db back through
 * BookDatabase. It checks both the newest data time over all items and the newest item for one
 * tips location.
 */
package com.quadetec.android.quadetec.data.download;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.CodedOutputStream;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** The book list that answers the download request (ProtocolBuffer/2), stored in book.db. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

	/** One BookItem { item_id = 1, data_time = 2, range = 3 }, as field 1 of the list. */
	private static void item(CodedOutputStream list, int itemId, long dataTime, String range) throws Exception {
		// Each item is encoded into its own buffer first, because an embedded message is written
		// into the list as a length-prefixed bytes field.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CodedOutputStream item = CodedOutputStream.newInstance(bytes);
		item.writeInt32(1, itemId);
		item.writeInt64(2, dataTime);
		item.writeString(3, range);
		// CodedOutputStream buffers its writes, so without flush the toByteArray below could miss
		// bytes.
		item.flush();
		list.writeBytes(1, com.google.protobuf.ByteString.copyFrom(bytes.toByteArray()));
	}

	@Test
	public void bookListIsStoredAndTheNewestItemOfALocationFound() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		CodedOutputStream list = CodedOutputStream.newInstance(body);
		int us = BookDownloader.TipsLocation.US_DIVERGENCE_TIPS_LOCATION.ordinal();
		// There are two US items at 1000 and 2000 and one TW item at 3000, so the newest item
		// overall is the TW one and the newest US item is the one at 2000.
		item(list, us, 1000L, "A");
		item(list, us, 2000L, "a");
		item(list, BookDownloader.TipsLocation.TW_DIVERGENCE_TIPS_LOCATION.ordinal(), 3000L, "a");
		list.flush();

		// the reply: a 10-byte header, the request's name, the list's length and the list
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(new byte[10]);
		packet.write("download_control".length());
		packet.write("download_control".getBytes("UTF-8"));
		// The length is two bytes, big-endian, so the encoded list must stay under 65536 bytes.
		packet.write(body.size() >> 8);
		packet.write(body.size() & 0xff);
		packet.write(body.toByteArray());
		byte[] bytes = packet.toByteArray();
		new BookDownloader(); // registers its reply handlers
		// The 10 given here matches the ten header bytes written first.
		CallbackRegistry.dispatch(SystemUtils.MessageType.ProtocolBuffer, 2,
				new SystemUtils.PacketHeader(bytes, 10, bytes.length, 0, 0, 2, 0, false));

		BookDatabase books = new BookDatabase(RuntimeEnvironment.getApplication());
		// the next request asks from the newest time on
		assertEquals(3000L, books.latestDataTime().longValue());
		// The lookup is by location, so the TW item at 3000 is passed over and the US item at 2000
		// is returned.
		BookListProtos.BookItemParser.BookItemRecord found = books.findItem(BookDownloader.TipsLocation.US_DIVERGENCE_TIPS_LOCATION,
				new PortfolioEntry("QXTR", 0, 0, "US"));
		assertEquals(2000L, found.getDataTime());
		assertEquals("a", found.getRange());
	}
}
