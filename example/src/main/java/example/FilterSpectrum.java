/*
 * Builds one spectrum object and hands it to both filters in turn. The peak picker therefore works
 * on the ions as the shift filter left them, and writes its peaks into the same spectrum. A
 * listener on the update notifier reports each time a scan is announced as changed.
 */
package example;

import java.util.List;

import org.eclipse.chemclipse.chromatogram.msd.filter.result.IMassSpectrumFilterResult;
import org.eclipse.chemclipse.model.core.IMassSpectrumPeak;
import org.eclipse.chemclipse.msd.filter.supplier.shift.core.MassSpectrumFilter;
import org.eclipse.chemclipse.msd.filter.supplier.shift.settings.MassSpectrumFilterSettings;
import org.eclipse.chemclipse.msd.model.core.MassSpectrumType;
import org.eclipse.chemclipse.msd.model.implementation.Ion;
import org.eclipse.chemclipse.msd.model.implementation.IonMSn;
import org.eclipse.chemclipse.msd.model.implementation.IonTransition;
import org.eclipse.chemclipse.msd.model.implementation.StandaloneMassSpectrum;
import org.eclipse.chemclipse.msd.model.notifier.MassSpectrumUpdateNotifier;
import org.eclipse.chemclipse.msd.peakpicker.sigmoid.SigmoidThresholdPeakPickerFilter;
import org.eclipse.chemclipse.msd.peakpicker.sigmoid.settings.SigmoidThresholdPeakPickerFilterSettings;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Shifts a small profile spectrum with a tandem MS ion, then picks its peaks with a sigmoid
 * threshold, and prints the messages and the picked peaks.
 */
public class FilterSpectrum {

	public static void main(String[] args) {

		StandaloneMassSpectrum massSpectrum = new StandaloneMassSpectrum(MassSpectrumType.PROFILE);
		// One height per 25-m/z block; m/z 3000 to 3199 gives block index 0 to 7.
		double[] heights = {900, 40, 700, 30, 500, 20, 300, 10};
		for(int mz = 3000; mz < 3200; mz++) {
			// Triangular peaks at 3012, 3037, ... over a baseline of 5.
			double height = heights[(mz - 3000) / 25] * Math.max(0, 1 - Math.abs((mz - 3012) % 25) / 4.0);
			// E.g. m/z 3012 gives factor 1 and abundance 905, and 3014 gives 1 - 2/4 = 0.5 and
			// 455. At 3010 the remainder is -2, because Java's % keeps the sign, so it also gives
			// 455. At 3063, in block 2, 0.75 × 700 + 5 = 530.
			massSpectrum.addIon(new Ion(mz, (float)(5 + height)), false);
		}
		// A 201st ion at 3200. Its transition's Q3 window, 3199 to 3201, starts the Q3 ion at
		// 3200, and the precursor set next lies inside the Q1 window.
		massSpectrum.addIon(new IonMSn(3200, 15, new IonTransition(1500, 1501, 3199, 3201, 20, 0.7, 0.7, 1, "Example")), false);
		massSpectrum.setPrecursorIon(1500.5);
		// Prints whenever MassSpectrumUpdateNotifier.update is called, giving the ion count at
		// that moment, which is 201 as built.
		MassSpectrumUpdateNotifier.addListener(scan -> System.out.println("Updated a spectrum of " + scan.getNumberOfIons() + " ions."));
		MassSpectrumFilterSettings shiftSettings = new MassSpectrumFilterSettings();
		shiftSettings.setIonOffset(0.5);
		shiftSettings.setPrecursorOffset(-0.25);
		print(new MassSpectrumFilter().applyFilter(List.of(massSpectrum), shiftSettings, new NullProgressMonitor()));
		System.out.println("Shifted, precursor now at m/z " + massSpectrum.getPrecursorIon() + ", dirty: " + massSpectrum.isDirty());
		SigmoidThresholdPeakPickerFilterSettings pickerSettings = new SigmoidThresholdPeakPickerFilterSettings();
		// Above every m/z built here, which tops out at 3200 before shifting.
		pickerSettings.setStopMZ(3300);
		pickerSettings.setResolution(300);
		pickerSettings.setNumberOfPeaks(0);
		pickerSettings.setNoiseFactor(0);
		print(new SigmoidThresholdPeakPickerFilter().applyFilter(List.of(massSpectrum), pickerSettings, new NullProgressMonitor()));
		// getPeaks returns the spectrum's own list, so it shows what the picker stored.
		for(IMassSpectrumPeak peak : massSpectrum.getPeaks()) {
			System.out.println("Peak at m/z " + peak.getIon() + ", abundance " + peak.getAbundance());
		}
	}

	private static void print(IProcessingInfo<IMassSpectrumFilterResult> processingInfo) {

		// Only messages are printed; any processing result is ignored.
		processingInfo.getMessages().forEach(message -> System.out.println(message.type() + " " + message.description() + ": " + message.message()));
	}
}
