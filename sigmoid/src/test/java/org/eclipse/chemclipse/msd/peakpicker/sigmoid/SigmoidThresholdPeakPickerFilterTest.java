/*
 * Tests the sigmoid threshold peak picker on a synthetic profile spectrum of 200 points with a
 * flat baseline of 10, constant noise of 2 and one triangular peak per 20 m/z. With numberOfPeaks
 * 0, only the four tall peaks at m/z 1010, 1050, 1090 and 1130 are picked. Asking for a number of
 * peaks instead keeps the tallest ones and reports the scaling factor of the first candidate left
 * out. Further tests cover baseline and noise lists that do not fit the data, the spectrum types
 * the settings accept, and two static helpers of SigmoidThreshold.
 */
package org.eclipse.chemclipse.msd.peakpicker.sigmoid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.chemclipse.chromatogram.msd.filter.result.IMassSpectrumFilterResult;
import org.eclipse.chemclipse.model.core.IMassSpectrumPeak;
import org.eclipse.chemclipse.model.core.MassSpectrumPeak;
import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.chemclipse.msd.model.core.MassSpectrumType;
import org.eclipse.chemclipse.msd.model.implementation.Ion;
import org.eclipse.chemclipse.msd.model.implementation.StandaloneMassSpectrum;
import org.eclipse.chemclipse.msd.model.notifier.MassSpectrumUpdateNotifier;
import org.eclipse.chemclipse.msd.peakpicker.sigmoid.settings.SigmoidThresholdPeakPickerFilterSettings;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;
import org.eclipse.chemclipse.processing.core.MessageType;
import org.eclipse.chemclipse.processing.core.ProcessingMessage;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class SigmoidThresholdPeakPickerFilterTest {

	/**
	 * Peak heights above the baseline at m/z 1010, 1030, ..., 1190.
	 */
	private static final double[] HEIGHTS = {1000, 50, 900, 50, 800, 50, 700, 50, 50, 50};
	private static final double BASELINE = 10;
	private static final double NOISE = 2;

	/**
	 * Running twice on the same spectrum must give the same four peaks. So earlier peaks,
	 * including the empty one added beforehand, are replaced rather than added to, and the
	 * listener collects the spectrum once per run.
	 */
	@Test
	void picksTallPeaksWithFixedScalingFactor() {

		StandaloneMassSpectrum massSpectrum = spectrum(true);
		massSpectrum.getPeaks().add(new MassSpectrumPeak());
		List<IScanMSD> updated = new ArrayList<>();
		MassSpectrumUpdateNotifier.addListener(updated::add);
		SigmoidThresholdPeakPickerFilterSettings settings = settings(0);
		for(int run = 0; run < 2; run++) {
			IProcessingInfo<IMassSpectrumFilterResult> processingInfo = apply(massSpectrum, settings);
			assertEquals("The sigmoid threshold peak picker has detected 4 peaks.", processingInfo.getMessages().get(0).message());
			assertEquals(List.of(1010.0, 1050.0, 1090.0, 1130.0), massSpectrum.getPeaks().stream().map(IMassSpectrumPeak::getIon).toList());
		}
		// The tallest peak reports its full apex intensity, baseline included (10 + 1000 = 1010),
		// and a signal to noise of 1010 / 2 = 505.
		IMassSpectrumPeak peak = massSpectrum.getPeaks().get(0);
		assertEquals(1010, peak.getAbundance());
		assertEquals(1010 / NOISE, peak.getSignalToNoise());
		assertTrue(massSpectrum.isDirty());
		assertEquals(List.of(massSpectrum, massSpectrum), updated);
	}

	/**
	 * With numberOfPeaks 2, only the two tallest maxima, 1010 and 1050, are kept. The message
	 * carries the factor computed for the third, at m/z 1090.
	 */
	@Test
	void picksNumberOfPeaksAndReportsFirstDroppedCandidatesFactor() {

		StandaloneMassSpectrum massSpectrum = spectrum(true);
		SigmoidThresholdPeakPickerFilterSettings settings = settings(2);
		String message = apply(massSpectrum, settings).getMessages().get(0).message();
		assertEquals(List.of(1010.0, 1050.0), massSpectrum.getPeaks().stream().map(IMassSpectrumPeak::getIon).toList());
		// The mean height skips the three tallest maxima: (6 * 50 + 700) / 7.
		double expected = (800 - 3 * NOISE) / (1000.0 / 7 * SigmoidThreshold.sigmoid(1090, settings.getCenterMZ(), settings.getSlope()));
		assertTrue(message.endsWith("using a scaling factor of " + expected + "."), message);
	}

	/**
	 * Removing one baseline entry leaves 199 values against 200 points, which is an error. A
	 * spectrum without noise is refused and gets no peaks, unless the noise factor is 0; then the
	 * four peaks are found with a signal to noise of 0.
	 */
	@Test
	void reportsMismatchedOrMissingNoise() {

		StandaloneMassSpectrum mismatched = spectrum(true);
		mismatched.getBaseline().remove(0);
		ProcessingMessage message = apply(mismatched, settings(0)).getMessages().get(0);
		assertEquals(MessageType.ERROR, message.type());
		assertEquals("Baseline or noise do not match the number of data points.", message.message());
		StandaloneMassSpectrum noNoise = spectrum(false);
		assertEquals("Noise is missing.", apply(noNoise, settings(0)).getMessages().get(0).message());
		assertTrue(noNoise.getPeaks().isEmpty());
		SigmoidThresholdPeakPickerFilterSettings settings = settings(0);
		settings.setNoiseFactor(0);
		assertFalse(apply(noNoise, settings).hasErrorMessages());
		assertEquals(4, noNoise.getPeaks().size());
		assertEquals(0, noNoise.getPeaks().get(0).getSignalToNoise());
	}

	/**
	 * The settings accept profile spectra but not centroid ones, and the first literature
	 * reference must contain the DOI checked below.
	 */
	@Test
	void settingsSuitProfileStandaloneSpectraAndCiteTheBundledReference() {

		SigmoidThresholdPeakPickerFilterSettings settings = new SigmoidThresholdPeakPickerFilterSettings();
		assertTrue(settings.isValidFor(new StandaloneMassSpectrum(MassSpectrumType.PROFILE)));
		assertFalse(settings.isValidFor(new StandaloneMassSpectrum(MassSpectrumType.CENTROID)));
		assertTrue(settings.getLiteratureReferences().get(0).content().contains("DO  - 10.64898/2026.05.08.723807"));
	}

	/**
	 * The plateau 5, 5, 5 at indices 2 to 4 yields only index 2. The mean of {300, 1, 200, 2, 3,
	 * 100, 4} drops 300, 200 and 100 and averages the rest: (1 + 2 + 3 + 4) / 4 = 2.5.
	 */
	@Test
	void flatTopGivesItsLeftmostPointAndMeanSkipsThreeTallest() {

		double[] mz = {100, 101, 102, 103, 104, 105, 106};
		assertArrayEquals(new int[]{2}, SigmoidThreshold.localMaxima(mz, new double[]{0, 1, 5, 5, 5, 1, 0}, 0, 200, 10));
		assertEquals(2.5, SigmoidThreshold.meanIntensity(new double[]{300, 1, 200, 2, 3, 100, 4}));
	}

	private static IProcessingInfo<IMassSpectrumFilterResult> apply(IScanMSD massSpectrum, SigmoidThresholdPeakPickerFilterSettings settings) {

		return new SigmoidThresholdPeakPickerFilter().applyFilter(List.of(massSpectrum), settings, new NullProgressMonitor());
	}

	/**
	 * Covers the whole synthetic range, m/z 1000 to 1200, at resolution 100. The first test passes
	 * numberOfPeaks 0, the case its name calls a fixed scaling factor.
	 */
	private static SigmoidThresholdPeakPickerFilterSettings settings(int numberOfPeaks) {

		SigmoidThresholdPeakPickerFilterSettings settings = new SigmoidThresholdPeakPickerFilterSettings();
		settings.setStartMZ(1000);
		settings.setStopMZ(1200);
		settings.setResolution(100);
		settings.setNumberOfPeaks(numberOfPeaks);
		return settings;
	}

	/**
	 * A profile spectrum from m/z 1000 to 1199 with triangular peaks over a flat baseline.
	 */
	private static StandaloneMassSpectrum spectrum(boolean noise) {

		StandaloneMassSpectrum massSpectrum = new StandaloneMassSpectrum(MassSpectrumType.PROFILE);
		for(int mz = 1000; mz < 1200; mz++) {
			// HEIGHTS is indexed per 20 m/z block and scaled by a triangle of half width 3 around
			// m/z 1010 + 20k. So m/z 1011 gets 1000 * 2/3, m/z 1013 gets 0 and m/z 1030 gets the
			// full 50. Because % keeps the sign, m/z 1008 and 1009 form a left flank for the first
			// peak, while later blocks clip theirs to 0.
			double height = HEIGHTS[(mz - 1000) / 20] * Math.max(0, 1 - Math.abs((mz - 1010) % 20) / 3.0);
			massSpectrum.addIon(new Ion(mz, (float)(BASELINE + height)), false);
		}
		// Baseline and noise hold one entry per data point, a match the mismatch test breaks by
		// removing one entry.
		massSpectrum.getBaseline().addAll(Collections.nCopies(200, BASELINE));
		if(noise) {
			massSpectrum.getNoise().addAll(Collections.nCopies(200, NOISE));
		}
		return massSpectrum;
	}
}
