/*
 * Ion whose abundance is fixed at construction while its m/z stays settable, so the m/z axis can
 * be moved without replacing the ion.
 */
package org.eclipse.chemclipse.msd.model.implementation;

import org.eclipse.chemclipse.msd.model.core.IIon;

public class Ion implements IIon {

	private double ion;
	private final float abundance;

	public Ion(double ion, float abundance) {

		this.ion = ion;
		this.abundance = abundance;
	}

	@Override
	public double getIon() {

		return ion;
	}

	@Override
	public void setIon(double ion) {

		this.ion = ion;
	}

	@Override
	public float getAbundance() {

		return abundance;
	}
}
