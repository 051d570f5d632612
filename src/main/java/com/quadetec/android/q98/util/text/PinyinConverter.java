package com.quadetec.android.q98.util.text;

import android.icu.text.Transliterator;
import android.os.Build;

import com.quadetec.android.quadetec.Quadetec;

import java.util.Locale;

/**
 * Chinese text between the form the data carries (traditional) and the form a simplified-Chinese
 * build shows, through the platform's ICU transliterators (API 29 and up; older systems keep the
 * text as it is).
 */
public class PinyinConverter {
	private static PinyinConverter instance;
	private Transliterator toSimplified;
	private Transliterator toTraditional;

	public static synchronized PinyinConverter getInstance() {
		if (instance == null)
			instance = new PinyinConverter();
		return instance;
	}

	protected PinyinConverter() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			toSimplified = Transliterator.getInstance("Hant-Hans");
			toTraditional = Transliterator.getInstance("Hans-Hant");
		}
	}

	static boolean showsSimplified() {
		return Quadetec.isChinaMarket() || Quadetec.isUsSimplifiedCnVariant() || Quadetec.isPatternTraderUsCn();
	}

	/** The text as this build shows it. */
	public String convert(String text) {
		if (text == null || toSimplified == null || !showsSimplified())
			return text;
		return toSimplified.transliterate(text);
	}

	/** What the user typed, as symbols and names are stored: codes in capitals. */
	public String toSearchKeyword(String text) {
		return text == null ? null : text.toUpperCase(Locale.US);
	}

	/** What the user typed, in the traditional form that stored names have. */
	public String toNameKeyword(String text) {
		if (text == null || toTraditional == null)
			return text;
		return toTraditional.transliterate(text);
	}
}
