/*
 * Holds the status and description given to its constructor, unchanged and unchecked. Either
 * getter returns null if null was passed.
 */
package org.eclipse.chemclipse.chromatogram.msd.filter.result;

import org.eclipse.chemclipse.chromatogram.filter.result.ResultStatus;

public class MassSpectrumFilterResult implements IMassSpectrumFilterResult {

	private final ResultStatus resultStatus;
	private final String description;

	public MassSpectrumFilterResult(ResultStatus resultStatus, String description) {

		this.resultStatus = resultStatus;
		this.description = description;
	}

	@Override
	public ResultStatus getResultStatus() {

		return resultStatus;
	}

	@Override
	public String getDescription() {

		return description;
	}
}
