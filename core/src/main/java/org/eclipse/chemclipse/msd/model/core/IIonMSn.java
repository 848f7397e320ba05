package org.eclipse.chemclipse.msd.model.core;

/**
 * An ion of tandem MS, measured through a transition.
 */
public interface IIonMSn extends IIon {

	IIonTransition getIonTransition();
}
