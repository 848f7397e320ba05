package org.eclipse.chemclipse.msd.model.core;

/**
 * A tandem MS transition: the precursor window Q1 and the product window Q3, in m/z.
 */
public interface IIonTransition {

	double getQ1StartIon();

	double getQ1StopIon();

	double getQ3StartIon();

	double getQ3StopIon();

	double getQ3Ion();

	void updateQ3Ion(double q3Ion);

	double getCollisionEnergy();

	double getQ1Resolution();

	double getQ3Resolution();

	int getTransitionGroup();

	String getCompoundName();

	double getDwell();

	void setDwell(double dwell);
}
