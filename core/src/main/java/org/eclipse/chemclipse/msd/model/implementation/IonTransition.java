/*
 * Holds a tandem MS transition. The Q1 and Q3 windows, collision energy, resolutions, group and
 * compound name are fixed at construction, while the Q3 ion and the dwell stay mutable. The Q3 ion
 * is derived once from the Q3 window; after that it changes only through updateQ3Ion, and the
 * window bounds keep their constructed values.
 */
package org.eclipse.chemclipse.msd.model.implementation;

import org.eclipse.chemclipse.msd.model.core.IIonTransition;

public class IonTransition implements IIonTransition {

	private final double q1StartIon;
	private final double q1StopIon;
	private final double q3StartIon;
	private final double q3StopIon;
	private final double collisionEnergy;
	private final double q1Resolution;
	private final double q3Resolution;
	private final int transitionGroup;
	private final String compoundName;
	/**
	 * Mutable, unlike the window bounds. Nothing checks the value given to updateQ3Ion, so it may
	 * lie outside the Q3 window.
	 */
	private double q3Ion;
	/**
	 * Not set by the constructor, so it reads 0.0 until setDwell is called.
	 */
	private double dwell;

	/**
	 * The Q3 ion starts at the middle of the Q3 window.
	 */
	public IonTransition(double q1StartIon, double q1StopIon, double q3StartIon, double q3StopIon, double collisionEnergy, double q1Resolution, double q3Resolution, int transitionGroup, String compoundName) {

		this.q1StartIon = q1StartIon;
		this.q1StopIon = q1StopIon;
		this.q3StartIon = q3StartIon;
		this.q3StopIon = q3StopIon;
		this.collisionEnergy = collisionEnergy;
		this.q1Resolution = q1Resolution;
		this.q3Resolution = q3Resolution;
		this.transitionGroup = transitionGroup;
		this.compoundName = compoundName;
		// E.g. a window from 3199 to 3201 gives 3200. Nothing checks that start lies below stop.
		this.q3Ion = (q3StartIon + q3StopIon) / 2;
	}

	@Override
	public double getQ1StartIon() {

		return q1StartIon;
	}

	@Override
	public double getQ1StopIon() {

		return q1StopIon;
	}

	@Override
	public double getQ3StartIon() {

		return q3StartIon;
	}

	@Override
	public double getQ3StopIon() {

		return q3StopIon;
	}

	@Override
	public double getQ3Ion() {

		return q3Ion;
	}

	@Override
	public void updateQ3Ion(double q3Ion) {

		this.q3Ion = q3Ion;
	}

	@Override
	public double getCollisionEnergy() {

		return collisionEnergy;
	}

	@Override
	public double getQ1Resolution() {

		return q1Resolution;
	}

	@Override
	public double getQ3Resolution() {

		return q3Resolution;
	}

	@Override
	public int getTransitionGroup() {

		return transitionGroup;
	}

	@Override
	public String getCompoundName() {

		return compoundName;
	}

	@Override
	public double getDwell() {

		return dwell;
	}

	@Override
	public void setDwell(double dwell) {

		this.dwell = dwell;
	}
}
