package com.peldaria.enterprise.eop;

import com.peldaria.enterprise.scenario.Call;

import java.lang.reflect.Method;

/**
 * This contains the actual executable items for a Call
 */
public class ExecutableObject {
	/**
	 * The Call that method, object and parameters were resolved from.
	 */
	public Call call;

	/**
	 * Object on which the method will be invoked. Can be null for public static
	 * method
	 */
	public Object object;

	/**
	 * If the method is 'sendButton', then this is set to 'sendButton'
	 */
	public Method method;

	/**
	 * The arguments for this method. Note, this might includes the inner
	 * scenario arguments as well!
	 */
	public Parameter[] parameters;

	/**
	 * Defaults to zero. AbstractExecutableObjectProvider.getExecutableObject does not set it.
	 */
	public int problableStepCount;

	/*
	 * Called when the testcase is complete. Optional.
	 */
	public void testCaseComplete() throws Exception {
	}
	/**
	 * To be called whenever scenario interafce instance is created. Can be 
	 * used in reseting instance each time the instance is created
	 */
	public void instanceComplete() throws Exception {
	}
}
