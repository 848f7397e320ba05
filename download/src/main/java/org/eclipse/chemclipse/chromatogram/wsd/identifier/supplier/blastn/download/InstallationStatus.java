/*
 * Three installation states that getStatus returns for a database, each carrying the label exposed
 * through ILabel.
 */
package org.eclipse.chemclipse.chromatogram.wsd.identifier.supplier.blastn.download;

import org.eclipse.chemclipse.support.text.ILabel;

public enum InstallationStatus implements ILabel {

	NOT_INSTALLED("Not installed"),
	UPDATE_AVAILABLE("Update available"),
	UP_TO_DATE("Up to date");

	private String label = "";

	private InstallationStatus(String label) {

		this.label = label;
	}

	@Override
	public String label() {

		return label;
	}
}
