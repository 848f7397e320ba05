package org.eclipse.chemclipse.processing.core;

import java.util.List;

/**
 * Collects the messages of a processing step and its result.
 */
public interface IProcessingInfo<T> {

	void addMessage(ProcessingMessage processingMessage);

	void addErrorMessage(String description, String message);

	/**
	 * Adds the messages of another processing info, not its result.
	 */
	void addMessages(IProcessingInfo<?> processingInfo);

	List<ProcessingMessage> getMessages();

	boolean hasErrorMessages();

	void setProcessingResult(T processingResult);

	T getProcessingResult();
}
