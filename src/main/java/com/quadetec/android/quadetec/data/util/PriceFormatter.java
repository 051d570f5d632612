package com.quadetec.android.quadetec.data.util;

import android.graphics.Paint;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;

import java.util.Locale;

/**
 * Texts of prices, amounts, ratios and packed dates for the screens. A packed date is
 * ((year - 1960) << 9) | (month << 5) | day with a 1-based month, as SystemUtils.packDate makes
 * it. A value that is NaN or infinite shows as "----", which the tables test for.
 */
public class PriceFormatter {
	public static final String NONE = "----";

	/** The date texts; ROC years count from 1912 (year - 1911). */
	public enum DateFormat {
		Year, YYYY, YY, ROC_Y, Q, YYYY_Q, YY_Q, ROC_Y_Q, M_D, Y_M_D, Y_M_D3, YYYY_MM, YYYY_MM_DD, YY_MM_DD, YYYY_MM_DD2
	}

	/** The texts of a report period: its quarter and year. */
	public enum PeriodFormat {
		YYYY_Q, Q_YYYY, Q
	}

	/** One part of a report period: the ROC year or the quarter number. */
	public enum PeriodPart {
		ROC_Y, Q
	}

	/** The parts of a report period a title shows. */
	public enum DateField {
		ROC_Y, Q
	}

	/** Column titles of quarters. */
	public enum QuarterFormat {
		Q, YYYY_Q, Q_YYYY
	}

	private static boolean invalid(double v) {
		return Double.isNaN(v) || Double.isInfinite(v);
	}

	/** Dates from 2024 on set bit 15, so a date held in a short arrives sign-extended: mask it. */
	private static int year(int packed) {
		return ((packed & 0xFFFF) >> 9) + 1960;
	}

	private static int month(int packed) {
		return (packed >> 5) & 0xF;
	}

	private static int day(int packed) {
		return packed & 0x1F;
	}

	private static int quarter(int packed) {
		return Math.max(1, (month(packed) + 2) / 3);
	}

	public static String formatDate(int packed, DateFormat format) {
		int y = year(packed), m = month(packed), d = day(packed), q = quarter(packed);
		switch (format) {
		case Year:
		case YYYY:
			return String.valueOf(y);
		case YY:
			return String.format(Locale.US, "%02d", y % 100);
		case ROC_Y:
			return String.valueOf(y - 1911);
		case Q:
			return "Q" + q;
		case YYYY_Q:
			return y + "Q" + q;
		case YY_Q:
			return String.format(Locale.US, "%02dQ%d", y % 100, q);
		case ROC_Y_Q:
			return (y - 1911) + "Q" + q;
		case M_D:
			return String.format(Locale.US, "%02d/%02d", m, d);
		case Y_M_D3:
		case YY_MM_DD:
			return String.format(Locale.US, "%02d/%02d/%02d", y % 100, m, d);
		case YYYY_MM:
			return String.format(Locale.US, "%d/%02d", y, m);
		case YYYY_MM_DD2:
			return String.format(Locale.US, "%d-%02d-%02d", y, m, d);
		case Y_M_D:
		case YYYY_MM_DD:
		default:
			return String.format(Locale.US, "%d/%02d/%02d", y, m, d);
		}
	}

	/** A packed date that arrived as a number value. */
	public static String formatDate(float packed, DateFormat format) {
		return formatDate((int) packed, format);
	}

	public static String formatDate(int packed) {
		return formatDate(packed, DateFormat.YYYY_MM_DD);
	}

	public static String format(int packed, DateFormat format) {
		return formatDate(packed, format);
	}

	public static String format(int packed) {
		return formatDate(packed, DateFormat.YYYY_MM_DD);
	}

	public static String formatPackedDate(int packed) {
		return formatDate(packed, DateFormat.YYYY_MM_DD);
	}

	public static String formatDateShort(int packed) {
		return formatDate(packed, DateFormat.M_D);
	}

	public static String formatCompactDate(int packed) {
		return formatDate(packed, DateFormat.Y_M_D3);
	}

	public static String formatDatePart(int packed, DateFormat format) {
		return formatDate(packed, format);
	}

	/** The part of a period code (a packed date of the period's end) in the date format. */
	public static String getPart(int periodCode, DateFormat format) {
		return formatDate(periodCode, format);
	}

	public static String formatPeriodPart(int periodCode, PeriodPart part) {
		return part == PeriodPart.Q ? "Q" + quarter(periodCode) : String.valueOf(year(periodCode) - 1911);
	}

