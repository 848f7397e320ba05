/*
 * Empty abstract base for command-line processors; subclasses must still implement process.
 */
package org.eclipse.chemclipse.rcp.app.cli;

public abstract class AbstractCommandLineProcessor implements ICommandLineProcessor {
}
