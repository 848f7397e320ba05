package org.eclipse.chemclipse.pcr.converter.ui.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {
}
