/*
 * Keeps the alert definitions read from alert.xml as an unmodifiable list of AlertEntry objects,
 * together with a 16-bit date stamp that goes to the server in the sync request. The XML is parsed
 * with SAX, and each event is routed through a fixed tree of ElementHandlers rooted at
 * AlertIDList, whose start and end swap in a new list. CommandSender saves received file parts
 * with saveFile, then calls writeDateStamp and loadFile. Those two store the stamp as the file's
 * modification time and, after a successful parse, read it back from there.
 */
package com.quadetec.android.quadetec.data.alert;

import android.content.Context;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.preload.DataPreload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AlertStore {

	/**
	 * Empty and immutable until a parse finishes; AlertIdListHandler replaces it with a new list
	 * each time an AlertIDList element starts.
	 */
	private static List<AlertEntry> alerts = Collections.emptyList();
	/**
	 * Set by parse and read by parseStream right after it, so it reflects only the latest parse.
	 */
	private static boolean lastParseOk;
	private static final ElementHandler rootHandler = new AlertIdListHandler();
	/**
	 * Sent by SyncRequest; it changes only after a successful load, taken from the file time or
	 * set to a fixed value for the bundled asset.
	 */
	private static int dateStamp = 33;

	static {
		// A copy in app storage takes precedence, and the bundled asset is read only when none
		// exists. Quadetec.getAppContext() must be ready when this class loads.
		if (getContext().getFileStreamPath("alert.xml").exists()) {
			loadFile();
		} else {
			loadFromAssets();
		}
	}

	public static List<AlertEntry> getAlerts() {
		return alerts;
	}

	static void parse(InputSource input) {
		// The old list is kept because the root handler replaces alerts as soon as AlertIDList
		// starts, so a failure midway would otherwise leave a partial list.
		final List<AlertEntry> previous = alerts;
		lastParseOk = false;
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			final SAXParser parser = factory.newSAXParser();
			final XMLReader reader = parser.getXMLReader();
			// Both entity features are turned off, so the reader does not resolve external general
			// or parameter entities named in the document.
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			// Each SAX event is forwarded with only its local name to the shared root handler,
			// which passes it down to whichever child has its tag open.
			reader.setContentHandler(new DefaultHandler() {

				@Override
				public void characters(char[] ch, int offset, int length) {
					rootHandler.characters(new String(ch, offset, length));
				}

				@Override
				public void endElement(String uri, String localName,
						String qName) {
					rootHandler.endElement(localName);
				}

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes) {
					rootHandler.startElement(localName, attributes);
				}
			});
			// SAX, configuration and I/O errors are printed and swallowed; the previous alerts are
			// kept and lastParseOk stays false.
			reader.parse(input);
			lastParseOk = true;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (!lastParseOk) {
				alerts = previous;
			}
		}
	}

	private static Context getContext() {
		return Quadetec.getAppContext();
	}

	static int getDateStamp() {
		return dateStamp;
	}

	// the stamp packs the file date as (year - 1960) << 9 | month << 5 | day
	private static void readDateStamp() {
		final File file = getContext().getFileStreamPath("alert.xml");
		if (file.exists()) {
			final GregorianCalendar lastModified = new GregorianCalendar();
			lastModified.setTimeInMillis(file.lastModified());
			final int year = lastModified.get(Calendar.YEAR) - 1960;
			// Calendar months start at 0, so 1 is added here and subtracted again in
			// writeDateStamp to keep the stamp's month 1-based.
			final int month = lastModified.get(Calendar.MONTH) + 1;
			final int day = lastModified.get(Calendar.DATE);
			// For example, year offset 64, month 3 and day 15 give 32768 + 96 + 15 = 32879, which
			// fits in the 16 bits SyncRequest sends.
			dateStamp = year << 9 | month << 5 | day;
		}
	}

	static void writeDateStamp(int dateStamp) {
		final File file = getContext().getFileStreamPath("alert.xml");
		if (file.exists()) {
			// Reverses readDateStamp's packing; the new time is midnight of that day in the
			// default time zone, so reading it back in the same zone gives the same stamp. Nothing
			// happens if the file does not exist.
			final int year = (dateStamp >> 9) + 1960;
			final int month = ((dateStamp >> 5) & 0xf) - 1;
			final int day = dateStamp & 0x1f;
			final long lastModified = new GregorianCalendar(year, month, day)
					.getTimeInMillis();
			file.setLastModified(lastModified);
		}
	}

	private static boolean parseStream(InputStream inputStream)
			throws IOException {
		// Returns true only when a stream was given and parsed without error.
		if (inputStream != null) {
			final InputStreamReader reader = new InputStreamReader(
					new BufferedInputStream(inputStream), "UTF-8");
			final InputSource input = new InputSource(reader);
			try {
				parse(input);
			} finally {
				// Closing the reader also closes the stream that was passed in, even when parse
				// throws a runtime exception.
				reader.close();
			}
			return lastParseOk;
		} else {
			return false;
		}
	}

	/**
	 * openMode comes from CommandSender: MODE_PRIVATE replaces the file and MODE_APPEND adds to
	 * it. Write errors are printed, not rethrown.
	 */
	static void saveFile(byte[] data, int openMode) {

		try {
			final OutputStream output = new BufferedOutputStream(getContext()
					.openFileOutput("alert.xml", openMode));

			output.write(data);
			output.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void loadFile() {
		try {
			// A missing file surfaces as an IOException from openFileInput and is printed; the
			// date stamp is read from the file time only after a successful parse.
			if (parseStream(getContext().openFileInput("alert.xml"))) {
				readDateStamp();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void loadFromAssets() {
		try {

			// The root asset list is fetched once and cached in DataPreload.assetNames, which
			// other code may already have filled.
			if (DataPreload.assetNames == null) {
				DataPreload.assetNames = getContext().getAssets().list("");
			}

			if (DataPreload.assetNames != null) {
				for (String s : DataPreload.assetNames) {
					// alert.xml is parsed only if it is listed among the root assets; on success
					// the stamp becomes a fixed value, otherwise it keeps its current one.
					if (s.equals("alert.xml")) {
						if (parseStream(getContext().getAssets().open(
								"alert.xml"))) {
							dateStamp = 25487;
						}
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void reloadAlerts() {
		// This call also loads CommandSender on first use, which registers its response handler
		// before the requests are sent.
		CommandSender.sendInitialRequests();
	}

	public static class AlertEntry {
		private int alertId;
		String alertType;
		String alertName;

		AlertEntry() {
		}
	}

	/**
	 * One node per XML tag: it becomes active when its own tag starts, and while active it
	 * forwards nested events to its children, where the first child that returns true consumes the
	 * event.
	 */
	private static class ElementHandler {

		private final String tag;
		private boolean inside;
		private ElementHandler[] children;
		String text;

		ElementHandler(String tag, ElementHandler... children) {
			this.tag = tag;
			this.children = children;
		}

		void setChildren(ElementHandler... children) {
			this.children = children;
		}

		boolean startElement(String localName, Attributes attributes) {
			if (localName.equals(tag)) {
				onStart(attributes);
				inside = true;
				text = null;
				return true;
			}

			if (inside) {
				for (ElementHandler e : children) {
					if (e.startElement(localName, attributes)) {
						return true;
					}
				}
			}
			return false;
		}

		boolean endElement(String localName) {
			if (localName.equals(tag)) {
				inside = false;
				onEnd();
				return true;
			}
			if (inside) {
				for (ElementHandler e : children) {
					if (e.endElement(localName)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Only leaf handlers keep text, and SAX may deliver one text node in several chunks, so
		 * the chunks are joined; startElement resets text when the tag opens.
		 */
		boolean characters(String chars) {
			if (inside) {
				if (children.length == 0) {
					text = text != null ? text + chars : chars;
					return true;
				} else {
					for (ElementHandler e : children) {
						if (e.characters(chars)) {
							return true;
						}
					}
				}
			}
			return false;
		}

		void onStart(Attributes attributes) {
		}

		void onEnd() {
		}
	}

	private static class AlertIdListHandler extends ElementHandler {

		AlertIdListHandler() {
			super("AlertIDList", new AlertHandler());
		}

		/**
		 * A fresh mutable list is created at start so AlertHandler can append to it, and it is
		 * wrapped read-only once the element closes.
		 */
		@Override
		void onStart(Attributes attributes) {
			alerts = new ArrayList<AlertEntry>();
		}

		@Override
		void onEnd() {
			alerts = Collections.unmodifiableList(alerts);
		}
	}

	private static class AlertHandler extends ElementHandler {

		private AlertEntry current;

		AlertHandler() {
			super("alert");
			// The children are attached after super() because, as anonymous inner classes, they
			// refer to this handler's current entry, which cannot be used before super() returns.
			setChildren(new ElementHandler("id") {
				@Override
				void onEnd() {
					if (text != null) {
						// A non-numeric id throws NumberFormatException out of parse; its finally
						// block still restores the previous list.
						current.alertId = Integer.parseInt(text);
					}
				}
			}, new ElementHandler("type") {
				@Override
				void onEnd() {
					if (text != null) {
						current.alertType = text;
					}
				}
			}, new ElementHandler("name") {
				@Override
				void onEnd() {
					if (text != null) {
						current.alertName = text;
					}
				}
			});
		}

		@Override
		void onStart(Attributes attributes) {
			current = new AlertEntry();
		}

		/**
		 * Only alert elements inside AlertIDList reach this handler, so alerts is the mutable list
		 * from AlertIdListHandler.onStart here.
		 */
		@Override
		void onEnd() {
			alerts.add(current);
		}
	}
}
