package com.peldaria.enterprise.tool;

/**
 * RuntimeAssertStore.. store the runtime assert
 */
public interface RuntimeAssertStore {	
	
	/**
	 * Runs after the request is added to the step, and may throw unchecked exceptions.
	 */
	public void processRequest(RuntimeStepInformation step, RequestDetails request) throws RuntimeException;

}
