package org.eclipse.chemclipse.msd.model.core;

import java.util.List;

import org.eclipse.chemclipse.model.core.IMassSpectrumPeak;

/**
 * A mass spectrum of its own, with picked peaks and, per ion, the estimated baseline and noise.
 * The lists are the spectrum's own and are filled in place; baseline and noise stay empty until
 * they are estimated.
 */
public interface IStandaloneMassSpectrum extends IRegularMassSpectrum {

	List<IMassSpectrumPeak> getPeaks();

	List<Double> getBaseline();

	List<Double> getNoise();

	MassSpectrumType getMassSpectrumType();
}
