/*
 * An ion of a scan, with a settable m/z and a read-only abundance.
 */
package org.eclipse.chemclipse.msd.model.core;

public interface IIon {

	/**
	 * The m/z value.
	 */
	double getIon();

	void setIon(double ion);

	float getAbundance();
}
