// Part of the stand-in trading server (stubs/): one quote-socket connection. It reads the app's
// packets (0x1B, type8, cmd8, len16, body) and answers each in the layout the app's parsers read
// (0x1B, type8, seq32, cmd8, flag8, len16, body); quotes of subscribed ids are pushed as the
// made-up trading day's ticks advance with the clock.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import stubs.MarketData.Bar;
import stubs.MarketData.StatementRow;
import stubs.MarketData.Symbol;
import stubs.MarketData.Tick;

final class PacketSession {
	// wire type codes (the app's MessageType.toCode)
	static final int RT = 0, SECURITIES = 1, TA = 2, NEWS = 3, COMMAND = 4, BRT = 8, BSECURITIES = 9, BCOMMAND = 12, EOD = 13,
			EQ_FOR_COIN = 100, EQ_FOR_MONTH = 150;

	private static final int SEARCH_PAGE = 20;
	/** SecurityType ordinal of a fund, whose quote carries one more price. */
	private static final int ETF = 7;

	private final StandInServer server;
	private final MarketData data;
	private final Socket socket;
	private final OutputStream out;
	private volatile boolean loggedIn;
	private volatile boolean closed;
	private final Set<Integer> subscribed = new LinkedHashSet<>();
	private final Map<Integer, Integer> lastPushed = new LinkedHashMap<>();
	/** Ids whose bid-ask (Command/24 sub 2) is on: their book is pushed with each new tick. */
	private final Set<Integer> bidAsk = new LinkedHashSet<>();

	PacketSession(StandInServer server, Socket socket) throws IOException {
		this.server = server;
		this.data = server.data;
		this.socket = socket;
		this.out = socket.getOutputStream();
	}

