package org.eclipse.chemclipse.msd.filter.supplier.shift.settings;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import org.eclipse.chemclipse.chromatogram.msd.filter.settings.AbstractMassSpectrumFilterSettings;
import org.eclipse.chemclipse.support.settings.DoubleSettingsProperty;

public class MassSpectrumFilterSettings extends AbstractMassSpectrumFilterSettings {

	/**
	 * The JSON names are the keys of stored settings. Renaming them changes which keys saved
	 * settings are read from.
	 */
	@JsonProperty(value = "Ion Offset [Da]", defaultValue = "0.0")
	@JsonPropertyDescription("Added to every ion and peak m/z, including the product ions of tandem MS. Use a negative value to shift towards lower masses.")
	@DoubleSettingsProperty(step = 1e-3)
	private double ionOffset = 0;
	/**
	 * When both offsets are zero, the filter reports success and leaves every scan unchanged.
	 */
	@JsonProperty(value = "Precursor Offset [Da]", defaultValue = "0.0")
	@JsonPropertyDescription("Added to the precursor m/z of tandem MS scans. Leave at zero to keep the precursor unchanged.")
	@DoubleSettingsProperty(step = 1e-3)
	private double precursorOffset = 0;

	public double getIonOffset() {

		return ionOffset;
	}

	public void setIonOffset(double ionOffset) {

		this.ionOffset = ionOffset;
	}

	public double getPrecursorOffset() {

		return precursorOffset;
	}

	public void setPrecursorOffset(double precursorOffset) {

		this.precursorOffset = precursorOffset;
	}
}
