/*
 * Holder for one condition row with a name, checked flag, label and position; both constructors
 * leave position at -1.
 */
package com.quadetec.android.quadetec.ui.chart;

public class ConditionItem {
	String label;
	public String name;
	public boolean checked;
	int position;
	
	public ConditionItem() {
		name = null;
		label = null;
		checked = false;
		position = -1;
	}
	
	public ConditionItem(String name, boolean checked) {
		this.name = name;
		this.label = "----";
		this.checked = checked;
		this.position = -1;
	}
}
