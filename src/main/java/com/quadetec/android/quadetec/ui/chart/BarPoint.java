package com.quadetec.android.quadetec.ui.chart;

/**
 * One pixel column of the intraday line: the buy/sell/deal prices at that column, the minute (or
 * index) it stands for, its low-to-high span in pixels and the line's start and end y.
 */
public class BarPoint {
	float buyPrice;
	float sellPrice;
	float dealPrice;
	int time;
	int minX;
	int topY;
	int bottomY;
	int lineStartY;
	int lineEndY;

	public BarPoint(float buyPrice, float sellPrice, float dealPrice, int time, int minX, int topY, int bottomY,
			int lineStartY, int lineEndY) {
		this.buyPrice = buyPrice;
		this.sellPrice = sellPrice;
		this.dealPrice = dealPrice;
		this.time = time;
		this.minX = minX;
		this.topY = topY;
		this.bottomY = bottomY;
		this.lineStartY = lineStartY;
		this.lineEndY = lineEndY;
	}
}
