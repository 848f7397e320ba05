/*
 * Defines one operation that takes the command-line arguments as a string array.
 */
package org.eclipse.chemclipse.rcp.app.cli;

public interface ICommandLineProcessor {

	void process(String[] args);
}
