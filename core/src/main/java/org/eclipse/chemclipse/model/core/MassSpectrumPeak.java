/*
 * Plain mutable holder of a peak's m/z, abundance and signal to noise. All three read 0.0 until
 * set, and no setter checks its range.
 */
package org.eclipse.chemclipse.model.core;

public class MassSpectrumPeak implements IMassSpectrumPeak {

	private double ion;
	private double abundance;
	private double signalToNoise;

	@Override
	public double getIon() {

		return ion;
	}

	@Override
	public void setIon(double ion) {

		this.ion = ion;
	}

	@Override
	public double getAbundance() {

		return abundance;
	}

	@Override
	public void setAbundance(double abundance) {

		this.abundance = abundance;
	}

	@Override
	public double getSignalToNoise() {

		return signalToNoise;
	}

	@Override
	public void setSignalToNoise(double signalToNoise) {

		this.signalToNoise = signalToNoise;
	}
}
