package org.eclipse.chemclipse.chromatogram.msd.filter.settings;

import org.eclipse.chemclipse.msd.model.core.IScanMSD;

public interface IMassSpectrumFilterSettings {

	/**
	 * Tells whether a filter with these settings may process the scan.
	 */
	boolean isValidFor(IScanMSD scanMSD);
}
