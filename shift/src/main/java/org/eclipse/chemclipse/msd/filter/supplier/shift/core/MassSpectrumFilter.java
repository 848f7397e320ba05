package org.eclipse.chemclipse.msd.filter.supplier.shift.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.chemclipse.chromatogram.filter.result.ResultStatus;
import org.eclipse.chemclipse.chromatogram.msd.filter.core.massspectrum.AbstractMassSpectrumFilter;
import org.eclipse.chemclipse.chromatogram.msd.filter.result.IMassSpectrumFilterResult;
import org.eclipse.chemclipse.chromatogram.msd.filter.result.MassSpectrumFilterResult;
import org.eclipse.chemclipse.chromatogram.msd.filter.settings.IMassSpectrumFilterSettings;
import org.eclipse.chemclipse.model.core.IMassSpectrumPeak;
import org.eclipse.chemclipse.msd.filter.supplier.shift.settings.MassSpectrumFilterSettings;
import org.eclipse.chemclipse.msd.model.core.IIon;
import org.eclipse.chemclipse.msd.model.core.IIonMSn;
import org.eclipse.chemclipse.msd.model.core.IIonTransition;
import org.eclipse.chemclipse.msd.model.core.IRegularMassSpectrum;
import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.chemclipse.msd.model.core.IStandaloneMassSpectrum;
import org.eclipse.chemclipse.msd.model.implementation.IonMSn;
import org.eclipse.chemclipse.msd.model.implementation.IonTransition;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adds fixed offsets to m/z values. Ions, peaks and Q3 of transitions take the ion offset. The
 * precursor and Q1 of transitions take the precursor offset.
 */
public class MassSpectrumFilter extends AbstractMassSpectrumFilter {

	private static final String DESCRIPTION = "Mass Shift";

	@Override
	public IProcessingInfo<IMassSpectrumFilterResult> applyFilter(List<IScanMSD> massSpectra, IMassSpectrumFilterSettings filterSettings, IProgressMonitor monitor) {

		IProcessingInfo<IMassSpectrumFilterResult> processingInfo = validate(massSpectra, filterSettings);
		if(processingInfo.hasErrorMessages()) {
			return processingInfo;
		}
		// With settings of any other type, every scan is left unchanged and no message is added.
		if(filterSettings instanceof MassSpectrumFilterSettings massSpectrumFilterSettings) {
			for(IScanMSD massSpectrum : massSpectra) {
				processingInfo.addMessages(shift(massSpectrum, massSpectrumFilterSettings));
			}
		}
		return processingInfo;
	}

	private IProcessingInfo<IMassSpectrumFilterResult> shift(IScanMSD scanMSD, MassSpectrumFilterSettings filterSettings) {

		// Each scan is validated and checked on its own, so a rejected scan does not stop the
		// remaining ones.
		IProcessingInfo<IMassSpectrumFilterResult> processingInfo = validate(scanMSD, filterSettings);
		if(processingInfo.hasErrorMessages()) {
			return processingInfo;
		}
		double ionOffset = filterSettings.getIonOffset();
		double precursorOffset = filterSettings.getPrecursorOffset();
		// When both offsets are zero, the scan is left untouched and is not marked dirty.
		if(ionOffset == 0 && precursorOffset == 0) {
			processingInfo.setProcessingResult(new MassSpectrumFilterResult(ResultStatus.OK, "No offset given, the mass spectrum is unchanged."));
			return processingInfo;
		}
		// This runs before anything is changed, so a rejected scan keeps all its original values.
		// Example: ion 50.0 with offset -60.0 gives -10.0, and the scan is rejected.
		if(!isShiftable(scanMSD, ionOffset, precursorOffset)) {
			processingInfo.addErrorMessage(DESCRIPTION, "The offsets would result in a negative m/z value.");
			return processingInfo;
		}
		shiftIons(scanMSD, ionOffset, precursorOffset);
		if(ionOffset != 0 && scanMSD instanceof IStandaloneMassSpectrum standaloneMassSpectrum) { // Peaks are shifted together with the ions.
			for(IMassSpectrumPeak peak : standaloneMassSpectrum.getPeaks()) {
				peak.setIon(peak.getIon() + ionOffset);
			}
		}
		if(scanMSD instanceof IRegularMassSpectrum regularMassSpectrum) {
			regularMassSpectrum.setPrecursorIon(shiftMZ(regularMassSpectrum.getPrecursorIon(), precursorOffset));
		}
		scanMSD.setDirty(true);
		processingInfo.setProcessingResult(new MassSpectrumFilterResult(ResultStatus.OK, "The ions were shifted by " + ionOffset + " Da and the precursor by " + precursorOffset + " Da."));
		return processingInfo;
	}

