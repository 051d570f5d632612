package com.quadetec.android.quadetec.data.config;

/** Settings of the TA chart screen. hideMaButton keeps the MA button hidden in the trend tool bar. */
public class TaConfig {
	public static boolean hideMaButton;
}