	/**
	 * A report period, counted from the first period start: Q gives "Qn", YYYY_Q "yyyy/Qn" and
	 * Q_YYYY "Qn/yyyy" (the report page splits its period labels at the slash).
	 */
	public static String formatPeriod(int packed, int start, PeriodFormat format) {
		int y = year(packed), q = quarter(packed);
		switch (format) {
		case Q:
			return "Q" + q;
		case Q_YYYY:
			return "Q" + q + "/" + y;
		case YYYY_Q:
		default:
			return y + "/Q" + q;
		}
	}

	public static String formatTitleDateAbbrev(int packed, DateFormat format) {
		return formatDate(packed, format);
	}

	/** A quarter column title; index counts the columns back from the newest. */
	public static String formatTitleDateAbbrev(int packed, int index, QuarterFormat format) {
		int y = year(packed), q = quarter(packed);
		switch (format) {
		case Q:
			return "Q" + q;
		case Q_YYYY:
			return "Q" + q + " " + y;
		case YYYY_Q:
		default:
			return y + "Q" + q;
		}
	}

	/** Rounds to two decimals; NaN stays NaN. */
	public static float roundValue(float v) {
		return invalid(v) ? v : Math.round(v * 100.0) / 100.0f;
	}

	public static float round(float v) {
		return roundValue(v);
	}

	public static float scale(float v) {
		return roundValue(v);
	}

	public static float toDisplayValue(float v) {
		return roundValue(v);
	}

	public static float toRawValue(float v) {
		return roundValue(v);
	}

	public static float roundAmount(float v) {
		return roundValue(v);
	}

	/** A number with two decimals, "+" in front of a positive one when signed, "%" after when percent. */
	public static String format(double v, boolean signed, boolean percent) {
		if (invalid(v))
			return NONE;
		String text = String.format(Locale.US, "%.2f", v);
		if (signed && v > 0)
			text = "+" + text;
		return percent ? text + "%" : text;
	}

	public static String format(double v, boolean signed) {
		return format(v, signed, false);
	}

	/** a as a percentage of b. */
	public static String format(double a, double b, boolean signed, boolean percent) {
		return formatQuotient(a, b, signed, percent);
	}

	public static String formatQuotient(double a, double b, boolean signed, boolean percent) {
		return format(a / b * 100.0, signed, percent);
	}

	public static String formatRatio(double a, double b, boolean signed, boolean percent) {
		return formatQuotient(a, b, signed, percent);
	}

	public static String formatRatio(double v) {
		return format(v, false, false);
	}

	public static String formatRelative(double a, double b, boolean signed, boolean percent) {
		return formatQuotient(a - b, b, signed, percent);
	}

	public static String formatChange(double difference, double base, boolean signed, boolean percent) {
		return formatQuotient(difference, base, signed, percent);
	}

	public static String formatChangePercent(double difference, double base, boolean signed, boolean percent) {
		return formatQuotient(difference, base, signed, percent);
	}

	public static String formatPercent(double v, boolean signed, boolean percent) {
		return format(v, signed, percent);
	}

	/** The average price: amount over volume. */
	public static String formatPercent(CommodityRepository stock, double v) {
		return formatPrice(stock, v);
	}

	public static String formatAmount(double v) {
		return format(v, false, false);
	}

	public static String formatAmount(double v, boolean signed) {
		return format(v, signed, false);
	}

	public static String formatAmount(CommodityRepository stock, double v, boolean signed) {
		return format(v, signed, false);
	}

	public static String formatAmount(CommodityRepository stock, double v) {
		return format(v, false, false);
	}

	public static String formatNetAmount(CommodityRepository stock, double v, boolean signed) {
		return format(v, signed, false);
	}

	public static String formatValue(double v) {
		return format(v, false, false);
	}

	public static String formatValue(PortfolioEntry stock, double v) {
		return format(v, false, false);
	}

	/** Whole shares (the watchlist's volume column). */
	public static String formatValue(CommodityRepository stock, double v) {
		return formatVolume(stock, v);
	}

	public static String formatNumber(double v) {
		return format(v, false, false);
	}

	/** Whole units with at most that many digits, as formatInUnits (the chart and broker callers pass a width). */
	public static String formatNumber(double v, int digits) {
		return formatInUnits(v, digits);
	}

	public static String formatNumber(double v, boolean signed, boolean percent) {
		return format(v, signed, percent);
	}

	public static String formatDecimal(double v, int decimals) {
		return invalid(v) ? NONE : String.format(Locale.US, "%." + decimals + "f", v);
	}

