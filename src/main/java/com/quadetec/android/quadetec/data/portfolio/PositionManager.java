/*
 * Thin facade over one PositionStore for a named database and a side, forwarding each call; only
 * writeSummary adds logic, by wrapping the insert in a write transaction.
 */
package com.quadetec.android.quadetec.data.portfolio;

import android.content.Context;

import java.util.List;

/**
 * 管理Long or Short的 資料庫控制者
 */
public class PositionManager {
	/**
	 * 交易紀錄的Summary
	 */
	private PositionStore store;
	private String name;

	public PositionManager(Context context, String dbName, int side) {
		this.setName(dbName);
		this.store = new PositionStore(context, dbName, side);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void close() {
		store.close();
	}

	public boolean containsSymbol(String symbolID) {
		return store.containsSymbol(symbolID);
	}

	/**
	 * Updates existing rows for the symbol only; nothing is inserted when none match, so new
	 * symbols go through writeSummary.
	 */
	public void updateSummary(String symbol, int unrealizedVolume,
			double unrealizedCost, int realizedVolume, double realizedCost,
			double realizedSellPrice) {
		store.updateSummary(symbol, unrealizedVolume, unrealizedCost,
				realizedVolume, realizedCost, realizedSellPrice);
	}

	public List<Position> loadPositions() {
		return store.loadPositions();
	}

	// set the table content back to long's and short's table
	public void writeSummary(String code, int unVol, double unCost,
			int realVol, double realCost, double realSellPrice) {
		// insertSummary uses the handle opened by beginWrite, so this order is required; endWrite
		// commits and closes it.
		store.beginWrite();
		store.insertSummary(code, unVol, unCost, realVol, realCost,
				realSellPrice);
		store.endWrite();
	}

	/**
	 * 刪除指定table中符合where條件的資料
	 * 
	 * @param TABLE_NAME
	 * @param where
	 */
	public void deleteWhere(String TABLE_NAME, String where) {
		// The where string is passed through raw, with no bound arguments.
		store.deleteWhere(TABLE_NAME, where);
	}

	public void removeSymbol(String symbolID) {
		store.removeSymbol(symbolID);
	}

	public double getCost(String symbol) {
		return store.getCost(symbol);
	}
}
