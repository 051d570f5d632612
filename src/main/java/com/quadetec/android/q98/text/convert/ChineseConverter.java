package com.quadetec.android.q98.text.convert;

import com.quadetec.android.q98.util.text.PinyinConverter;

/** Turns a search typed by the user into the forms of the stored codes and names. */
public class ChineseConverter {
	private static final ChineseConverter instance = new ChineseConverter();

	public static ChineseConverter getInstance() {
		return instance;
	}

	public String convert(String search) {
		return PinyinConverter.getInstance().toSearchKeyword(search);
	}

	public String convertName(String search) {
		return PinyinConverter.getInstance().toNameKeyword(search);
	}
}
