package org.eclipse.chemclipse.msd.model.core;

import java.util.List;

public interface IScanMSD {

	List<IIon> getIons();

	int getNumberOfIons();

	void removeAllIons();

	/**
	 * With checked, an ion is not added when one of the same m/z is already held.
	 */
	void addIon(IIon ion, boolean checked);

	boolean isDirty();

	void setDirty(boolean dirty);
}
