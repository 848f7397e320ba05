/*
 * Outcome of a mass spectrum filter: a status and a description.
 */
package org.eclipse.chemclipse.chromatogram.msd.filter.result;

import org.eclipse.chemclipse.chromatogram.filter.result.ResultStatus;

public interface IMassSpectrumFilterResult {

	ResultStatus getResultStatus();

	String getDescription();
}
