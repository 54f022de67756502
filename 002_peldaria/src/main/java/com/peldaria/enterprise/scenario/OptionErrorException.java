package com.peldaria.enterprise.scenario;

/**
 *         Entity for OptionErrorException class.
 */
public class OptionErrorException extends Exception {
	
	/**
	 * OptionErrorException is a constructor for OptionErrorException.
	 * 
	 * @param message
	 *            message
	 */
	public OptionErrorException(String message) {
		// This is a checked exception, so callers must catch or declare it.
		super(message);
	}
}
