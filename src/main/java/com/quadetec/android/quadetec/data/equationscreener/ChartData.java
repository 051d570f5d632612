/*
 * Holds the settings for one chart (grid size, scale, an int matrix, a session number, a candle
 * array and a start and end index), each set and read through plain accessors.
 */
package com.quadetec.android.quadetec.data.equationscreener;

public class ChartData {
	int rowCount;
	int columnCount;
	float scale;
	/**
	 * The setters do not check that the matrix dimensions agree with rowCount and columnCount, so
	 * callers must keep them in step.
	 */
	int[][] matrix;
	int session;
	CandlestickData.CandlestickItem[] candles;
	int startIndex, endIndex;
	
	public int getRowCount() {
		return rowCount;
	}
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	public int getColumnCount() {
		return columnCount;
	}
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
	public int[][] getMatrix() {
		return matrix;
	}
	public void setMatrix(int[][] matrix) {
		this.matrix = matrix;
	}
	public int getSession() {
		return session;
	}
	public void setSession(int session) {
		this.session = session;
	}	
	public void setCandles(CandlestickData.CandlestickItem[] candles) {
		this.candles = candles;
	}
	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public int getEndIndex() {
		return endIndex;
	}
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
	
}
