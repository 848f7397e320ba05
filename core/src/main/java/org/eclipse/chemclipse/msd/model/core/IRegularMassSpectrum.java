package org.eclipse.chemclipse.msd.model.core;

public interface IRegularMassSpectrum extends IScanMSD {

	/**
	 * The precursor m/z of a tandem MS scan, 0 when there is none.
	 */
	double getPrecursorIon();

	void setPrecursorIon(double precursorIon);
}
