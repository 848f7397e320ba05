/*
 * Each getLogger call wraps the java.util.logging logger named by the class's full name. warn logs
 * the throwable at WARNING, with its message as the text.
 */
package org.eclipse.chemclipse.logging.core;

import java.util.logging.Level;

/**
 * Logs on behalf of a class through java.util.logging.
 */
public class Logger {

	private final java.util.logging.Logger logger;

	private Logger(Class<?> clazz) {

		logger = java.util.logging.Logger.getLogger(clazz.getName());
	}

	public static Logger getLogger(Class<?> clazz) {

		return new Logger(clazz);
	}

	public void warn(Throwable throwable) {

		logger.log(Level.WARNING, throwable.getMessage(), throwable);
	}
}