	/** Whole units with at most that many digits; more digits are shown in thousands ("K"). */
	public static String formatInUnits(double v, int digits) {
		if (invalid(v))
			return NONE;
		String whole = String.format(Locale.US, "%.0f", v);
		return whole.replace("-", "").length() <= digits ? whole : String.format(Locale.US, "%.0fK", v / 1000.0);
	}

	public static String formatScaled(double v, int digits) {
		return formatInUnits(v, digits);
	}

	/** A title text as shown. */
	public static String format(String title) {
		return title;
	}

	public static String formatDividend(double v) {
		return format(v, false, false);
	}

	/** Millions with one decimal and a thousands separator. */
	public static String formatLargeNumber(double v) {
		return invalid(v) ? NONE : String.format(Locale.US, "%,.1f", v);
	}

	public static String formatPrice(double price) {
		return format(price, false, false);
	}

	public static String formatPrice(String symbol, double price) {
		return format(price, false, false);
	}

	public static String formatPrice(CommodityRepository stock, double price) {
		return format(price, false, false);
	}

	public static String formatPrice(PortfolioEntry stock, double price) {
		return format(price, false, false);
	}

	/** Whole shares with a thousands separator. */
	public static String formatVolume(CommodityRepository stock, double volume) {
		return invalid(volume) ? NONE : String.format(Locale.US, "%,.0f", volume);
	}

	public static String formatVolume(PortfolioEntry stock, double volume) {
		return formatVolume((CommodityRepository) null, volume);
	}

	public static String formatSignedVolume(CommodityRepository stock, double volume, boolean signed) {
		String text = formatVolume(stock, volume);
		return signed && volume > 0 ? "+" + text : text;
	}

	public static String formatNetVolume(CommodityRepository stock, double volume, boolean signed) {
		return formatSignedVolume(stock, volume, signed);
	}

	/** A net volume: whole shares, "+" in front of a positive one when signed. */
	public static String formatChange(CommodityRepository stock, double change, boolean signed) {
		return formatSignedVolume(stock, change, signed);
	}

	/** A price change with two decimals, "+" in front of a rise. */
	public static String formatPriceChange(CommodityRepository stock, double change) {
		return formatChange(stock, change);
	}

	public static String formatDifference(CommodityRepository stock, double difference) {
		return formatChange(stock, difference);
	}

	/** The stock's name when the code is its own, else the code. */
	public static String formatName(CommodityRepository stock, String code) {
		return stock != null && stock.getCode() != null && stock.getCode().equals(code) && stock.getName() != null ? stock.getName() : code;
	}

	/** The day of a row of one broker's or branch's trading (its sequence, a packed date). */
	public static String formatBrokerName(int sequence) {
		return formatDate(sequence, DateFormat.YYYY_MM_DD);
	}

	public static String formatBranchName(int sequence) {
		return formatBrokerName(sequence);
	}

	/** A quote status code: 0 normal, other codes show their number. */
	public static String formatStatus(int status) {
		return status == 0 ? "" : String.valueOf(status);
	}

	/** The text cut so that it fits the width at the text size, with "..." where it was cut. */
	public static String fitText(String text, float width, float textSize) {
		if (text == null)
			return "";
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		if (paint.measureText(text) <= width)
			return text;
		int count = paint.breakText(text, true, Math.max(0, width - paint.measureText("...")), null);
		return text.substring(0, Math.max(0, count)) + "...";
	}

	/** Other parts' names for the texts above. */
	public static String formatDateKey(short packed) {
		return formatDate(packed, DateFormat.YYYY_MM_DD);
	}

	public static String formatDateString(int packed) {
		return formatDate(packed, DateFormat.YYYY_MM_DD);
	}

