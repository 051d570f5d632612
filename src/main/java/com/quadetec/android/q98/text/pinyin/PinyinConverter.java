package com.quadetec.android.q98.text.pinyin;

/** The search-keyword side of util.text.PinyinConverter, under the name the selector imports. */
public class PinyinConverter extends com.quadetec.android.q98.util.text.PinyinConverter {
	private static PinyinConverter instance;

	public static synchronized PinyinConverter getInstance() {
		if (instance == null)
			instance = new PinyinConverter();
		return instance;
	}
}
