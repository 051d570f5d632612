/*
 * Holds a start value and a running float total; the constructor stores the start value and adds
 * its second argument to a total that begins at 0, so new Accumulator(5f, 2f) has start 5 and
 * total 2.
 */
package com.quadetec.android.quadetec.ui.chart;

public class Accumulator {
	private Float startValue = 0f;
	private Float minValue = 0f;
	private Float maxValue = 0f;
	private float total = 0f;
	
	
	Accumulator(float startValue, float value) {
		this.setStartValue(startValue);
		accumulate(value);
		setTotal(total);
	}
	
	public void accumulate(float v) {
		total += v;
		setTotal(total);
	}
	
	public float getMinValue() {
		return minValue;
	}

	public float getMaxValue() {
		return maxValue;
	}
	
	public void setTotal(float total) {
		this.total = total;
	}

	public float getTotal() {
		return total;
	}

	public void setStartValue(float startValue) {
		this.startValue = startValue;
	}

	public Float getStartValue() {
		return startValue;
	}
}
