/*
 * A picked peak: its m/z, abundance and signal to noise, each settable.
 */
package org.eclipse.chemclipse.model.core;

public interface IMassSpectrumPeak {

	double getIon();

	void setIon(double ion);

	double getAbundance();

	void setAbundance(double abundance);

	double getSignalToNoise();

	void setSignalToNoise(double signalToNoise);
}
