package org.eclipse.chemclipse.chromatogram.msd.filter.settings;

import java.util.List;

import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.chemclipse.support.literature.LiteratureReference;

/**
 * Defaults for mass spectrum filter settings: valid for every scan, no category, no literature.
 */
public abstract class AbstractMassSpectrumFilterSettings implements IMassSpectrumFilterSettings {

	@Override
	public boolean isValidFor(IScanMSD scanMSD) {

		return true;
	}

	public String getCategory() {

		return "";
	}

	public List<LiteratureReference> getLiteratureReferences() {

		return List.of();
	}
}
