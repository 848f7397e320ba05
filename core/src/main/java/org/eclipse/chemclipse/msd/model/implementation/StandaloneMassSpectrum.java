/*
 * In-memory spectrum whose ions, peaks, baseline and noise live in four lists. Each list is
 * created once and handed out by reference, so callers and filters change it in place. Ions can be
 * added with or without a duplicate m/z check, the precursor and the dirty flag are plain fields,
 * and the type is fixed at construction.
 */
package org.eclipse.chemclipse.msd.model.implementation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.chemclipse.model.core.IMassSpectrumPeak;
import org.eclipse.chemclipse.msd.model.core.IIon;
import org.eclipse.chemclipse.msd.model.core.IStandaloneMassSpectrum;
import org.eclipse.chemclipse.msd.model.core.MassSpectrumType;

public class StandaloneMassSpectrum implements IStandaloneMassSpectrum {

	private final List<IIon> ions = new ArrayList<>();
	private final List<IMassSpectrumPeak> peaks = new ArrayList<>();
	private final List<Double> baseline = new ArrayList<>();
	private final List<Double> noise = new ArrayList<>();
	private final MassSpectrumType massSpectrumType;
	/**
	 * Reads 0.0 until setPrecursorIon is called, which is the value for no precursor.
	 */
	private double precursorIon;
	private boolean dirty;

	public StandaloneMassSpectrum(MassSpectrumType massSpectrumType) {

		this.massSpectrumType = massSpectrumType;
	}

	@Override
	public List<IIon> getIons() {

		return ions;
	}

	@Override
	public int getNumberOfIons() {

		return ions.size();
	}

	@Override
	public void removeAllIons() {

		ions.clear();
	}

	@Override
	public void addIon(IIon ion, boolean checked) {

		// Uses exact double equality. With checked set, a new 100.0 is dropped when 100.0 is held,
		// but 100.0001 is added. The check scans every held ion on each add.
		if(!checked || ions.stream().noneMatch(held -> held.getIon() == ion.getIon())) {
			ions.add(ion);
		}
	}

	@Override
	public boolean isDirty() {

		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {

		this.dirty = dirty;
	}

	@Override
	public double getPrecursorIon() {

		return precursorIon;
	}

	@Override
	public void setPrecursorIon(double precursorIon) {

		this.precursorIon = precursorIon;
	}

	@Override
	public List<IMassSpectrumPeak> getPeaks() {

		return peaks;
	}

	@Override
	public List<Double> getBaseline() {

		return baseline;
	}

	@Override
	public List<Double> getNoise() {

		return noise;
	}

	@Override
	public MassSpectrumType getMassSpectrumType() {

		return massSpectrumType;
	}
}
