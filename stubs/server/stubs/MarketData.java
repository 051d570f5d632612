// Part of the stand-in trading server (stubs/): the made-up market of stubs/data (symbols, daily
// bars, one day of ticks, broker statements, news, the account) and what is computed from it.
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

final class MarketData {

	/** Quote ids start here: the app drops a subscription whose id is below 0xFFFF. */
	static final int FIRST_ID = 0x10000;

	static final class Symbol {
		int id;
		String ticker;
		String market;
		String exchange;
		int type;
		String name;
		int sectorId;
		String sectorName;
		final List<Bar> daily = new ArrayList<>();
		final List<Tick> ticks = new ArrayList<>();
	}

	static final class Bar {
		LocalDate date;
		int minute = -1; // minute of the day for intraday bars
		double open, high, low, close, volume;
	}

	static final class Tick {
		LocalDate date;
		int minute;
		double price, volume;
	}

	static final class StatementRow {
		int brokerId;
		String ticker;
		LocalDate date;
		long buyVolume, sellVolume, buyAmount, sellAmount;
	}

	/** A row of a fundamentals table: its date, values and texts, in the app's order for that table. */
	static final class FundamentalRow {
		String ticker;
		String type;
		LocalDate date;
		double[] values;
		String[] texts;
	}

	static final class News {
		int id;
		String time;
		String ticker;
		String title;
		String body;
	}

	final File dir;
	final Map<String, Symbol> byTicker = new LinkedHashMap<>();
	final Map<Integer, Symbol> byId = new LinkedHashMap<>();
	final Map<Integer, String> brokers = new LinkedHashMap<>();
	/** Investor group (foreign, fund, dealer) -> the broker whose rows stand for it. */
	final Map<String, Integer> investors = new LinkedHashMap<>();
	final List<String[]> branches = new ArrayList<>();
	final List<StatementRow> statements = new ArrayList<>();
	final List<News> news = new ArrayList<>();
	final List<FundamentalRow> fundamentals = new ArrayList<>();
	final String account;
	final String password;
	final String quota;
	final String portfolioLimit;
	volatile String passwordHashHex;

