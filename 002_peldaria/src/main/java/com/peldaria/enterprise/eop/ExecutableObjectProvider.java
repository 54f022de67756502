package com.peldaria.enterprise.eop;

import com.peldaria.enterprise.scenario.Call;
import com.peldaria.enterprise.scenario.TestcasePerIteration;

import java.util.HashMap;

/**
 * This is an API to convert a scenario XML into actual method calls. This is
 * typically implemented by a DPL-to-Java provider.
 */
public interface ExecutableObjectProvider {
	/**
	 * Pass global options to a provider
	 * 
	 * @param options
	 */
	public void setGlobalOptions(HashMap<String, String> options);

	/**
	 * Pass options to a provider
	 * 
	 * @param options
	 */
	public void setOptions(HashMap<String, String> options);

	/**
	 * Pass files to a provider
	 * 
	 * @param files
	 * @throws ExecutableObjectProviderException
	 */
	public void setFiles(HashMap<String, String> files) throws ExecutableObjectProviderException;

	/**
	 * Called when a call is provided
	 * 
	 * @param testcaseDetails
	 * 
	 * @param methodInCall
	 * @param object
	 * @return returns the completely constructed, ready-to-run monster
	 * @throws ExecutableObjectProviderException
	 *             when the given call cant be resolved
	 */
	public ExecutableObject getExecutableObject(TestcasePerIteration testcaseDetails, Call methodInCall, Object object) throws ExecutableObjectProviderException;

	/**
	 * Clear any cached objects
	 */
	public void clearCache();

	/**
	 * invoked on iteration end. Useful for provider to have information on when
	 * an iteration is complete
	 */
	public void iterationTeardown();

	/**
	 * invoked in the main thread to distroys an provider performed resources
	 */
	public void executionTeardown();
}
