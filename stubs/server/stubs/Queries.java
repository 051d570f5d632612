// Part of the stand-in trading server (stubs/): the HTTP query endpoints under the query address,
// query/tadata (indicator values of a security) and query/track (performance since a date),
// computed from the made-up daily bars.
package stubs;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.MarketData.Bar;
import stubs.MarketData.Symbol;

final class Queries {
	private Queries() {
	}

	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private static List<String> all(String xml, String tag) {
		List<String> out = new ArrayList<>();
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		while (m.find())
			out.add(m.group(1).trim());
		return out;
	}

	private static String fmt(double v) {
		return String.format(Locale.US, "%.4f", v);
	}

	/**
	 * The ta_names MAXn(D1HIGH), MINn(D1LOW), D1KD_Kn and D1KD_Dn over the daily bars; other
	 * names are left out of the answer.
	 */
	static StandInServer.Response taData(MarketData data, String xml) {
		List<String> idents = all(xml, "ident_code");
		List<String> symbols = all(xml, "symbol");
		Symbol s = symbols.isEmpty() ? null : data.find(symbols.get(0));
		if (s == null)
			return new StandInServer.Response(200, "text/xml", XML + "<ta_data_get_down><code>404</code><message>unknown security</message></ta_data_get_down>");
		StringBuilder sb = new StringBuilder(XML + "<ta_data_get_down><code>200</code><message>success</message><ta_data_results><ta_data_result>");
		sb.append("<security><ident_code>").append(idents.isEmpty() ? s.market : idents.get(0)).append("</ident_code><symbol>")
				.append(symbols.get(0)).append("</symbol><type_id>1</type_id></security><tas>");
		for (String name : all(xml, "ta_name")) {
			Double v = indicator(s.daily, name);
			if (v != null)
				sb.append("<ta><ta_name>").append(name).append("</ta_name><data>").append(fmt(v)).append("</data></ta>");
		}
		sb.append("</tas></ta_data_result></ta_data_results></ta_data_get_down>");
		return new StandInServer.Response(200, "text/xml", sb.toString());
	}

	static Double indicator(List<Bar> bars, String name) {
		if (bars.isEmpty())
			return null;
		Matcher m = Pattern.compile("(MAX|MIN)(\\d+)\\(D1(HIGH|LOW)\\)").matcher(name);
		if (m.matches()) {
			int n = Integer.parseInt(m.group(2));
			double v = m.group(1).equals("MAX") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
			for (Bar b : bars.subList(Math.max(0, bars.size() - n), bars.size())) {
				double x = m.group(3).equals("HIGH") ? b.high : b.low;
				v = m.group(1).equals("MAX") ? Math.max(v, x) : Math.min(v, x);
			}
			return v;
		}
		m = Pattern.compile("D1KD_([KD])(\\d+)").matcher(name);
		if (m.matches()) {
			int n = Integer.parseInt(m.group(2));
			double k = 50, d = 50;
			for (int i = 0; i < bars.size(); i++) {
				double hi = Double.NEGATIVE_INFINITY, lo = Double.POSITIVE_INFINITY;
				for (Bar b : bars.subList(Math.max(0, i - n + 1), i + 1)) {
					hi = Math.max(hi, b.high);
					lo = Math.min(lo, b.low);
				}
				double rsv = hi == lo ? 50 : (bars.get(i).close - lo) / (hi - lo) * 100;
				k = k * 2 / 3 + rsv / 3;
				d = d * 2 / 3 + k / 3;
			}
			return m.group(1).equals("K") ? k : d;
		}
		return null;
	}

	private static LocalDate parseDate(String s) {
		String digits = s.replaceAll("[^0-9]", "");
		if (digits.length() < 8)
			return null;
		return LocalDate.parse(digits.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** Per track_stock: the close on its date, the high and low since, and the latest close. */
	static StandInServer.Response track(MarketData data, String xml) {
		StringBuilder sb = new StringBuilder(XML + "<performance_tracking_down><code>200</code><message>success</message><results>");
		for (String stock : all(xml, "track_stock")) {
			List<String> symbols = all(stock, "symbol");
			List<String> idents = all(stock, "ident_code");
			List<String> dates = all(stock, "date");
			Symbol s = symbols.isEmpty() ? null : data.find(symbols.get(0));
			LocalDate from = dates.isEmpty() ? null : parseDate(dates.get(0));
			if (s == null || from == null || s.daily.isEmpty())
				continue;
			Bar start = null;
			double high = Double.NEGATIVE_INFINITY, low = Double.POSITIVE_INFINITY;
			for (Bar b : s.daily) {
				if (!b.date.isAfter(from))
					start = b;
				else {
					high = Math.max(high, b.high);
					low = Math.min(low, b.low);
				}
			}
			if (start == null)
				start = s.daily.get(0);
			double current = s.daily.get(s.daily.size() - 1).close;
			if (high == Double.NEGATIVE_INFINITY) {
				high = start.high;
				low = start.low;
			}
			sb.append("<result><ident_code>").append(idents.isEmpty() ? s.market : idents.get(0))
					.append("</ident_code><symbol>").append(symbols.get(0)).append("</symbol><type_id>1</type_id><track_date>")
					.append(dates.get(0)).append("</track_date><start_close>").append(fmt(start.close))
					.append("</start_close><high>").append(fmt(high)).append("</high><low>").append(fmt(low))
					.append("</low><current>").append(fmt(current)).append("</current></result>");
		}
		sb.append("</results></performance_tracking_down>");
		return new StandInServer.Response(200, "text/xml", sb.toString());
	}
}
