package org.eclipse.chemclipse.processing.core;

/**
 * Categories under which processors are offered.
 */
public interface ICategories {

	String PEAK_PICKER = "Peak Picker";
}
