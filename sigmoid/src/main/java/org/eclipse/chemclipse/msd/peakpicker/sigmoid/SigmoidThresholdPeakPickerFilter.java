/*
 * Runs the sigmoid threshold picker over each standalone mass spectrum in a filter request and
 * replaces that spectrum's peak list with the result. applyFilter checks the settings type and the
 * baseline and noise lengths. pickPeaks then turns the ions into parallel m/z and intensity
 * arrays, calls SigmoidThreshold.pick, and maps each picked index back to a peak on the same ion.
 * Each handled spectrum gets one processing message, and each changed spectrum is marked dirty and
 * announced to listeners.
 */
package org.eclipse.chemclipse.msd.peakpicker.sigmoid;

import java.util.List;

import org.eclipse.chemclipse.chromatogram.msd.filter.core.massspectrum.AbstractMassSpectrumFilter;
import org.eclipse.chemclipse.chromatogram.msd.filter.result.IMassSpectrumFilterResult;
import org.eclipse.chemclipse.chromatogram.msd.filter.settings.IMassSpectrumFilterSettings;
import org.eclipse.chemclipse.model.core.IMassSpectrumPeak;
import org.eclipse.chemclipse.model.core.MassSpectrumPeak;
import org.eclipse.chemclipse.msd.model.core.IIon;
import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.chemclipse.msd.model.core.IStandaloneMassSpectrum;
import org.eclipse.chemclipse.msd.model.notifier.MassSpectrumUpdateNotifier;
import org.eclipse.chemclipse.msd.peakpicker.sigmoid.settings.SigmoidThresholdPeakPickerFilterSettings;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;
import org.eclipse.chemclipse.processing.core.MessageType;
import org.eclipse.chemclipse.processing.core.ProcessingMessage;
import org.eclipse.core.runtime.IProgressMonitor;

public class SigmoidThresholdPeakPickerFilter extends AbstractMassSpectrumFilter {

	private static final String DESCRIPTION = "Sigmoid Threshold Peak Picker";

	@Override
	public IProcessingInfo<IMassSpectrumFilterResult> applyFilter(List<IScanMSD> massSpectra, IMassSpectrumFilterSettings massSpectrumFilterSettings, IProgressMonitor monitor) {

		IProcessingInfo<IMassSpectrumFilterResult> processingInfo = validate(massSpectra, massSpectrumFilterSettings);
		// Validation errors end the run before any spectrum is touched.
		if(processingInfo.hasErrorMessages()) {
			return processingInfo;
		}
		// With settings of another type, the loop is skipped and the info is returned without any
		// message of its own.
		if(massSpectrumFilterSettings instanceof SigmoidThresholdPeakPickerFilterSettings settings) {
			for(IScanMSD massSpectrum : massSpectra) {
				// On cancel, spectra already handled keep their new peaks and the rest stay
				// unchanged.
				if(monitor.isCanceled()) {
					return processingInfo;
				}
				// Scans that are not standalone spectra are skipped without a message.
				if(massSpectrum instanceof IStandaloneMassSpectrum standaloneMassSpectrum) {
					int numberOfIons = standaloneMassSpectrum.getNumberOfIons();
					// An empty list becomes all zeros, so heights are then measured from zero. A
					// list of the wrong length gives null, which raises an error for this spectrum
					// only.
					double[] baseline = valuesOrZero(standaloneMassSpectrum.getBaseline(), numberOfIons);
					double[] noise = valuesOrZero(standaloneMassSpectrum.getNoise(), numberOfIons);
					if(baseline == null || noise == null) {
						String description = "Baseline or noise do not match the number of data points.";
						String solution = "Estimate baseline and noise again.";
						processingInfo.addMessage(new ProcessingMessage(MessageType.ERROR, DESCRIPTION, description, solution));
					} else {
						// Empty noise was turned into zeros above, which would quietly drop the
						// noise term. So it is refused unless the noise factor is 0.
						if(standaloneMassSpectrum.getNoise().isEmpty() && settings.getNoiseFactor() > 0) {
							String description = "Noise is missing.";
							String solution = "Estimate noise first or set the noise factor to 0.";
							processingInfo.addMessage(new ProcessingMessage(MessageType.ERROR, DESCRIPTION, description, solution));
						} else {
							SigmoidThreshold.Result result = pickPeaks(standaloneMassSpectrum, baseline, noise, settings);
							String description = "The sigmoid threshold peak picker has detected " + result.peaks().size() + " peaks";
							// The scaling factor is only derived when a peak count is requested,
							// so only then is it reported.
							if(settings.getNumberOfPeaks() > 0) {
								description += " using a scaling factor of " + result.scalingFactor();
							}
							processingInfo.addMessage(new ProcessingMessage(MessageType.INFO, DESCRIPTION, description + "."));
							standaloneMassSpectrum.setDirty(true);
							MassSpectrumUpdateNotifier.update(standaloneMassSpectrum);
						}
					}
				}
			}
		}
		return processingInfo;
	}

	private static SigmoidThreshold.Result pickPeaks(IStandaloneMassSpectrum massSpectrum, double[] baseline, double[] noise, SigmoidThresholdPeakPickerFilterSettings settings) {

		// The arrays follow the ion list order, so each picked index and the baseline and noise
		// arrays address the same ion. Only their lengths are checked.
		List<IIon> ions = massSpectrum.getIons();
		double[] mz = ions.stream().mapToDouble(IIon::getIon).toArray();
		double[] intensity = ions.stream().mapToDouble(IIon::getAbundance).toArray();
		SigmoidThreshold.Result result = SigmoidThreshold.pick(mz, intensity, baseline, noise, settings);
		// Existing peaks are discarded, so running the filter again replaces the peak list rather
		// than adding to it.
		massSpectrum.getPeaks().clear();
		for(SigmoidThreshold.PickedPeak pickedPeak : result.peaks()) {
			massSpectrum.getPeaks().add(createPeak(ions.get(pickedPeak.index()), noise[pickedPeak.index()]));
		}
		return result;
	}

	private static double[] valuesOrZero(List<Double> values, int size) {

		if(values.isEmpty()) {
			return new double[size];
		}
		if(values.size() != size) {
			return null;
		}
		return values.stream().mapToDouble(Double::doubleValue).toArray();
	}

	private static IMassSpectrumPeak createPeak(IIon ion, double noise) {

		IMassSpectrumPeak peak = new MassSpectrumPeak();
		peak.setIon(ion.getIon());
		float intensity = ion.getAbundance();
		peak.setAbundance(intensity);
		// Zero noise, as when the noise list was empty, leaves the signal-to-noise unset. For
		// example, abundance 900 with noise 30 gives 30.
		if(noise > 0) {
			peak.setSignalToNoise(intensity / noise);
		}
		return peak;
	}
}
