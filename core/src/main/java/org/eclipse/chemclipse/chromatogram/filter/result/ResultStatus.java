/*
 * Result status of a filter, with OK as its only value.
 */
package org.eclipse.chemclipse.chromatogram.filter.result;

public enum ResultStatus {
	OK;
}
