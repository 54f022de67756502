package com.peldaria.enterprise.eop;

/**
 * A simple convinience class to hold information on an argument. Either the
 * value will be used or dpl+method+arguments will be used to construct the
 * method
 */
public class Parameter {
	/**
	 * The DPL object container for this method. this is unused if value is not
	 * null
	 */
	public String dpl;
	/**
	 * The actual method to be used for this argument. this is unused if value is
	 * not null
	 */
	public String method;
	/**
	 * The actual basic arguments (recursively ) for the dependant method. Can
	 * be null if no arguments
	 */
	public Parameter[] arguments;

	/**
	 * The actual value. This can be null which implies the parameter isnt used
	 * for resolving
	 */
	public Object value;
}
