/*
 * Holds the parameters of the sigmoid threshold peak picker. Each is stored under its Jackson
 * property name and bounded for the settings editor by the Double and Int property annotations.
 * SigmoidThreshold.pick reads them through the getters, and the filter reads the noise factor and
 * number of peaks to choose its messages. isValidFor limits the filter to standalone profile
 * spectra, and the literature reference text is loaded from a resource bundled beside the class.
 */
package org.eclipse.chemclipse.msd.peakpicker.sigmoid.settings;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.chemclipse.chromatogram.msd.filter.settings.AbstractMassSpectrumFilterSettings;
import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.chemclipse.msd.model.core.IStandaloneMassSpectrum;
import org.eclipse.chemclipse.msd.model.core.MassSpectrumType;
import org.eclipse.chemclipse.processing.core.ICategories;
import org.eclipse.chemclipse.support.literature.LiteratureReference;
import org.eclipse.chemclipse.support.settings.DoubleSettingsProperty;
import org.eclipse.chemclipse.support.settings.IntSettingsProperty;

public class SigmoidThresholdPeakPickerFilterSettings extends AbstractMassSpectrumFilterSettings {

	/**
	 * This is an inclusive m/z window for candidate maxima. The first and last data points are
	 * never candidates, whatever the window.
	 */
	@JsonProperty(value = "Start m/z", defaultValue = "3000")
	@DoubleSettingsProperty(minValue = 0)
	private double startMZ = 3000;
	@JsonProperty(value = "Stop m/z", defaultValue = "13000")
	@DoubleSettingsProperty(minValue = 0)
	private double stopMZ = 13000;
	/**
	 * The tolerance is m/z divided by R, so at m/z 8000 and R 800 a maximum must dominate ±10. An
	 * equal point to its left rejects it but an equal point to its right does not, so a flat top
	 * yields its leftmost point. The minimum of 1 keeps the divisor above zero.
	 */
	@JsonProperty(value = "Resolution", defaultValue = "800")
	@JsonPropertyDescription(value = "Relative m/z resolution R. A peak apex is the most intense point within m/z ± m/z / R.")
	@IntSettingsProperty(minValue = 1)
	private int resolution = 800;
	/**
	 * This is used only when Number of Peaks is 0. A maximum is kept when its height minus the
	 * noise term, divided by its unscaled sigmoid height, exceeds this value. The 4th to 13th
	 * range holds only when there are at least 13 maxima.
	 */
	@JsonProperty(value = "Scaling Factor", defaultValue = "1.5")
	@JsonPropertyDescription(value = "Height of the sigmoid relative to the mean of the 4th to 13th most intense peaks.")
	@DoubleSettingsProperty(minValue = 0, step = 0.1)
	private double scalingFactor = 1.5;
	/**
	 * The sigmoid falls with rising m/z as 1 / (1 + exp(exp(-l)(m/z - center))). With l = 7.5, at
	 * 1000 above the center it is about 0.365 of its height. A smaller or negative l makes the
	 * step sharper.
	 */
	@JsonProperty(value = "Slope", defaultValue = "7.5")
	@JsonPropertyDescription(value = "Slope parameter l of the sigmoid, its steepness is exp(-l).")
	@DoubleSettingsProperty(step = 0.5)
	private double slope = 7.5;
	/**
	 * At this m/z the sigmoid is exactly half of its scaled height.
	 */
	@JsonProperty(value = "Center m/z", defaultValue = "7000")
	@JsonPropertyDescription(value = "Inflection point of the sigmoid.")
	@DoubleSettingsProperty(minValue = 0)
	private double centerMZ = 7000;
	/**
	 * The noise term enters both the picking test and the reported threshold. A value above 0
	 * requires estimated noise, or the filter reports an error.
	 */
	@JsonProperty(value = "Noise Factor", defaultValue = "3")
	@JsonPropertyDescription(value = "Multiple of the estimated noise added to the threshold.")
	@DoubleSettingsProperty(minValue = 0, step = 0.5)
	private double noiseFactor = 3;
	/**
	 * The peaks with the largest critical scaling are kept, and the scaling factor becomes that of
	 * the first one dropped. With no more candidates than requested, all are kept and the factor
	 * is 0. The default of 30 therefore overrides the fixed scaling factor.
	 */
	@JsonProperty(value = "Number of Peaks", defaultValue = "30")
	@JsonPropertyDescription(value = "If larger than 0, the scaling factor is adjusted until this many peaks are picked.")
	@IntSettingsProperty(minValue = 0)
	private int numberOfPeaks = 30;

	public double getStartMZ() {

		return startMZ;
	}

	public void setStartMZ(double startMZ) {

		this.startMZ = startMZ;
	}

	public double getStopMZ() {

		return stopMZ;
	}

	public void setStopMZ(double stopMZ) {

		this.stopMZ = stopMZ;
	}

	public int getResolution() {

		return resolution;
	}

	public void setResolution(int resolution) {

		this.resolution = resolution;
	}

	public double getScalingFactor() {

		return scalingFactor;
	}

	public void setScalingFactor(double scalingFactor) {

		this.scalingFactor = scalingFactor;
	}

	public double getSlope() {

		return slope;
	}

	public void setSlope(double slope) {

		this.slope = slope;
	}

	public double getCenterMZ() {

		return centerMZ;
	}

	public void setCenterMZ(double centerMZ) {

		this.centerMZ = centerMZ;
	}

	public double getNoiseFactor() {

		return noiseFactor;
	}

	public void setNoiseFactor(double noiseFactor) {

		this.noiseFactor = noiseFactor;
	}

	public int getNumberOfPeaks() {

		return numberOfPeaks;
	}

	public void setNumberOfPeaks(int numberOfPeaks) {

		this.numberOfPeaks = numberOfPeaks;
	}

	@Override
	public boolean isValidFor(IScanMSD scanMSD) {

		if(scanMSD instanceof IStandaloneMassSpectrum standaloneMassSpectrum) {
			// Centroid and other spectrum types are refused, as are scans that are not standalone
			// spectra.
			if(standaloneMassSpectrum.getMassSpectrumType() == MassSpectrumType.PROFILE) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public String getCategory() {

		return ICategories.PEAK_PICKER;
	}

	@Override
	public List<LiteratureReference> getLiteratureReferences() {

		List<LiteratureReference> literatureReferences = new ArrayList<>();
		literatureReferences.add(createLiteratureReference("2026.05.08.723807.ris", "https://doi.org/10.64898/2026.05.08.723807"));
		return literatureReferences;
	}

	private static LiteratureReference createLiteratureReference(String file, String url) {

		String content = url;
		// The resource is looked up relative to this class's package. If it is missing or
		// unreadable, a warning is logged and the reference keeps the given url text. Bytes are
		// decoded with the platform default charset.
		try (InputStream inputStream = SigmoidThresholdPeakPickerFilterSettings.class.getResourceAsStream(file)) {
			content = new String(inputStream.readAllBytes());
		} catch(Exception e) {
			Logger.getLogger(SigmoidThresholdPeakPickerFilterSettings.class).warn(e);
		}
		return new LiteratureReference(content);
	}
}