	void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
			// closed
		}
	}

	void run(int firstByte) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		Thread pusher = new Thread(this::pushLoop, "stub-server-quotes");
		pusher.setDaemon(true);
		pusher.start();
		int marker = firstByte;
		try {
			while (!closed) {
				if (marker != 0x1B) {
					marker = in.read();
					if (marker < 0)
						break;
					continue;
				}
				int type = in.readUnsignedByte();
				int cmd = in.readUnsignedByte();
				int len = in.readUnsignedShort();
				byte[] packet = new byte[Math.max(len, 5)];
				in.readFully(packet, 5, packet.length - 5);
				try {
					handle(type, cmd, new Bits.In(packet, 5));
				} catch (RuntimeException e) {
					System.err.println("stand-in server: packet " + type + "/" + cmd + " not understood: " + e);
				}
				marker = in.read();
				if (marker < 0)
					break;
			}
		} finally {
			closed = true;
		}
	}

	private synchronized void send(int type, long seq, int cmd, Bits.Out body) {
		try {
			out.write(Bits.packet(type, seq, cmd, 0, body.toBytes()));
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	private void handle(int type, int cmd, Bits.In in) {
		if (type == BCOMMAND && cmd == 2) {
			login(in);
			return;
		}
		if (!loggedIn)
			return;
		if (cmd == 39 && type != SECURITIES) {
			branches(type, in); // BROKER_BRANCH/39, under the type code the app gives it (TA here)
			return;
		}
		switch (type) {
		case BSECURITIES:
			if (cmd == 1)
				symbolSnapshots(in);
			else if (cmd == 3)
				tickQuery(in);
			break;
		case COMMAND:
			switch (cmd) {
			case 2: subscribe(in); break;
			case 3: changePassword(in); break;
			case 5: send(COMMAND, 0, 5, new Bits.Out().fixed("Keep Alive", 10)); break;
			case 8: sectors(); break;
			case 10: marketList(in); break;
			case 24: focus(in); break;
			default: break;
			}
			break;
		case BCOMMAND:
			if (cmd == 11)
				marketUpdate();
			else if (cmd == 8)
				sectors();
			break;
		case NEWS:
			if (cmd == 1)
				newsSequences(in);
			else if (cmd == 4)
				symbolNews(in);
			else if (cmd == 5)
				newsQuery(in);
			break;
		case EOD:
			if (cmd >= 1 && cmd <= 3)
				eodScreen(in, cmd);
			break;
		case EQ_FOR_COIN:
		case EQ_FOR_MONTH:
			formulaScreen(in, type, cmd);
			break;
		case SECURITIES:
			switch (cmd) {
			case 1: ticks(in, 1, false); break;
			case 28: ticks(in, 28, true); break;
			case 2: snapshots(in); break;
			case 4: sectorPage(in); break;
			case 6: search(in); break;
			case 7: lookup(in); break;
			case 15: names(in); break;
			case 21: alerts(in); break;
			case 24: fullList(); break;
			default: break;
			}
			break;
		case TA:
			switch (cmd) {
			case 37: bars(in, false); break;
			case 38: bars(in, true); break;
			case 31: statement(in); break;
			case 25: ratios(in); break;
			case 22: brokers(in); break;
			case 40: fundamentalTable(in); break;
			case 41: brokerQuery(in); break;
			default: break;
			}
			break;
		default:
			break;
		}
	}

	// ---- login and session ----

	/** bCommand/2: account, token expiry, device, app, token, client name, region (each len8). */
	private void login(Bits.In in) {
		String account = in.str();
		in.str(); // token expiry
		in.str(); // device id
		in.str(); // app id
		String token = in.str();
		boolean ok = server.validLogin(account, token);
		Bits.Out o = new Bits.Out().bits(16, ok ? 200 : 401);
		o.str16(ok ? "" : "invalid or expired token").str16("");
		o.str16(ok ? "today_open_market=" + join(openMarketIds()) + ";is_close_expire=0" : "");
		loggedIn = ok;
		if (ok)
			server.logins.incrementAndGet();
		send(BCOMMAND, 0, 2, o);
	}

	/** Command/3: 'c', the new password's 32-byte SHA-256, 'h'. Result 1 = changed, 0 = refused. */
	private void changePassword(Bits.In in) {
		int c = in.bits(8);
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < 32; i++)
			hex.append(String.format("%02X", in.bits(8)));
		int h = in.bits(8);
		boolean ok = c == 'c' && h == 'h';
		if (ok)
			data.passwordHashHex = hex.toString();
		send(COMMAND, 0, 3, new Bits.Out().bits(8, ok ? 1 : 0));
	}

	private static int marketId(String exchange) {
		switch (exchange) {
		case "NYSE": return 8;
		case "NASDAQ": return 9;
		case "AMEX": return 10;
		default: return 11; // U.S. indices
		}
	}

	private List<Integer> openMarketIds() {
		Set<Integer> ids = new LinkedHashSet<>();
		for (Symbol s : data.byTicker.values())
			ids.add(marketId(s.exchange));
		return new ArrayList<>(ids);
	}

	private static String join(List<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object o : items)
			sb.append(sb.length() == 0 ? "" : ",").append(o);
		return sb.toString();
	}

	/** Command/10: the markets of the data's exchanges, with their 9:30-16:00 session. */
	private void marketList(Bits.In in) {
		int date = in.bits(16);
		Map<Integer, String> names = new TreeMap<>();
		for (Symbol s : data.byTicker.values())
			names.put(marketId(s.exchange), marketId(s.exchange) == 11 ? "U.S. Indices" : s.exchange);
		Bits.Out o = new Bits.Out().bits(16, date).bits(8, names.size());
		for (Map.Entry<Integer, String> e : names.entrySet())
			o.bits(8, e.getKey()).str(e.getValue()).fixed("US", 2).bits(16, 570).bits(16, 960).bits(16, 0).bits(16, 0);
		o.bits(8, 0);
		send(COMMAND, 0, 10, o);
	}

	/** bCommand/11 -> bCommand/10: the current time and no market or symbol changes. */
	private void marketUpdate() {
		LocalTime now = LocalTime.now();
		send(BCOMMAND, 0, 10, new Bits.Out().bits(16, now.getHour()).bits(16, now.getMinute())
				.bits(16, 0).bits(16, 0).bits(16, 0).bits(16, 0));
	}

	// ---- subscriptions and quotes ----

	/**
	 * Command/2: action 0 (and 4, the sector list's form) subscribes (count8, then market2 + len8
	 * ticker each) and is answered with the ids under the same code; 1 unsubscribes and 5
	 * subscribes by id (count8, then id32 each); 2 and 3 turn depth on and off.
	 */
	private void subscribe(Bits.In in) {
		int action = in.bits(8);
		if (action == 0 || action == 4) {
			int n = in.bits(8);
			List<Symbol> found = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				String market = in.fixed(2);
				String ticker = in.str();
				Symbol s = data.find(ticker);
				if (s != null && s.market.equals(market))
					found.add(s);
			}
			Bits.Out o = new Bits.Out().bits(8, action).bits(8, found.size());
			for (Symbol s : found) // the app keeps the first byte as the symbol's market id
				o.bits(8, marketId(s.exchange)).fixed(s.market, 2).str(s.ticker).bits(32, s.id);
			send(COMMAND, 0, 2, o);
			synchronized (subscribed) {
				for (Symbol s : found) {
					subscribed.add(s.id);
					lastPushed.remove(s.id);
				}
			}
			pushQuotes();
		} else if (action == 1 || action == 5) {
			int n = in.bits(8);
			synchronized (subscribed) {
				for (int i = 0; i < n; i++) {
					int id = in.bits(32);
					if (action == 1)
						subscribed.remove(id);
					else if (data.byId.containsKey(id))
						subscribed.add(id);
				}
			}
			if (action == 5)
				pushQuotes();
		} else if (action == 2) {
			depth(in.bits(32));
		}
	}

	/**
	 * Securities/3, under the id: 1, count3, then per level the bid price and volume and the ask
	 * price and volume (after the first level each price is preceded by a 0 bit). Five levels a
	 * cent apart around the current tick, each level's volume the tick's volume shared out.
	 */
	private void depth(int id) {
		Symbol s = data.byId.get(id);
		if (s == null || s.ticks.isEmpty())
			return;
		Tick t = s.ticks.get(tickIndex(s));
		Bits.Out o = new Bits.Out().bits(8, 1).bits(3, 5);
		for (int level = 1; level <= 5; level++) {
			double volume = Math.max(100, Math.round(t.volume / (level * 100.0)) * 100);
			if (level > 1)
				o.bits(1, 0);
			o.price(Math.max(0.01, t.price - 0.01 * level)).dec(volume);
			if (level > 1)
				o.bits(1, 0);
			o.price(t.price + 0.01 * level).dec(volume);
		}
		send(SECURITIES, id, 3, o);
	}

	/**
	 * The week's or month's last bar with the day's ticks so far, as a server keeps them: the
	 * daily bars end the day before, the ticks are today's.
	 */
	private static void addTodaySoFar(Symbol s, char period, List<Bar> all) {
		if (s.ticks.isEmpty())
			return;
		Tick first = s.ticks.get(0);
		Bar today = new Bar();
		today.open = today.high = today.low = first.price;
		for (int i = 0; i <= tickIndex(s); i++) {
			Tick t = s.ticks.get(i);
			today.high = Math.max(today.high, t.price);
			today.low = Math.min(today.low, t.price);
			today.close = t.price;
			today.volume += t.volume;
		}
		Bar last = all.isEmpty() ? null : all.get(all.size() - 1);
		boolean same = last != null && (period == 'W'
				? first.date.with(java.time.DayOfWeek.MONDAY).equals(last.date.with(java.time.DayOfWeek.MONDAY))
				: first.date.withDayOfMonth(1).equals(last.date.withDayOfMonth(1)));
		if (!same) {
			last = today;
			all.add(today);
		} else {
			last.high = Math.max(last.high, today.high);
			last.low = Math.min(last.low, today.low);
			last.close = today.close;
			last.volume += today.volume;
		}
		last.date = first.date;
	}

	/**
	 * Index of the tick at this time of day in New York; before the open the first, after the
	 * close (or on a later day, a weekend) the last.
	 */
	static int tickIndex(Symbol s) {
		ZonedDateTime ny = ZonedDateTime.now(ZoneId.of("America/New_York"));
		int minute = ny.toLocalDate().isAfter(s.ticks.get(0).date) ? 24 * 60 : ny.getHour() * 60 + ny.getMinute();
		int index = 0;
		for (int i = 0; i < s.ticks.size(); i++)
			if (s.ticks.get(i).minute <= minute)
				index = i;
		return minute > s.ticks.get(s.ticks.size() - 1).minute ? s.ticks.size() - 1 : index;
	}

	private void pushLoop() {
		while (!closed) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
			if (loggedIn)
				pushQuotes();
		}
	}

	/**
	 * Sends the main quote of every subscribed id whose tick moved since the last push; while the
	 * tick is the one a test's quote was pushed at, that quote.
	 */
	private synchronized void pushQuotes() {
		List<Integer> ids;
		synchronized (subscribed) {
			ids = new ArrayList<>(subscribed);
		}
		for (int id : ids) {
			Symbol s = data.byId.get(id);
			if (s == null || s.ticks.isEmpty())
				continue;
			int index = tickIndex(s);
			Integer last = lastPushed.get(id);
			if (last != null && last == index)
				continue;
			lastPushed.put(id, index);
			double[] held = server.pushed.get(id);
			boolean holds = held != null && held[0] == index;
			if (holds)
				sendPushed(s, held[1]);
			else
				send(SECURITIES, id, 2, mainQuote(s, index));
			// the b-stream form of the same ticks, for a build whose data source reads those
			for (int i = last == null || last > index ? index : last + 1; !holds && i <= index; i++)
				send(BRT, id, 3, tickRecord(s, i, new Bits.Out()));
			boolean book;
			synchronized (bidAsk) {
				book = bidAsk.contains(id);
			}
			if (book)
				send(BRT, id, 2, book(s, index));
		}
	}

	/** time32 of a tick: hour << 24 | minute << 16 (seconds and hundredths 0). */
	private static int time32(Tick t) {
		return (t.minute / 60) << 24 | (t.minute % 60) << 16;
	}

	/**
	 * A tick record of the b-streams: fields 0x1F, time32, status 0, then in readDouble's form the
	 * price, the volume so far (twice: the app takes both volume fields as running totals), the
	 * ask and the bid a cent around the price, the deal count so far and 1 deal in the period.
	 */
	private static Bits.Out tickRecord(Symbol s, int index, Bits.Out o) {
		double volume = 0;
		for (int i = 0; i <= index; i++)
			volume += s.ticks.get(i).volume;
		return tickRecord(s.ticks.get(index), volume, index + 1, o);
	}

	private static Bits.Out tickRecord(Tick t, double volume, int count, Bits.Out o) {
		o.bits(16, 0x1F).bits(32, time32(t)).bits(8, 0);
		return o.flt(t.price).flt(volume).flt(volume).flt(t.price + 0.01).flt(Math.max(0.01, t.price - 0.01))
				.flt(count).flt(1);
	}

	/**
	 * bSecurities/3: "SYM:EXCH", method char8 ('A' or 'B'), since time32, 32 zero bits -> id32,
	 * the method, count32, record type 3, then count x (len8, tick record): the day's ticks so
	 * far later than since.
	 */
	private void tickQuery(Bits.In in) {
		Symbol s = data.find(in.str());
		int method = in.bits(8);
		long since = in.bits(32) & 0xFFFFFFFFL;
		if (s == null || s.ticks.isEmpty())
			return;
		Bits.Out records = new Bits.Out();
		int count = 0;
		for (int i = 0; i <= tickIndex(s); i++) {
			if (time32(s.ticks.get(i)) <= since)
				continue;
			byte[] r = tickRecord(s, i, new Bits.Out()).toBytes();
			records.bits(8, r.length);
			for (byte b : r)
				records.bits(8, b & 0xFF);
			count++;
		}
		Bits.Out o = new Bits.Out().bits(32, s.id).bits(8, method).bits(32, count).bits(8, 3);
		for (byte b : records.toBytes())
			o.bits(8, b & 0xFF);
		send(BSECURITIES, 0, 3, o);
	}

	/**
	 * Command/24: sub8 (1 tick focus, 2 bid-ask), on8, time32, n16, n x id32 -> Command/24 (the
	 * time, code 0); bid-ask turned on is answered at once with the book (bRT/2) and pushed again
	 * with each new tick.
	 */
	private void focus(Bits.In in) {
		int sub = in.bits(8);
		int on = in.bits(8);
		int time = in.bits(32);
		List<Integer> ids = new ArrayList<>();
		for (int i = in.bits(16); i > 0; i--)
			ids.add(in.bits(32));
		send(COMMAND, 0, 24, new Bits.Out().bits(32, time).bits(8, 0));
		if (sub != 2)
			return;
		for (int id : ids) {
			Symbol s = data.byId.get(id);
			synchronized (bidAsk) {
				if (on == 0 || s == null || s.ticks.isEmpty()) {
					bidAsk.remove(id);
					continue;
				}
				bidAsk.add(id);
			}
			send(BRT, id, 2, book(s, tickIndex(s)));
		}
	}

	/** bRT/2: 0, then five bids and five asks a cent apart around the tick, each with its volume (readDouble's form). */
	private static Bits.Out book(Symbol s, int index) {
		Tick t = s.ticks.get(index);
		Bits.Out o = new Bits.Out().bits(8, 0).bits(8, 5);
		for (int level = 1; level <= 5; level++)
			o.flt(Math.max(0.01, t.price - 0.01 * level)).flt(Math.max(100, Math.round(t.volume / (level * 100.0)) * 100));
		o.bits(8, 5);
		for (int level = 1; level <= 5; level++)
			o.flt(t.price + 0.01 * level).flt(Math.max(100, Math.round(t.volume / (level * 100.0)) * 100));
		return o;
	}

	/** Section 1 of a Securities/2 quote, computed from the day's ticks up to index. */
	static Bits.Out mainQuote(Symbol s, int index) {
		Tick now = s.ticks.get(index);
		double open = s.ticks.get(0).price, high = open, low = open, volume = 0;
		for (int i = 0; i <= index; i++) {
			Tick t = s.ticks.get(i);
			high = Math.max(high, t.price);
			low = Math.min(low, t.price);
			volume += t.volume;
		}
		return mainQuote(s, now, open, high, low, volume, index + 1);
	}

	/**
	 * A Securities/2 main quote at the tick now, with the day's open, high, low, volume and deal count given:
	 * the app reads the trade's volume, then the day's running total.
	 */
	static Bits.Out mainQuote(Symbol s, Tick now, double open, double high, double low, double volume, int count) {
		double last = now.price;
		Bits.Out o = new Bits.Out().bits(8, 1).bits(8, 1);
		o.bits(16, MarketData.date16(now.date)).bits(12, now.minute).bits(1, 0).shrt(count);
		// the app's lastPrice is the reference (the previous close), its closePrice the current price
		o.price(MarketData.previousClose(s)).price(last - 0.01).price(last + 0.01).price(open).price(high).price(low)
				.price(last).price(last).price(last + 0.01);
		o.dec(now.volume).dec(volume).dec(0);
		o.bits(4, s.type);
		if (s.type == ETF)
			o.price(last); // the fund's value: the stand-in has no separate one
		o.bits(8, 0).bits(4, 0).bits(4, 0).bits(32, 0).bits(32, 0).bits(8, 0);
		return o;
	}

	/**
	 * For a test's own call: if this session is logged in and subscribed to the ticker, sends its
	 * main quote at last, dated and timed this minute in the market's clock (UTC-5), and the tick
	 * as a b-stream record (bRT/3).
	 */
	void pushQuote(String ticker, double last) {
		Symbol s = data.find(ticker);
		boolean wanted;
		synchronized (subscribed) {
			wanted = s != null && subscribed.contains(s.id);
		}
		if (loggedIn && wanted)
			sendPushed(s, last);
	}

	private void sendPushed(Symbol s, double last) {
		ZonedDateTime market = ZonedDateTime.now(java.time.ZoneOffset.ofHours(-5));
		Tick now = new Tick();
		now.date = market.toLocalDate();
		now.minute = market.getHour() * 60 + market.getMinute();
		now.price = last;
		double open = s.ticks.isEmpty() ? last : s.ticks.get(0).price, volume = 0, high = Math.max(open, last), low = Math.min(open, last);
		for (Tick t : s.ticks)
			volume += t.volume;
		// the day's range: its ticks so far and the pushed price
		for (int i = 0; !s.ticks.isEmpty() && i <= tickIndex(s); i++) {
			high = Math.max(high, s.ticks.get(i).price);
			low = Math.min(low, s.ticks.get(i).price);
		}
		send(SECURITIES, s.id, 2, mainQuote(s, now, open, high, low, volume, s.ticks.size() + 1));
		// and the same tick in the b-stream form, as the ticks advancing with the clock are sent
		send(BRT, s.id, 3, tickRecord(now, volume, s.ticks.size() + 1, new Bits.Out()));
	}

	/** Securities/2 queries: count8 x (attr8, id32). Attribute 1 is the main quote; others carry no section for these stocks. */
	private void snapshots(Bits.In in) {
		int n = in.bits(8);
		for (int i = 0; i < n; i++) {
			int attr = in.bits(8);
			int id = in.bits(32);
			Symbol s = data.byId.get(id);
			if (s == null)
				continue;
			if (attr == 1 && !s.ticks.isEmpty())
				send(SECURITIES, id, 2, mainQuote(s, tickIndex(s)));
			else
				send(SECURITIES, id, 2, new Bits.Out().bits(8, 0));
		}
	}

	/**
	 * Securities/1: id32, first and last serial (readShort form); Securities/28: id32, first16,
	 * last16, slot8. Answered with that range of the day's ticks so far as deal ticks (command
	 * 11), each record prefixed by its byte size.
	 */
	private void ticks(Bits.In in, int cmd, boolean wide) {
		int id = in.bits(32);
		int first = wide ? in.bits(16) : in.shrt();
		int last = wide ? in.bits(16) : in.shrt();
		Symbol s = data.byId.get(id);
		if (s == null || s.ticks.isEmpty())
			return;
		last = Math.min(last, tickIndex(s) + 1);
		first = Math.max(first, 1);
		int count = Math.max(0, last - first + 1);
		Bits.Out o = new Bits.Out().bits(16, count);
		if (count > 0)
			o.bits(8, 11);
		for (int serial = first; serial <= last; serial++) {
			Tick t = s.ticks.get(serial - 1);
			byte[] record = new Bits.Out().bits(1, 1).bits(12, t.minute).shrt(serial).price(t.price)
					.bits(1, 1).bits(1, 1).dec(t.volume).toBytes();
			o.bits(8, record.length);
			for (byte b : record)
				o.bits(8, b & 0xFF);
		}
		send(SECURITIES, id, cmd, o);
	}

	// ---- symbols: search, lookup, names, sectors ----

	private static void writeRecord(Bits.Out o, Symbol s) {
		o.fixed(s.market, 2).str(s.ticker).bits(8, s.type).str(s.name);
	}

	/** Securities/6: 16 zero bits, 255, page8, mode4, flag4, len8 text. */
	private void search(Bits.In in) {
		in.bits(16);
		in.bits(8);
		int page = Math.max(1, in.bits(8));
		int mode = in.bits(4);
		int flag = in.bits(4);
		String text = in.str();
		List<Symbol> hits = data.search(text);
		int from = Math.min((page - 1) * SEARCH_PAGE, hits.size());
		List<Symbol> pageHits = hits.subList(from, Math.min(from + SEARCH_PAGE, hits.size()));
		Bits.Out o = new Bits.Out().bits(4, mode).bits(4, flag).str(text).bits(8, pageHits.size());
		for (Symbol s : pageHits)
			writeRecord(o, s);
		o.bits(8, 1).bits(16, hits.size());
		send(SECURITIES, 0, 6, o);
	}

	/** Securities/7: market2, ticker -> the symbol's classification (its sector id), under its id. */
	private void lookup(Bits.In in) {
		in.fixed(2);
		Symbol s = data.find(in.str());
		if (s != null)
			send(SECURITIES, s.id, 7, new Bits.Out().bits(8, 1).bits(16, s.sectorId));
	}

	/** Securities/15: 1, n8 x sector16, n8 x type8, 255, page8, 4, 4, len8 text: the symbols that match all three. */
	private void names(Bits.In in) {
		in.bits(8);
		Set<Integer> sectors = new LinkedHashSet<>();
		for (int i = in.bits(8); i > 0; i--)
			sectors.add(in.bits(16));
		Set<Integer> types = new LinkedHashSet<>();
		for (int i = in.bits(8); i > 0; i--)
			types.add(in.bits(8));
		in.bits(8);
		in.bits(8);
		int mode = in.bits(4);
		int flag = in.bits(4);
		String text = in.str();
		List<Symbol> hits = new ArrayList<>();
		for (Symbol s : data.search(text))
			if ((sectors.isEmpty() || sectors.contains(s.sectorId)) && (types.isEmpty() || types.contains(s.type)))
				hits.add(s);
		Bits.Out o = new Bits.Out().bits(4, mode).bits(4, flag).str(text).bits(8, hits.size());
		for (Symbol s : hits) {
			writeRecord(o, s);
			o.bits(16, s.sectorId);
		}
		o.bits(8, 1).bits(16, hits.size());
		send(SECURITIES, 0, 15, o);
	}

	/** Securities/4: sector16, frequency16 -> that sector's members (action 0, add or update). */
	private void sectorPage(Bits.In in) {
		int sector = in.bits(16);
		int frequency = in.bits(16);
		List<Symbol> members = new ArrayList<>();
		for (Symbol s : data.byTicker.values())
			if (s.sectorId == sector)
				members.add(s);
		Bits.Out o = new Bits.Out().bits(16, frequency).bits(8, 0).bits(16, sector).bits(16, members.size());
		for (Symbol s : members)
			writeRecord(o, s);
		send(SECURITIES, 0, 4, o);
	}

	/** Securities/24: every symbol with its sector. */
	private void fullList() {
		Bits.Out o = new Bits.Out().bits(8, data.byTicker.size());
		for (Symbol s : data.byTicker.values()) {
			writeRecord(o, s);
			o.bits(16, s.sectorId);
		}
		send(SECURITIES, 0, 24, o);
	}

	// ---- bars ----

	/**
	 * TA/37 (TA/38 for the trend product, which first repeats the key with a date16 and 16 bits):
	 * "SYM:EXCH", period char, market8, type8; type 0: from date16, to date16; 1: count16;
	 * 2: to date16, count16.
	 */
	private void bars(Bits.In in, boolean withInfo) {
		if (withInfo) {
			in.str();
			in.bits(16);
			in.bits(16);
		}
		String key = in.str();
		char period = (char) in.bits(8);
		in.bits(8);
		int type = in.bits(8);
		Symbol s = data.find(key);
		List<Bar> all = s == null ? new ArrayList<Bar>() : MarketData.bars(s, period, s.ticks.isEmpty() ? 0 : tickIndex(s) + 1);
		if (s != null && (period == 'W' || period == 'M'))
			addTodaySoFar(s, period, all);
		List<Bar> chosen = new ArrayList<>();
		if (type == 0) {
			int from = in.bits(16), to = in.bits(16);
			for (Bar b : all) {
				int d = MarketData.date16(b.date);
				if (d >= from && d <= to)
					chosen.add(b);
			}
		} else {
			int to = type == 2 ? in.bits(16) : 0xFFFF;
			int count = in.bits(16);
			List<Bar> upTo = new ArrayList<>();
			for (Bar b : all)
				if (MarketData.date16(b.date) <= to)
					upTo.add(b);
			if (period == '1' || period == '5') {
				// the app counts minute bars in days (the dates its table holds)
				List<LocalDate> days = new ArrayList<>();
				for (Bar b : upTo)
					if (!days.contains(b.date))
						days.add(b.date);
				for (Bar b : upTo)
					if (days.indexOf(b.date) >= days.size() - count)
						chosen.add(b);
			} else
				chosen.addAll(upTo.subList(Math.max(0, upTo.size() - count), upTo.size()));
		}
		boolean intraday = period == '1' || period == '5';
		Bits.Out o = new Bits.Out();
		if (withInfo)
			o.str(key).bits(16, 0).bits(16, 0).bits(16, 0);
		o.str(key).bits(8, period).bits(16, chosen.size());
		LocalDate previous = null;
		for (Bar b : chosen) {
			if (intraday) {
				boolean newDate = !b.date.equals(previous);
				o.bits(1, newDate ? 1 : 0);
				if (newDate)
					o.bits(16, MarketData.date16(b.date));
				o.bits(12, b.minute);
				previous = b.date;
			} else {
				o.bits(16, MarketData.date16(b.date));
			}
			o.price(b.open).price(b.high).price(b.low).price(b.close).dec(b.volume);
		}
		send(TA, s == null ? 0 : s.id, withInfo ? 38 : 37, o);
	}

	// ---- broker statements ----

	private static void writeAmounts(Bits.Out o, long buyVolume, long sellVolume, long buyAmount, long sellAmount) {
		o.dec(buyVolume).dec(sellVolume).dec(buyAmount).dec(sellAmount);
	}

	/** Trading days of the app's BrokerSelection codes (ordinal + 1): ONE, FIVE, TEN, TWENTY, ZERO (today). */
	private static final int[] SELECTION_DAYS = { 1, 1, 5, 10, 20, 1 };

	/**
	 * TA/31: broker16, version16, period code8 (BrokerSelection ordinal + 1), 1, side8 (TradeSide:
	 * 0 net buys first, 1 net sells first, 2 most traded first, 3 largest net first) ->
	 * version16, broker16, count8, then per security its record and the summed buy/sell volumes
	 * and amounts over the period's last trading days.
	 */
	private void statement(Bits.In in) {
		int broker = in.bits(16);
		int version = in.bits(16);
		int periodCode = in.bits(8);
		in.bits(8);
		final int side = in.bits(8);
		int days = SELECTION_DAYS[Math.min(periodCode, SELECTION_DAYS.length - 1)];
		List<LocalDate> dates = new ArrayList<>();
		for (StatementRow r : data.statements)
			if (r.brokerId == broker && !dates.contains(r.date))
				dates.add(r.date);
		dates.sort(null);
		List<LocalDate> window = dates.subList(Math.max(0, dates.size() - days), dates.size());
		Map<String, long[]> sums = new LinkedHashMap<>();
		for (StatementRow r : data.statements) {
			if (r.brokerId != broker || !window.contains(r.date))
				continue;
			long[] t = sums.computeIfAbsent(r.ticker, k -> new long[4]);
			t[0] += r.buyVolume;
			t[1] += r.sellVolume;
			t[2] += r.buyAmount;
			t[3] += r.sellAmount;
		}
		List<Map.Entry<String, long[]>> rows = new ArrayList<>(sums.entrySet());
		Comparator<Map.Entry<String, long[]>> byNet = Comparator.comparingLong(e -> e.getValue()[0] - e.getValue()[1]);
		if (side == 0)
			rows.sort(byNet.reversed());
		else if (side == 1)
			rows.sort(byNet);
		else if (side == 2)
			rows.sort(Comparator.comparingLong((Map.Entry<String, long[]> e) -> e.getValue()[0] + e.getValue()[1]).reversed());
		else
			rows.sort(Comparator.comparingLong((Map.Entry<String, long[]> e) -> Math.abs(e.getValue()[0] - e.getValue()[1])).reversed());
		Bits.Out o = new Bits.Out().bits(16, version).bits(16, broker).bits(8, Math.min(rows.size(), 255));
		for (Map.Entry<String, long[]> e : rows) {
			writeRecord(o, data.byTicker.get(e.getKey()));
			long[] t = e.getValue();
			writeAmounts(o, t[0], t[1], t[2], t[3]);
		}
		send(TA, 0, 31, o);
	}

	/** TA/25: id32, broker16, count8 -> 16, broker16, count8, then per day date16 and its volumes and amounts. */
	private void ratios(Bits.In in) {
		Symbol s = data.byId.get(in.bits(32));
		int broker = in.bits(16);
		int max = in.bits(8);
		List<StatementRow> rows = new ArrayList<>();
		for (StatementRow r : data.statements)
			if (s != null && r.brokerId == broker && r.ticker.equals(s.ticker))
				rows.add(r);
		rows.sort(Comparator.comparing((StatementRow r) -> r.date));
		rows = rows.subList(Math.max(0, rows.size() - max), rows.size());
		Bits.Out o = new Bits.Out().bits(16, 0).bits(16, broker).bits(8, rows.size());
		for (StatementRow r : rows) {
			o.bits(16, MarketData.date16(r.date));
			writeAmounts(o, r.buyVolume, r.sellVolume, r.buyAmount, r.sellAmount);
		}
		send(TA, s == null ? 0 : s.id, 25, o);
	}

	/** TA/22: the broker list, when the app's stored list is older than the statements (date16). */
	private void brokers(Bits.In in) {
		int since = in.bits(16);
		int version = 0;
		for (StatementRow r : data.statements)
			version = Math.max(version, MarketData.date16(r.date));
		boolean send = since < version;
		Bits.Out o = new Bits.Out().bits(16, version).bits(8, send ? data.brokers.size() : 0);
		if (send)
			for (Map.Entry<Integer, String> e : data.brokers.entrySet())
				o.bits(8, 1).bits(16, e.getKey()).str(e.getValue());
		o.bits(8, 0);
		send(TA, 0, 22, o);
	}

	/** BROKER_BRANCH/39: date16 -> date16, count16 x (code, rank16, name), 0 deletions; the rank is the branch's broker id. */
	private void branches(int type, Bits.In in) {
		int since = in.bits(16);
		int version = 0;
		for (StatementRow r : data.statements)
			version = Math.max(version, MarketData.date16(r.date));
		boolean send = since < version;
		Bits.Out o = new Bits.Out().bits(16, version).bits(16, send ? data.branches.size() : 0);
		if (send)
			for (String[] b : data.branches)
				o.str(b[0]).bits(16, Integer.parseInt(b[1])).str(b[2]);
		o.bits(8, 0);
		send(type, 0, 39, o);
	}

	/**
	 * bSecurities/1: 1, attribute8, n8 x "SYM:EXCH" -> 1, attribute8, n8 x (key, len8, section).
	 * Attribute 1 is the quote (field mask 0xF: the day's date16, tick count32, previous close (the app's
	 * reference "last"), open, high, low, current price (its "close"), the trade's volume, the day's volume, open interest, bid, ask, average, ask, turnover, total
	 * volume, all readDouble's form) from the day's ticks; attribute 2 the CDP levels (cdpFields); the stand-in holds no other snapshot
	 * or judge metrics, so those get an empty section.
	 */
	private void symbolSnapshots(Bits.In in) {
		in.bits(8);
		int attr = in.bits(8);
		List<String> keys = new ArrayList<>();
		for (int i = in.bits(8); i > 0; i--) {
			String key = in.str();
			if (data.find(key) != null)
				keys.add(key);
		}
		Bits.Out o = new Bits.Out().bits(8, 1).bits(8, attr).bits(8, keys.size());
		for (String key : keys) {
			Symbol s = data.find(key);
			byte[] section = s.ticks.isEmpty() ? new byte[0]
					: attr == 1 ? quoteFields(s, tickIndex(s)) : attr == 2 && !s.daily.isEmpty() ? cdpFields(s) : new byte[0];
			o.str(key).bits(8, section.length);
			for (byte b : section)
				o.bits(8, b & 0xFF);
		}
		send(BSECURITIES, 0, 1, o);
	}

	/**
	 * Attribute 2, the trade fields (mask16 bit 0: two prices and an open interest): the CDP's near
	 * high and near low from the previous day's bar (CDP = (H + L + 2C) / 4, NH = 2 CDP - L,
	 * NL = 2 CDP - H), which the intraday chart's CDP lines show.
	 */
	private static byte[] cdpFields(Symbol s) {
		Bar d = s.daily.get(s.daily.size() - 1);
		double cdp = (d.high + d.low + 2 * d.close) / 4;
		return new Bits.Out().bits(16, 1).flt(Math.round((2 * cdp - d.low) * 100) / 100.0)
				.flt(Math.round((2 * cdp - d.high) * 100) / 100.0).flt(0).toBytes();
	}

	private static byte[] quoteFields(Symbol s, int index) {
		double open = s.ticks.get(0).price, high = open, low = open, volume = 0, turnover = 0;
		for (int i = 0; i <= index; i++) {
			Tick t = s.ticks.get(i);
			high = Math.max(high, t.price);
			low = Math.min(low, t.price);
			volume += t.volume;
			turnover += t.volume * t.price;
		}
		double last = s.ticks.get(index).price;
		// state16 is the trading day (date16), as the main quote's first field: the app resets a quote whose day changes
		Bits.Out o = new Bits.Out().bits(32, 0xF).bits(16, MarketData.date16(s.ticks.get(index).date)).bits(32, index + 1);
		o.flt(MarketData.previousClose(s)).flt(open).flt(high).flt(low).flt(last).flt(s.ticks.get(index).volume).flt(volume).flt(0);
		o.flt(last - 0.01).flt(last + 0.01);
		o.flt(volume == 0 ? last : Math.round(turnover / volume * 100) / 100.0).flt(last + 0.01);
		o.flt(Math.round(turnover)).flt(volume);
		return o.toBytes();
	}

	// ---- sectors ----

	/** Command/8: the data's sectors under one parent (id 4100), each with its member count as sort order. */
	private void sectors() {
		Map<Integer, String> sectors = new TreeMap<>();
		for (Symbol s : data.byTicker.values())
			sectors.put(s.sectorId, s.sectorName);
		Bits.Out o = new Bits.Out().bits(16, 1).bits(16, sectors.size() + 1);
		o.bits(16, 4100).bits(4, 1).bits(4, 0b0101).bits(16, 2).bits(8, 0).str("US Sectors").bits(16, 0)
				.bits(8, 1).bits(8, 9);
		int order = 1;
		for (Map.Entry<Integer, String> e : sectors.entrySet())
			o.bits(16, e.getKey()).bits(4, 1).bits(4, 0b0101).bits(16, 2).bits(8, order++).str(e.getValue()).bits(16, 4100);
		o.bits(16, 0);
		send(COMMAND, 0, 8, o);
	}

	// ---- news ----

	private static byte[] mimeText(String text) {
		return ("Content-Type: text/plain; charset=utf-8\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n" + text)
				.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	private static int newsDate(MarketData.News n) {
		return MarketData.date16(LocalDate.parse(n.time.substring(0, 10)));
	}

	private static int newsMinute(MarketData.News n) {
		return Integer.parseInt(n.time.substring(11, 13)) * 60 + Integer.parseInt(n.time.substring(14, 16));
	}

	/**
	 * News/1: count8 x sector16 -> 16, the latest news date16, then per sector its id and the
	 * number of its news items (the latest serial). A news item's sector is its symbol's.
	 */
	private void newsSequences(Bits.In in) {
		int latest = 0;
		for (MarketData.News n : data.news)
			latest = Math.max(latest, newsDate(n));
		int n = in.bits(8);
		Bits.Out o = new Bits.Out().bits(16, 0).bits(16, latest).bits(8, n);
		for (int i = 0; i < n; i++) {
			int sector = in.bits(16);
			int count = 0;
			for (MarketData.News item : data.news) {
				Symbol s = data.byTicker.get(item.ticker);
				if (s != null && s.sectorId == sector)
					count++;
			}
			o.bits(16, sector).bits(16, count);
		}
		send(NEWS, 0, 1, o);
	}

	/** News/4: id32, from date16, to date16, max8, 1 -> the symbol's news items, under its id. */
	private void symbolNews(Bits.In in) {
		Symbol s = data.byId.get(in.bits(32));
		int from = in.bits(16), to = in.bits(16), max = in.bits(8);
		if (s == null)
			return;
		List<MarketData.News> items = new ArrayList<>();
		for (MarketData.News n : data.news) {
			int d = newsDate(n);
			if (n.ticker.equals(s.ticker) && d >= from && (to == 0 || d <= to) && items.size() < max)
				items.add(n);
		}
		Bits.Out o = new Bits.Out().bits(8, items.size());
		for (MarketData.News n : items) {
			byte[] text = mimeText(n.title);
			o.bits(32, n.id).bits(16, newsDate(n)).bits(11, newsMinute(n)).bits(2, 0).bits(1, 0).bits(2, 0)
					.bits(16, s.sectorId).bits(16, s.sectorId).bits(16, text.length);
			for (byte b : text)
				o.bits(8, b & 0xFF);
		}
		o.bits(8, 0);
		send(NEWS, s.id, 4, o);
	}

	/**
	 * News/5: serial32, kind8 (0 timestamps, 1 titles), range8 (0 today: day16, sector16,
	 * count16; 1 interval: from16, to16) -> the news of that day or interval.
	 */
	private void newsQuery(Bits.In in) {
		int serial = in.bits(32);
		int kind = in.bits(8);
		int range = in.bits(8);
		int from, to, max = 255;
		Bits.Out o = new Bits.Out().bits(32, serial).bits(8, kind).bits(8, range);
		if (range == 0) {
			from = to = in.bits(16);
			in.bits(16);
			max = Math.min(255, in.bits(16));
			o.bits(16, from);
		} else {
			from = in.bits(16);
			to = in.bits(16);
			o.bits(16, from).bits(16, to);
		}
		List<MarketData.News> items = new ArrayList<>();
		for (MarketData.News n : data.news)
			if (newsDate(n) >= from && newsDate(n) <= to && items.size() < max)
				items.add(n);
		o.bits(8, items.size());
		for (MarketData.News n : items) {
			if (kind == 0) {
				o.bits(16, n.id);
				if (range != 0)
					o.bits(8, 0);
				continue;
			}
			byte[] text = mimeText(n.title);
			o.bits(32, n.id).bits(16, newsDate(n)).bits(11, 0).bits(5, 0).bits(16, text.length);
			for (byte b : text)
				o.bits(8, b & 0xFF);
		}
		send(NEWS, 0, 5, o);
	}

	// ---- alerts ----

	/**
	 * Securities/21: count16 x alert id32 -> each alert with the time of the latest tick and no
	 * triggered symbols: the stand-in keeps no alert definitions, so nothing ever fires.
	 */
	private void alerts(Bits.In in) {
		int n = in.bits(16);
		Symbol any = data.byTicker.values().iterator().next();
		int minute = any.ticks.isEmpty() ? 0 : any.ticks.get(tickIndex(any)).minute;
		Bits.Out o = new Bits.Out().bits(16, n);
		for (int i = 0; i < n; i++)
			o.bits(32, in.bits(32)).bits(1, 1).bits(12, minute).dec(0).dec(0).bits(8, 0);
		send(SECURITIES, 0, 21, o);
	}

	// ---- screens ----
	// The formula and end-of-day screens would need a whole formula engine on the server, which
	// outgrows every caller: the stand-in answers them plainly from the data, counting (or, for a
	// formula screen, listing) the symbols that have daily bars.

	/**
	 * EOD/1-3: 3, 0x80, type16, len16, type8, n8 x condition id6, len16 condition, 0 -> 5, type8,
	 * count16, status 200, count16, type8, then per requested id its count (the symbols that have
	 * daily bars), 0 and a 12-byte comment.
	 */
	private void eodScreen(Bits.In in, int cmd) {
		in.bits(16);
		in.bits(8);
		in.bits(16);
		in.bits(16);
		int type = in.bits(8);
		List<String> ids = new ArrayList<>();
		for (int i = in.bits(8); i > 0; i--)
			ids.add(in.fixed(6));
		int withBars = 0;
		for (Symbol s : data.byTicker.values())
			if (!s.daily.isEmpty())
				withBars++;
		Bits.Out o = new Bits.Out().bits(16, 5).bits(8, type).bits(16, ids.size()).bits(16, 200)
				.bits(16, ids.size()).bits(8, type).bits(8, ids.size());
		for (String id : ids)
			o.fixed(id, 6).bits(16, withBars);
		o.bits(8, 0).fixed("daily bars", 12);
		send(EOD, 0, cmd, o);
	}

	/**
	 * EqForMonth/EqForCoin: 3, 0x80, tactic16, len16, n8 x category16, flags8, factor8, 100, len16
	 * formula -> 3, 0x80, tactic16 (the request id), then len16 and the result: the factor (the
	 * callers' condition index), the hit count (0xFFFE: no data), the date16 of the data, n8 x
	 * (record, value, 0 extra values), 16 flag bits.
	 */
	private void formulaScreen(Bits.In in, int type, int cmd) {
		in.bits(16);
		in.bits(8);
		int tactic = in.bits(16);
		in.bits(16);
		for (int i = in.bits(8); i > 0; i--)
			in.bits(16);
		in.bits(8);
		int factor = in.bits(8);
		List<Symbol> hits = new ArrayList<>();
		int date = 0;
		for (Symbol s : data.byTicker.values())
			if (!s.daily.isEmpty()) {
				hits.add(s);
				date = Math.max(date, MarketData.date16(s.daily.get(s.daily.size() - 1).date));
			}
		Bits.Out rest = new Bits.Out().bits(8, factor).bits(16, hits.isEmpty() ? 0xFFFE : hits.size()).bits(16, date)
				.bits(8, hits.size());
		for (Symbol s : hits) {
			writeRecord(rest, s);
			rest.flt(MarketData.previousClose(s)).bits(8, 0);
		}
		rest.bits(16, 0);
		byte[] body = rest.toBytes();
		Bits.Out o = new Bits.Out().bits(16, 3).bits(8, 0x80).bits(16, tactic).bits(16, body.length);
		for (byte b : body)
			o.bits(8, b & 0xFF);
		send(type, 0, cmd, o);
	}

	// ---- fundamentals and broker queries (TA/40, TA/41) ----

	/** The app's FinancialStatements.BrokerUpdateType constants, in declaration (wire) order. */
	private static final String[] UPDATE_TYPES = { "COMPANY_PROFILE", "COMPANY_PROFILE_EPS", "COMPANY_PROFILE_TITLE",
			"COMPANY_PROFILE_CN", "COMPANY_PROFILE_TITLE_CN", "MAIN_PRODUCTS", "SHARE_HOLDERS", "HOLDER_INFO",
			"HOLDER_TRANSFER", "HOLDER_TRANSFER_New", "BOARD_HOLDING", "BOARD_HOLDING_CN", "BOARD_PLEDGE",
			"INVESTMENT_CN", "INSTITUTE_BROKER", "INSTITUTE_FUND", "INSTITUTE_FOREIGN", "HISTORIC_REVENUE",
			"QUARTERLY_EPS", "ANNUAL_EPS", "CAPITAL_INCREMENT_NEW", "EX_DIVIDEND_DATES_NEW", "EX_RIGHT_DATES_NEW",
			"MEETING_DATES_NEW", "TAX_CREDIT_NEW", "HISTORIC_DIVIDENDS", "DIVIDEND_CN", "DIVIDEND_SPLIT",
			"BALANCE_SHEET", "COMBINE_BALANCE_SHEET", "BALANCE_SHEET_US", "BALANCE_SHEET_CN", "INCOME_STATEMENT",
			"COMBINE_INCOME_STATEMENT", "ACC_INCOME_STATEMENT", "ACC_COMBINE_INCOME_STATEMENT", "INCOME_STATEMENT_US",
			"ACC_INCOME_STATEMENT_CN", "CASH_FLOW_STATEMENT", "COMBINE_CASH_FLOW_STATEMENT", "ACC_CASH_FLOW_STATEMENT",
			"ACC_COMBINE_CASH_FLOW_STATEMENT", "CASH_FLOW_STATEMENT_US", "ACC_CASH_FLOW_STATEMENT_CN", "KEY_RATIOS",
			"COMBINE_KEY_RATIOS", "KEY_RATIOS_US", "KEY_RATIOS_CN", "TRADE_BROKER", "TRADE_FUND", "TRADE_FOREIGN",
			"ThreeMain_Week", "ThreeMain_Month", "FUTURES_TRADE_BROKER", "FUTURES_TRADE_FUND", "FUTURES_TRADE_FOREIGN",
			"FUTURE_INTEREST", "MARGIN_TRADEING", "MARGIN_TRADE_WEEK", "MARGIN_TRADE_MONTH", "ONE_DAY_TRADES",
			"ACCUMULATED_TRADES", "BROKER_BUY_SELL" };

	private static void row(Bits.Out o, LocalDate date, double[] values, String... texts) {
		o.bits(16, MarketData.date16(date)).bits(8, values.length);
		for (double v : values)
			o.dec(v);
		o.bits(8, texts.length);
		for (String t : texts)
			o.str(t);
	}

	/** The trading days of the statements, oldest first. */
	private List<LocalDate> statementDays() {
		List<LocalDate> days = new ArrayList<>();
		for (StatementRow r : data.statements)
			if (!days.contains(r.date))
				days.add(r.date);
		days.sort(null);
		return days;
	}

	/** Sums per key of the statement rows of one security (all brokers when broker is 0) in the given days. */
	private Map<Object, long[]> sums(Symbol s, int broker, List<LocalDate> days, boolean byBroker) {
		Map<Object, long[]> sums = new LinkedHashMap<>();
		for (StatementRow r : data.statements) {
			if ((s != null && !r.ticker.equals(s.ticker)) || (broker != 0 && r.brokerId != broker) || !days.contains(r.date))
				continue;
			long[] t = sums.computeIfAbsent(byBroker ? (Object) r.brokerId : (Object) r.date, k -> new long[4]);
			t[0] += r.buyVolume;
			t[1] += r.sellVolume;
			t[2] += r.buyAmount;
			t[3] += r.sellAmount;
		}
		return sums;
	}

	private static List<LocalDate> lastDays(List<LocalDate> days, int n) {
		return days.subList(Math.max(0, days.size() - Math.max(1, n)), days.size());
	}

	/**
	 * TA/40: id32, type8, side8, days8, newest date16 held -> the same four, count16, then rows
	 * (date16, n8 values, m8 texts) newer than the held date. Investor trades come from the
	 * statements of the broker that stands for the investor (brokers.csv), broker rankings from
	 * all brokers' statements over the last days, trades by price (price, volume) from the day's
	 * ticks so far, other tables from fundamentals.csv.
	 */
	private void fundamentalTable(Bits.In in) {
		int id = in.bits(32);
		int code = in.bits(8);
		int side = in.bits(8);
		int days = in.bits(8);
		int newest = in.bits(16);
		Symbol s = data.byId.get(id);
		String type = code < UPDATE_TYPES.length ? UPDATE_TYPES[code] : "";
		Bits.Out rows = new Bits.Out();
		int count = 0;
		if (s != null) {
			String investor = type.equals("TRADE_FOREIGN") ? "foreign" : type.equals("TRADE_FUND") ? "fund"
					: type.equals("TRADE_BROKER") ? "dealer" : null;
			if (investor != null && data.investors.containsKey(investor)) {
				long holding = 0;
				for (Map.Entry<Object, long[]> e : sums(s, data.investors.get(investor), statementDays(), false).entrySet()) {
					long[] t = e.getValue();
					holding += t[0] - t[1];
					LocalDate date = (LocalDate) e.getKey();
					if (MarketData.date16(date) <= newest)
						continue;
					row(rows, date, new double[] { t[0], t[1], t[2], t[3], holding });
					count++;
				}
			} else if (type.equals("ONE_DAY_TRADES") || type.equals("ACCUMULATED_TRADES")) {
				// volume by price of the day's ticks so far: the ticks are of one day, today
				// (ONE_DAY_TRADES days 0), which an accumulated window of days also holds
				if (!s.ticks.isEmpty() && (type.equals("ACCUMULATED_TRADES") || days == 0)) {
					TreeMap<Double, Double> byPrice = new TreeMap<>();
					for (int i = 0; i <= tickIndex(s); i++)
						byPrice.merge(s.ticks.get(i).price, s.ticks.get(i).volume, Double::sum);
					for (Map.Entry<Double, Double> e : byPrice.entrySet()) {
						row(rows, s.ticks.get(0).date, new double[] { e.getKey(), e.getValue() });
						count++;
					}
				}
			} else if (type.equals("BROKER_BUY_SELL")) {
				List<LocalDate> window = lastDays(statementDays(), days);
				List<Map.Entry<Object, long[]>> lines = new ArrayList<>(sums(s, 0, window, true).entrySet());
				Comparator<Map.Entry<Object, long[]>> byNet = Comparator.comparingLong(e -> e.getValue()[0] - e.getValue()[1]);
				lines.sort(side == 1 ? byNet : byNet.reversed());
				for (Map.Entry<Object, long[]> e : lines) {
					long[] t = e.getValue();
					int broker = (Integer) e.getKey();
					row(rows, window.get(window.size() - 1), new double[] { t[0], t[1], t[2], t[3], broker },
							data.brokers.get(broker));
					count++;
				}
			} else {
				for (MarketData.FundamentalRow f : data.fundamentals)
					if (f.ticker.equals(s.ticker) && f.type.equals(type) && MarketData.date16(f.date) > newest) {
						row(rows, f.date, f.values, f.texts);
						count++;
					}
			}
		}
		Bits.Out o = new Bits.Out().bits(32, id).bits(8, code).bits(8, side).bits(8, days).bits(16, count);
		for (byte b : rows.toBytes())
			o.bits(8, b & 0xFF);
		send(TA, id, 40, o);
	}

	/** The branches of a broker share its trades evenly. */
	private int branchShare(int broker) {
		int n = 0;
		for (String[] b : data.branches)
			if (Integer.parseInt(b[1]) == broker)
				n++;
		return Math.max(1, n);
	}

	private String[] branch(String code) {
		for (String[] b : data.branches)
			if (b[0].equals(code))
				return b;
		return null;
	}

	/**
	 * TA/41: kind8 (1 branch sort, 2 branch trade, 3 branch daily, 4 main-force summary, 5 daily
	 * summary, 6 overview), id32, branch code, side8, days8, start16, end16, sequence16 -> kind8,
	 * count16, total volume, first16 and last16 of the days taken, then rows (date16, buy volume, sell volume, buy amount, sell amount,
	 * price, share of the day's volume; texts: code and name, the security for kind 1, else the
	 * branch). A branch's trades are its broker's statements shared evenly among its branches.
	 */
	private void brokerQuery(Bits.In in) {
		int kind = in.bits(8);
		Symbol s = data.byId.get(in.bits(32));
		String[] branch = branch(in.str());
		int side = in.bits(8);
		int days = in.bits(8);
		int start = in.bits(16), end = in.bits(16);
		in.bits(16);
		List<LocalDate> window = new ArrayList<>();
		for (LocalDate d : statementDays()) {
			int d16 = MarketData.date16(d);
			if (d16 >= start && (end == 0 || d16 <= end))
				window.add(d);
		}
		if (start == 0 && end == 0)
			window = lastDays(window, days);
		List<Object[]> lines = new ArrayList<>(); // date, values, code, name
		if (kind == 1) { // the stocks of a branch: none of a branch the server doesn't hold
			int broker = branch == null ? 0 : Integer.parseInt(branch[1]);
			for (Symbol x : branch == null ? new ArrayList<Symbol>() : data.byTicker.values())
				for (long[] t : sums(x, broker, window, true).values())
					lines.add(line(window, t, branchShare(broker), x, x.ticker + ":" + x.market, x.name));
		} else if ((kind == 3 || kind == 5) && s != null) {
			int broker = kind == 3 && branch != null ? Integer.parseInt(branch[1]) : 0;
			for (Map.Entry<Object, long[]> e : sums(s, broker, window, false).entrySet())
				lines.add(line(java.util.Collections.singletonList((LocalDate) e.getKey()), e.getValue(),
						broker == 0 ? 1 : branchShare(broker), s, branch == null ? "" : branch[0], branch == null ? s.name : branch[2]));
		} else {
			for (String[] b : data.branches) {
				int broker = Integer.parseInt(b[1]);
				for (long[] t : sums(s, broker, window, true).values())
					lines.add(line(window, t, branchShare(broker), s, b[0], b[2]));
			}
		}
		if (side == 0 || side == 1) {
			Comparator<Object[]> byNet = Comparator.comparingDouble(l -> ((double[]) l[1])[0] - ((double[]) l[1])[1]);
			lines.sort(side == 0 ? byNet.reversed() : byNet);
		}
		double total = 0;
		Bits.Out rows = new Bits.Out();
		for (Object[] l : lines) {
			double[] v = (double[]) l[1];
			total += v[0] + v[1];
			row(rows, (LocalDate) l[0], v, (String) l[2], (String) l[3]);
		}
		Bits.Out o = new Bits.Out().bits(8, kind).bits(16, lines.size()).dec(total)
				.bits(16, window.isEmpty() ? 0 : MarketData.date16(window.get(0)))
				.bits(16, window.isEmpty() ? 0 : MarketData.date16(window.get(window.size() - 1)));
		for (byte b : rows.toBytes())
			o.bits(8, b & 0xFF);
		send(TA, 0, 41, o);
	}

	private static Object[] line(List<LocalDate> days, long[] t, int share, Symbol s, String code, String name) {
		double bv = t[0] / share, sv = t[1] / share, ba = t[2] / share, sa = t[3] / share;
		double price = bv + sv == 0 ? 0 : Math.round((ba + sa) / (bv + sv) * 100) / 100.0;
		double dayVolume = 0;
		if (s != null)
			for (Bar b : s.daily)
				if (days.contains(b.date))
					dayVolume += b.volume;
		double ratio = dayVolume == 0 ? 0 : Math.round((bv + sv) / dayVolume * 10000) / 100.0;
		return new Object[] { days.isEmpty() ? LocalDate.now() : days.get(days.size() - 1), new double[] { bv, sv, ba, sa, price, ratio }, code, name };
	}
}

