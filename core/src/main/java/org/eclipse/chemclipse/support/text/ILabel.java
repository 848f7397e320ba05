package org.eclipse.chemclipse.support.text;

public interface ILabel {

	/**
	 * Text shown to the user.
	 */
	String label();
}
