package com.codec.base64;

import android.util.Base64;

/** Base64 text of a byte array, on one line (the web pages and receipts take it so). */
public class Base64Codec {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
