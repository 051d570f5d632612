package com.quadetec.android.q98.lang.title;

import com.quadetec.android.q98.util.text.PinyinConverter;

/** An officer's title as this build writes it, to compare with the localized title strings. */
public class TitleTranslator {
	private static final TitleTranslator instance = new TitleTranslator();

	public static TitleTranslator getInstance() {
		return instance;
	}

	public String translate(String title) {
		return PinyinConverter.getInstance().convert(title);
	}
}
