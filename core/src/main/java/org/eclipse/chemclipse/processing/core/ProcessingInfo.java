/*
 * List-backed processing info. Messages accumulate in insertion order, and the result is a single
 * slot that stays null until set.
 */
package org.eclipse.chemclipse.processing.core;

import java.util.ArrayList;
import java.util.List;

public class ProcessingInfo<T> implements IProcessingInfo<T> {

	private final List<ProcessingMessage> messages = new ArrayList<>();
	private T processingResult;

	@Override
	public void addMessage(ProcessingMessage processingMessage) {

		messages.add(processingMessage);
	}

	@Override
	public void addErrorMessage(String description, String message) {

		addMessage(new ProcessingMessage(MessageType.ERROR, description, message));
	}

	@Override
	public void addMessages(IProcessingInfo<?> processingInfo) {

		// Copies the other info's messages as they stand now, so messages it gains later do not
		// appear here.
		messages.addAll(processingInfo.getMessages());
	}

	@Override
	public List<ProcessingMessage> getMessages() {

		return messages;
	}

	@Override
	public boolean hasErrorMessages() {

		// Scans every message on each call; an empty list gives false.
		return messages.stream().anyMatch(message -> message.type() == MessageType.ERROR);
	}

	@Override
	public void setProcessingResult(T processingResult) {

		this.processingResult = processingResult;
	}

	@Override
	public T getProcessingResult() {

		return processingResult;
	}
}
