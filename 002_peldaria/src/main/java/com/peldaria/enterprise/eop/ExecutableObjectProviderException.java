/*
 * Checked exception for provider failures; the three constructors pass a message, a cause, or both
 * straight to Exception.
 */
package com.peldaria.enterprise.eop;

public class ExecutableObjectProviderException extends Exception {
	public ExecutableObjectProviderException(String reason) {
		super(reason);
	}

	public ExecutableObjectProviderException(Throwable reason) {
		super(reason);
	}

	public ExecutableObjectProviderException(String reason, Throwable cause) {
		super(reason, cause);
	}
	
}
