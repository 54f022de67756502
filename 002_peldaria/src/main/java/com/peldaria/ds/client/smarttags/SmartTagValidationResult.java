package com.peldaria.ds.client.smarttags;

/**
 * Outcome of one sub-action; error is null when it passed.
 */
public class SmartTagValidationResult {
	public String validationName;
	public String error;
	public String smartTagName;
	public SubActionType type;
}
