/*
 * Serializable pair of an icon resource id and a title, so one menu entry can be passed in an
 * Intent bundle.
 */
package com.quadetec.android.quadetec.ui.tiantuan;

import java.io.Serializable;

public class MenuItem2 implements Serializable {
	int iconRes;
	String title;
	public void setIconRes(int iconRes)
	{
		this.iconRes = iconRes;
	}
	public int getIconRes()
	{
		return this.iconRes;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getTitle()
	{
		return this.title;
	}
}
