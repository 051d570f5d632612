/*
 * Mutable Serializable bean behind Transaction; each getter returns the value its setter last
 * stored.
 */
package com.quadetec.android.quadetec.data.portfolio;

import java.io.Serializable;

public class TransactionData implements Transaction, Serializable {
	/**
	 * Fixed version id, so serialized objects stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long timestamp;
	/**
	 * type, symbol, textDetails and pattern start as null; the sync task replaces null strings
	 * with "" but calls getType().toString() directly, so the type must be set before an export.
	 */
	private TransactionType type;
	private String symbol;
	private int date;
	private double price;
	private int volume;
	private String textDetails;
	private String pattern;

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long value) {
		timestamp = value;
	}

	@Override
	public TransactionType getType() {
		return type;
	}

	public void setType(TransactionType value) {
		type = value;
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String value) {
		symbol = value;
	}

	@Override
	public int getDate() {
		return date;
	}

	public void setDate(int value) {
		date = value;
	}

	@Override
	public double getPrice() {
		return price;
	}

	public void setPrice(double value) {
		price = value;
	}

	@Override
	public int getVolume() {
		return volume;
	}

	public void setVolume(int value) {
		volume = value;
	}

	@Override
	public String getTextDetails() {
		return textDetails;
	}

	public void setTextDetails(String value) {
		textDetails = value;
}

	@Override
	public String getPattern() {
		return pattern;
	}

	public void setPattern(String value) {
		pattern = value;
	}
}
