package com.quadetec.android.quadetec.ui.chart;

/**
 * The volume drawn at one pixel column: a plain volume, or the volume traded at the ask (out)
 * and at the bid (in), with the sample's two ratios.
 */
public class VolumeBar {
	private final double volume;
	private final double inVolume;
	private final float ratioA;
	private final float ratioB;

	public VolumeBar(double volume, float ratioA, float ratioB) {
		this(volume, 0, ratioA, ratioB);
	}

	public VolumeBar(double outVolume, double inVolume, float ratioA, float ratioB) {
		this.volume = outVolume;
		this.inVolume = inVolume;
		this.ratioA = ratioA;
		this.ratioB = ratioB;
	}

	public double getVolume() {
		return volume;
	}

	public double getInVolume() {
		return inVolume;
	}

	public double getBuyVolume() {
		return volume;
	}

	public double getSellVolume() {
		return inVolume;
	}

	public float getRatioA() {
		return ratioA;
	}

	public float getRatioB() {
		return ratioB;
	}
}
