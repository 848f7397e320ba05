/*
 * Checks the m/z shift filter on standalone spectra. The helper builds settings with an ion offset
 * and a precursor offset, then runs the filter over all given spectra in one call. The first test
 * shows which values follow which offset. The second shows that a spectrum whose shift would go
 * negative is left untouched, while the other spectra in the same call are still shifted.
 */
package org.eclipse.chemclipse.msd.filter.supplier.shift.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.chemclipse.chromatogram.msd.filter.result.IMassSpectrumFilterResult;
import org.eclipse.chemclipse.model.core.MassSpectrumPeak;
import org.eclipse.chemclipse.msd.filter.supplier.shift.settings.MassSpectrumFilterSettings;
import org.eclipse.chemclipse.msd.model.core.IIon;
import org.eclipse.chemclipse.msd.model.core.IIonMSn;
import org.eclipse.chemclipse.msd.model.core.IIonTransition;
import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.chemclipse.msd.model.core.MassSpectrumType;
import org.eclipse.chemclipse.msd.model.implementation.Ion;
import org.eclipse.chemclipse.msd.model.implementation.IonMSn;
import org.eclipse.chemclipse.msd.model.implementation.IonTransition;
import org.eclipse.chemclipse.msd.model.implementation.StandaloneMassSpectrum;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class MassSpectrumFilterTest {

	private static final double DELTA = 1e-9;

	/**
	 * With ion offset 1.5 and precursor offset -0.5, ions, peaks, the Q3 window and the Q3 ion
	 * move by 1.5, while the precursor and the Q1 window move by -0.5. So Q1 300 becomes 299.5 and
	 * Q3 199 becomes 200.5.
	 */
	@Test
	void shiftsIonsPeaksAndTransitionsByIonOffsetAndPrecursorAndQ1ByPrecursorOffset() {

		StandaloneMassSpectrum tandem = spectrum(100);
		// The arguments, as the later assertions read them back, are Q1 start and stop, Q3 start
		// and stop, collision energy, Q1 and Q3 resolution, transition group and compound name.
		IonTransition transition = new IonTransition(300, 301, 199, 201, 15, 0.7, 0.8, 2, "Compound");
		// The Q3 ion 200.2 must end at 200.2 + 1.5 = 201.7.
		transition.updateQ3Ion(200.2);
		transition.setDwell(5);
		tandem.addIon(new IonMSn(200, 20, transition), false);
		MassSpectrumPeak peak = new MassSpectrumPeak();
		peak.setIon(100);
		tandem.getPeaks().add(peak);
		tandem.setPrecursorIon(300.5);
		StandaloneMassSpectrum plain = spectrum(50);
		IProcessingInfo<IMassSpectrumFilterResult> processingInfo = apply(1.5, -0.5, tandem, plain);
		assertFalse(processingInfo.hasErrorMessages());
		assertEquals(101.5, tandem.getIons().get(0).getIon(), DELTA);
		assertEquals(101.5, peak.getIon(), DELTA);
		// 300.5 - 0.5 = 300.
		assertEquals(300, tandem.getPrecursorIon(), DELTA);
		IIonMSn ionMSn = (IIonMSn)tandem.getIons().get(1);
		assertEquals(201.5, ionMSn.getIon(), DELTA);
		assertEquals(20, ionMSn.getAbundance());
		IIonTransition shifted = ionMSn.getIonTransition();
		assertEquals(List.of(299.5, 300.5, 200.5, 202.5, 201.7, 5.0), List.of(shifted.getQ1StartIon(), shifted.getQ1StopIon(), shifted.getQ3StartIon(), shifted.getQ3StopIon(), shifted.getQ3Ion(), shifted.getDwell()));
		// Collision energy, resolutions, transition group and dwell time are not masses, so they
		// must pass through unchanged.
		assertEquals(List.of(15.0, 0.7, 0.8, 2.0), List.of(shifted.getCollisionEnergy(), shifted.getQ1Resolution(), shifted.getQ3Resolution(), (double)shifted.getTransitionGroup()));
		assertEquals("Compound", shifted.getCompoundName());
		assertTrue(tandem.isDirty());
		// Both spectra are shifted; a spectrum without a precursor keeps 0.
		assertEquals(51.5, plain.getIons().get(0).getIon(), DELTA);
		assertEquals(0, plain.getPrecursorIon());
		assertTrue(plain.isDirty());
	}

	/**
	 * An ion offset of -60 would take m/z 50 to -10, so that spectrum is refused. It keeps the
	 * same ion object and m/z 50, and it is not marked dirty. An error is reported, yet m/z 100 in
	 * the same call still becomes 40.
	 */
	@Test
	void refusesNegativeMassesPerSpectrumAndLeavesZeroOffsetsAlone() {

		StandaloneMassSpectrum low = spectrum(50);
		IIon lowIon = low.getIons().get(0);
		StandaloneMassSpectrum high = spectrum(100);
		IProcessingInfo<IMassSpectrumFilterResult> processingInfo = apply(-60, 0, low, high);
		assertTrue(processingInfo.hasErrorMessages());
		assertSame(lowIon, low.getIons().get(0));
		assertEquals(50, lowIon.getIon());
		assertFalse(low.isDirty());
		assertEquals(40, high.getIons().get(0).getIon(), DELTA);
		// Zero offsets change nothing.
		StandaloneMassSpectrum unchanged = spectrum(100);
		assertFalse(apply(0, 0, unchanged).hasErrorMessages());
		assertEquals(100, unchanged.getIons().get(0).getIon());
		assertFalse(unchanged.isDirty());
		// No spectra is an error.
		assertTrue(apply(1, 1).hasErrorMessages());
	}

	/**
	 * Runs a new filter on the spectra in argument order. With no arguments the list is empty, and
	 * the filter reports that as an error.
	 */
	private static IProcessingInfo<IMassSpectrumFilterResult> apply(double ionOffset, double precursorOffset, IScanMSD... massSpectra) {

		MassSpectrumFilterSettings settings = new MassSpectrumFilterSettings();
		settings.setIonOffset(ionOffset);
		settings.setPrecursorOffset(precursorOffset);
		return new MassSpectrumFilter().applyFilter(List.of(massSpectra), settings, new NullProgressMonitor());
	}

	/**
	 * Builds a centroid spectrum holding one ion at the given m/z with abundance 10.
	 */
	private static StandaloneMassSpectrum spectrum(double ion) {

		StandaloneMassSpectrum massSpectrum = new StandaloneMassSpectrum(MassSpectrumType.CENTROID);
		massSpectrum.addIon(new Ion(ion, 10), false);
		return massSpectrum;
	}
}