	MarketData(File dir) throws IOException {
		this.dir = dir;
		for (String[] r : rows("symbols.csv", ",")) {
			Symbol s = new Symbol();
			s.id = FIRST_ID + byId.size();
			s.ticker = r[0];
			s.market = r[1];
			s.exchange = r[2];
			s.type = Integer.parseInt(r[3]);
			s.name = r[4];
			s.sectorId = Integer.parseInt(r[5]);
			s.sectorName = r[6];
			byTicker.put(s.ticker, s);
			byId.put(s.id, s);
		}
		for (String[] r : rows("bars.csv", ",")) {
			Bar b = new Bar();
			b.date = LocalDate.parse(r[1]);
			b.open = Double.parseDouble(r[2]);
			b.high = Double.parseDouble(r[3]);
			b.low = Double.parseDouble(r[4]);
			b.close = Double.parseDouble(r[5]);
			b.volume = Double.parseDouble(r[6]);
			byTicker.get(r[0]).daily.add(b);
		}
		for (String[] r : rows("ticks.csv", ",")) {
			Tick t = new Tick();
			t.date = LocalDate.parse(r[1]);
			t.minute = Integer.parseInt(r[2].substring(0, 2)) * 60 + Integer.parseInt(r[2].substring(2));
			t.price = Double.parseDouble(r[3]);
			t.volume = Double.parseDouble(r[4]);
			byTicker.get(r[0]).ticks.add(t);
		}
		for (String[] r : rows("brokers.csv", ",")) {
			brokers.put(Integer.parseInt(r[0]), r[1]);
			investors.put(r[2], Integer.parseInt(r[0]));
		}
		branches.addAll(rows("branches.csv", ","));
		for (String[] r : rows("statements.csv", ",")) {
			StatementRow s = new StatementRow();
			s.brokerId = Integer.parseInt(r[0]);
			s.ticker = r[1];
			s.date = LocalDate.parse(r[2]);
			s.buyVolume = Long.parseLong(r[3]);
			s.sellVolume = Long.parseLong(r[4]);
			s.buyAmount = Long.parseLong(r[5]);
			s.sellAmount = Long.parseLong(r[6]);
			statements.add(s);
		}
		for (String[] r : rows("news.csv", "\\|")) {
			News n = new News();
			n.id = news.size() + 1;
			n.time = r[0];
			n.ticker = r[1];
			n.title = r[2];
			n.body = r[3];
			news.add(n);
		}
		for (String[] r : rows("fundamentals.csv", "\\|")) {
			FundamentalRow f = new FundamentalRow();
			f.ticker = r[0];
			f.type = r[1];
			f.date = LocalDate.parse(r[2]);
			String[] v = r[3].isEmpty() ? new String[0] : r[3].split(";");
			f.values = new double[v.length];
			for (int i = 0; i < v.length; i++)
				f.values[i] = Double.parseDouble(v[i]);
			f.texts = r.length < 5 || r[4].isEmpty() ? new String[0] : r[4].split(";");
			fundamentals.add(f);
		}
		shiftToToday();
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(dir, "account.properties"))) {
			p.load(in);
		}
		account = p.getProperty("account");
		password = p.getProperty("password");
		quota = p.getProperty("quota", "0");
		portfolioLimit = p.getProperty("portfolio", "0");
		passwordHashHex = sha256Hex(password);
	}

	/**
	 * Moves every date of the data by one number of weekdays, so that the day of the ticks
	 * becomes the latest weekday up to today in New York: the quotes are today's, and the bars,
	 * news and statements keep their distance in trading days to them.
	 */
	private void shiftToToday() {
		LocalDate tickDay = null;
		for (Symbol s : byTicker.values())
			if (!s.ticks.isEmpty())
				tickDay = s.ticks.get(0).date;
		if (tickDay == null)
			return;
		LocalDate target = LocalDate.now(ZoneId.of("America/New_York"));
		while (target.getDayOfWeek() == DayOfWeek.SATURDAY || target.getDayOfWeek() == DayOfWeek.SUNDAY)
			target = target.minusDays(1);
		long shift = weekdayIndex(target) - weekdayIndex(tickDay);
		for (Symbol s : byTicker.values()) {
			for (Bar b : s.daily)
				b.date = plusWeekdays(b.date, shift);
			for (Tick t : s.ticks)
				t.date = plusWeekdays(t.date, shift);
		}
		for (StatementRow r : statements)
			r.date = plusWeekdays(r.date, shift);
		for (News n : news)
			n.time = plusWeekdays(LocalDate.parse(n.time.substring(0, 10)), shift) + n.time.substring(10);
	}

	/** Counts weekdays: Monday to Friday of one week are 5 consecutive numbers. */
	private static long weekdayIndex(LocalDate weekday) {
		long days = weekday.toEpochDay() + 3; // 1970-01-01 was a Thursday
		return Math.floorDiv(days, 7) * 5 + Math.min(Math.floorMod(days, 7), 4);
	}

	private static LocalDate plusWeekdays(LocalDate weekday, long shift) {
		long index = weekdayIndex(weekday) + shift;
		return LocalDate.ofEpochDay(Math.floorDiv(index, 5) * 7 + Math.floorMod(index, 5) - 3);
	}

	private List<String[]> rows(String file, String separator) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			out.add(line.split(separator, -1));
		}
		return out;
	}

	static String sha256Hex(String s) {
		try {
			byte[] h = java.security.MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : h)
				sb.append(String.format("%02X", b & 0xFF));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "TICKER:US", "US:TICKER" or a bare ticker. */
	Symbol find(String key) {
		if (key == null)
			return null;
		for (String part : key.split(":")) {
			Symbol s = byTicker.get(part.trim().toUpperCase(Locale.US));
			if (s != null)
				return s;
		}
		return null;
	}

	/** Symbols whose ticker starts with the text or whose name contains it, tickers first. */
	List<Symbol> search(String text) {
		String q = text.trim().toUpperCase(Locale.US);
		List<Symbol> first = new ArrayList<>();
		List<Symbol> then = new ArrayList<>();
		for (Symbol s : byTicker.values()) {
			if (q.isEmpty() || s.ticker.startsWith(q))
				first.add(s);
			else if (s.name.toUpperCase(Locale.US).contains(q))
				then.add(s);
		}
		first.addAll(then);
		return first;
	}

	/** The day before the tick day: the last daily close. */
	static double previousClose(Symbol s) {
		return s.daily.isEmpty() ? 0 : s.daily.get(s.daily.size() - 1).close;
	}

	/** Bars of a period code: D, W and M from the daily bars, 1 and 5 from the day's first ticks (those so far). */
	static List<Bar> bars(Symbol s, char period, int ticks) {
		switch (period) {
		case 'D':
			return s.daily;
		case 'W':
		case 'M': {
			Map<String, Bar> groups = new LinkedHashMap<>();
			for (Bar d : s.daily) {
				String key = period == 'W'
						? d.date.get(IsoFields.WEEK_BASED_YEAR) + "-" + d.date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
						: d.date.getYear() + "-" + d.date.getMonthValue();
				Bar g = groups.get(key);
				if (g == null) {
					g = new Bar();
					g.open = d.open;
					g.high = d.high;
					g.low = d.low;
					groups.put(key, g);
				}
				g.date = d.date;
				g.high = Math.max(g.high, d.high);
				g.low = Math.min(g.low, d.low);
				g.close = d.close;
				g.volume += d.volume;
			}
			return new ArrayList<>(groups.values());
		}
		case '1':
		case '5': {
			int width = period == '1' ? 1 : 5;
			Map<Integer, Bar> groups = new LinkedHashMap<>();
			for (Tick t : s.ticks.subList(0, ticks)) {
				int slot = t.minute - t.minute % width;
				Bar g = groups.get(slot);
				if (g == null) {
					g = new Bar();
					g.date = t.date;
					g.minute = slot;
					g.open = g.high = g.low = t.price;
					groups.put(slot, g);
				}
				g.high = Math.max(g.high, t.price);
				g.low = Math.min(g.low, t.price);
				g.close = t.price;
				g.volume += t.volume;
			}
			return new ArrayList<>(groups.values());
		}
		default:
			return Collections.emptyList();
		}
	}

	static int date16(LocalDate d) {
		return Bits.date16(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
	}

	static LocalDate fromDate16(int v) {
		int day = v & 31, month = (v >> 5) & 15, year = (v >> 9) + 1960;
		if (month < 1 || month > 12 || day < 1)
			return LocalDate.of(year, 1, 1);
		return LocalDate.of(year, month, Math.min(day, LocalDate.of(year, month, 1).lengthOfMonth()));
	}
}
