/*
 * Mutable bean implementation of Position, filled field by field through setters, as
 * PositionStore.loadPositions does for each table row; numbers start at zero and symbol at null.
 */
package com.quadetec.android.quadetec.data.portfolio;

import java.io.Serializable;

public class PositionData implements Position, Serializable {
	/**
	 * Fixed serialization version, so serialized instances stay readable across field changes that
	 * Java serialization treats as compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 未實現交易部位數量
	 */
	private int unrealizedVolume;

	/**
	 * 未實現交易部位成本
	 */
	private double unrealizedCost;

	/**
	 * 已實現交易部位數量
	 */
	private int realizedVolume;

	/**
	 * 已實現部位成本
	 */
	private double realizedCost;

	/**
	 * 已實現部位賣出價格
	 */
	private double realizedSellPrice;

	/**
	 * 商品代碼 (要把交換代碼去掉嗎?)
	 */
	private String symbol;

	/**
	 * No-argument constructor; every value is set afterwards through the setters.
	 */
	public PositionData() {

	}

	@Override
	public int getUnrealizedVolume() {
		return unrealizedVolume;
	}

	public void setUnrealizedVolume(int unrealizedVolume) {
		this.unrealizedVolume = unrealizedVolume;
	}

	@Override
	public double getUnrealizedCost() {
		return unrealizedCost;
	}

	public void setUnrealizedCost(double unrealizedCost) {
		this.unrealizedCost = unrealizedCost;
	}

	@Override
	public int getRealizedVolume() {
		return realizedVolume;
	}

	public void setRealizedVolume(int realizedVolume) {
		this.realizedVolume = realizedVolume;
	}

	@Override
	public double getRealizedCost() {
		return realizedCost;
	}

	public void setRealizedCost(double realizedCost) {
		this.realizedCost = realizedCost;
	}

	@Override
	public double getRealizedSellPrice() {
		return realizedSellPrice;
	}

	public void setRealizedSellPrice(double realizedSellPrice) {
		this.realizedSellPrice = realizedSellPrice;
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	/**
	 * Stored exactly as given, with no trimming or normalization.
	 */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

}
