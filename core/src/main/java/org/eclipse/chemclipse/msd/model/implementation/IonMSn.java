/*
 * Ion that carries the transition it was measured through. The transition reference is fixed, and
 * the inherited settable m/z is kept apart from the transition's Q3 ion.
 */
package org.eclipse.chemclipse.msd.model.implementation;

import org.eclipse.chemclipse.msd.model.core.IIonMSn;
import org.eclipse.chemclipse.msd.model.core.IIonTransition;

public class IonMSn extends Ion implements IIonMSn {

	private final IIonTransition ionTransition;

	public IonMSn(double ion, float abundance, IIonTransition ionTransition) {

		super(ion, abundance);
		this.ionTransition = ionTransition;
	}

	@Override
	public IIonTransition getIonTransition() {

		return ionTransition;
	}
}
