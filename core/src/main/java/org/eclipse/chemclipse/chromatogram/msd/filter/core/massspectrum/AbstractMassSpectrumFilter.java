/*
 * Base for mass spectrum filters. A subclass implements applyFilter and can call either validate
 * method first: one checks the list handed in, the other checks each scan. Each call returns a
 * fresh ProcessingInfo that holds error messages for the problems found and no result. The caller
 * tests hasErrorMessages on it before filtering.
 */
package org.eclipse.chemclipse.chromatogram.msd.filter.core.massspectrum;

import java.util.List;

import org.eclipse.chemclipse.chromatogram.msd.filter.result.IMassSpectrumFilterResult;
import org.eclipse.chemclipse.chromatogram.msd.filter.settings.IMassSpectrumFilterSettings;
import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;
import org.eclipse.chemclipse.processing.core.ProcessingInfo;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractMassSpectrumFilter {

	/**
	 * Description given with every error message these checks add.
	 */
	private static final String DESCRIPTION = "Mass Spectrum Filter";

	public abstract IProcessingInfo<IMassSpectrumFilterResult> applyFilter(List<IScanMSD> massSpectra, IMassSpectrumFilterSettings filterSettings, IProgressMonitor monitor);

	/**
	 * Checks the input as a whole; whether the settings suit each scan is left to the filter.
	 */
	protected IProcessingInfo<IMassSpectrumFilterResult> validate(List<IScanMSD> massSpectra, IMassSpectrumFilterSettings filterSettings) {

		IProcessingInfo<IMassSpectrumFilterResult> processingInfo = new ProcessingInfo<>();
		// The two checks are independent, so a null list with null settings yields two errors.
		if(massSpectra == null || massSpectra.isEmpty()) {
			processingInfo.addErrorMessage(DESCRIPTION, "There is no mass spectrum to filter.");
		}
		if(filterSettings == null) {
			processingInfo.addErrorMessage(DESCRIPTION, "The filter settings are missing.");
		}
		return processingInfo;
	}

	protected IProcessingInfo<IMassSpectrumFilterResult> validate(IScanMSD scanMSD, IMassSpectrumFilterSettings filterSettings) {

		IProcessingInfo<IMassSpectrumFilterResult> processingInfo = new ProcessingInfo<>();
		if(scanMSD == null) {
			processingInfo.addErrorMessage(DESCRIPTION, "There is no mass spectrum to filter.");
		} else if(filterSettings == null) {
			processingInfo.addErrorMessage(DESCRIPTION, "The filter settings are missing.");
		} else if(!filterSettings.isValidFor(scanMSD)) {
			processingInfo.addErrorMessage(DESCRIPTION, "The filter settings are not valid for this mass spectrum.");
		}
		return processingInfo;
	}
}
