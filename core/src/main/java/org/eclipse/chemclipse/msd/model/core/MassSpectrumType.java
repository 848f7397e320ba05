/*
 * Whether a spectrum holds profile data or centroided data.
 */
package org.eclipse.chemclipse.msd.model.core;

public enum MassSpectrumType {
	PROFILE, CENTROID;
}