	private static boolean isShiftable(IScanMSD scanMSD, double ionOffset, double precursorOffset) {

		for(IIon ion : scanMSD.getIons()) {
			if(ion.getIon() + ionOffset < 0) {
				return false;
			}
		}
		if(scanMSD instanceof IStandaloneMassSpectrum standaloneMassSpectrum) {
			for(IMassSpectrumPeak peak : standaloneMassSpectrum.getPeaks()) {
				if(peak.getIon() + ionOffset < 0) {
					return false;
				}
			}
		}
		if(scanMSD instanceof IRegularMassSpectrum regularMassSpectrum) {
			double precursor = regularMassSpectrum.getPrecursorIon();
			// A precursor of zero or less is kept as is by shiftMZ, so it never rejects the scan.
			// Transition values are not checked here because shiftMZ clamps them at zero.
			if(precursor > 0 && precursor + precursorOffset < 0) {
				return false;
			}
		}
		return true;
	}

	private static void shiftIons(IScanMSD scanMSD, double ionOffset, double precursorOffset) {

		// Shifted ions are collected first and the scan is refilled afterwards. Tandem ions are
		// replaced by new objects, and the ion list must not change while it is being iterated.
		List<IIon> shiftedIons = new ArrayList<>(scanMSD.getNumberOfIons());
		for(IIon ion : scanMSD.getIons()) {
			double shifted = ion.getIon() + ionOffset;
			if(ion instanceof IIonMSn ionMSn && ionMSn.getIonTransition() != null) { // Tandem MS ions get a new ion with a shifted copy of the transition.
				shiftedIons.add(new IonMSn(shifted, ion.getAbundance(), shiftIonTransition(ionMSn.getIonTransition(), ionOffset, precursorOffset)));
			} else {
				ion.setIon(shifted);
				shiftedIons.add(ion);
			}
		}
		scanMSD.removeAllIons();
		for(IIon ion : shiftedIons) {
			scanMSD.addIon(ion, false);
		}
	}

	private static IIonTransition shiftIonTransition(IIonTransition ionTransition, double ionOffset, double precursorOffset) {

		// Q1 belongs to the precursor and takes the precursor offset. Q3 belongs to the product
		// ion and takes the ion offset.
		IIonTransition shiftedIonTransition = new IonTransition(shiftMZ(ionTransition.getQ1StartIon(), precursorOffset), shiftMZ(ionTransition.getQ1StopIon(), precursorOffset), shiftMZ(ionTransition.getQ3StartIon(), ionOffset), shiftMZ(ionTransition.getQ3StopIon(), ionOffset), ionTransition.getCollisionEnergy(),
				ionTransition.getQ1Resolution(), ionTransition.getQ3Resolution(), ionTransition.getTransitionGroup(), ionTransition.getCompoundName());
		// The Q3 ion and dwell are not constructor arguments, so they are copied afterwards.
		shiftedIonTransition.updateQ3Ion(shiftMZ(ionTransition.getQ3Ion(), ionOffset));
		shiftedIonTransition.setDwell(ionTransition.getDwell());
		return shiftedIonTransition;
	}

	private static double shiftMZ(double mz, double offset) {

		// Non-positive values are kept as they are, shifted values are clamped at zero.
		if(mz <= 0) {
			return mz;
		}
		// Example: 3.0 with offset -5.0 gives 0.0.
		return Math.max(0, mz + offset);
	}
}
