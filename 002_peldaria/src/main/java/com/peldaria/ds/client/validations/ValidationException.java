package com.peldaria.ds.client.validations;

/**
 * Outcome of a validation that is not a plain pass; reported as a failure or only logged.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public final boolean shouldBeReportedAsFailure;

	public ValidationException(String message, boolean shouldBeReportedAsFailure) {
		super(message);
		this.shouldBeReportedAsFailure = shouldBeReportedAsFailure;
	}
}
