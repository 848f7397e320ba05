package org.eclipse.chemclipse.processing.core;

/**
 * One message of a processing step; the solution tells the user what to do about it, if anything.
 */
public record ProcessingMessage(MessageType type, String description, String message, String solution) {

	public ProcessingMessage(MessageType type, String description, String message) {

		this(type, description, message, "");
	}
}
