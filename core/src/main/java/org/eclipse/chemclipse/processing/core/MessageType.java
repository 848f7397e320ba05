/*
 * Kind of a processing message; ERROR marks a failed step.
 */
package org.eclipse.chemclipse.processing.core;

public enum MessageType {
	ERROR, INFO;
}
