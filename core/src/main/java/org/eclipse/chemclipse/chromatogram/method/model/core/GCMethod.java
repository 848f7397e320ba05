package org.eclipse.chemclipse.chromatogram.method.model.core;

/**
 * Contract for reading a GC method's temperature values by integer index.
 */
public interface GCMethod {

	/**
	 * Returns the temperature value of an index.
	 * 
	 * @param index
	 * @return float
	 */
	float getTemperature(int index);
}
