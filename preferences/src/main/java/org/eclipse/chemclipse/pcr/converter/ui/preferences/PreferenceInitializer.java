package org.eclipse.chemclipse.pcr.converter.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Eclipse calls this when default preferences are first requested; an empty body leaves no
	 * defaults.
	 */
	@Override
	public void initializeDefaultPreferences() {

		// No default values to set.
	}
}