	/** A minute of the day as "HH:mm". */
	public static String formatTime(int minute) {
		return String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60);
	}

	public static String formatPriceFlag(float price, boolean index) {
		return format(price, false, false);
	}

	public static String formatHkPrice(float price, boolean index) {
		return invalid(price) ? NONE : String.format(Locale.US, Math.abs(price) < 0.25 ? "%.3f" : "%.2f", price);
	}

	public static String formatPriceHk(float price, boolean index) {
		return formatHkPrice(price, index);
	}

	public static String formatChangeHk(float change, boolean index) {
		return invalid(change) ? NONE : (change > 0 ? "+" : "") + formatHkPrice(change, index);
	}

	public static String formatChangeForMarket(String symbol, float change) {
		return format(change, true, false);
	}

	public static String formatChangeRatio(float difference, float base, boolean signed, boolean percent) {
		return formatQuotient(difference, base, signed, percent);
	}

	public static String formatPriceDigits(double v, int decimals) {
		return formatDecimal(v, decimals);
	}

	public static String formatWithDigits(double v, int decimals) {
		return formatDecimal(v, decimals);
	}

	public static String formatCompact(double v, int decimals) {
		return formatDecimal(v, decimals);
	}

	public static String formatForSymbol(String symbol, Double price) {
		return price == null ? NONE : formatPrice(symbol, price);
	}

	public static String formatPriceForSymbol(String symbol, double price) {
		return formatPrice(symbol, price);
	}

	public static String formatPriceText(String symbol, float price) {
		return formatPrice(symbol, price);
	}

	public static String formatPriceValue(String symbol, float price) {
		return formatPrice(symbol, price);
	}

	/** Thousands as "K" and millions as "M" with one decimal. */
	public static String formatShort(float v) {
		if (invalid(v))
			return NONE;
		float a = Math.abs(v);
		if (a >= 1000000)
			return String.format(Locale.US, "%.1fM", v / 1000000f);
		if (a >= 1000)
			return String.format(Locale.US, "%.1fK", v / 1000f);
		return String.format(Locale.US, "%.0f", v);
	}

	public static String formatYield(float v) {
		return format(v, false, true);
	}

	/** Text size (sp) that fits a quote cell: long numbers get a smaller size. */
	public static int textSizeFor(float value, boolean index) {
		return formatPriceFlag(value, index).length() > 7 ? 13 : 17;
	}

	public static int priceTextSize(float value, boolean index) {
		return textSizeFor(value, index);
	}

	public static int changeTextSize(float value, boolean index) {
		return textSizeFor(value, index);
	}

	public static String formatPrice(double price, boolean index) {
		return format(price, false, false);
	}

	public static String format(double v) {
		return format(v, false, false);
	}

	public static String format(double v, int decimals) {
		return formatDecimal(v, decimals);
	}

	public static String format(String symbol, double price) {
		return formatPrice(symbol, price);
	}

	/** A volume in whole units; digits is the callers' field width (5 or 6 digits), not decimals. */
	public static String formatVolume(double volume, int digits) {
		return invalid(volume) ? NONE : String.format(Locale.US, "%,.0f", volume);
	}

	public static String formatVolume(double volume, int decimals, boolean signed) {
		String text = formatVolume(volume, decimals);
		return signed && volume > 0 ? "+" + text : text;
	}

	public static String formatVolume(String symbol, double volume) {
		return formatVolume(volume, 0);
	}

	public static String formatChange(double change) {
		return format(change, true, false);
	}

	public static String formatChange(double change, boolean signed) {
		return format(change, signed, false);
	}

	public static String formatChange(double change, String symbol) {
		return format(change, true, false);
	}

	public static String formatChange(CommodityRepository stock, double change) {
		return format(change, true, false);
	}

	public static String formatChange(String symbol, double change) {
		return format(change, true, false);
	}

	public static String formatValue(double v, boolean signed) {
		return format(v, signed, false);
	}

	public static String formatValue(double v, boolean signed, boolean percent) {
		return format(v, signed, percent);
	}

	public static String formatValue(double v, int decimals) {
		return formatDecimal(v, decimals);
	}

	public static String formatValue(String symbol, double v) {
		return formatPrice(symbol, v);
	}

	public static String formatRatio(double v, boolean signed, boolean percent) {
		return format(v, signed, percent);
	}

	/** A share count (its callers pass volumes): whole shares. */
	public static String formatAmount(String symbol, double v) {
		return formatVolume(symbol, v);
	}

	public static String formatLargeNumber(CommodityRepository stock, double v) {
		return formatLargeNumber(v);
	}

	public static String formatChangeDetail(double difference, double base, boolean signed, boolean percent) {
		return formatQuotient(difference, base, signed, percent);
	}

	/** A ratio with two decimals; the index flag is as in textSizeFor. */
	public static String formatDecimal(double v, boolean index) {
		return formatDecimal(v, 2);
	}

	public static String format(int packed, int start, PeriodFormat format) {
		return formatPeriod(packed, start, format);
	}

	public static String formatDate(int packed, DateField field) {
		return formatDate(packed, field == DateField.Q ? DateFormat.Q : DateFormat.ROC_Y);
	}

	public static String formatPercent(double v, boolean signed) {
		return format(v, signed, true);
	}
}
