package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *         Entity for Argument class.
 */
public class Argument implements Serializable {

	/**
	 * name is for name.
	 */
	public String  name;
	
	/**
	 * value is for value.
	 */
	public String  value;
	
	/**
	 * dpl is for dpl.
	 */
	public String  dpl;
	
	/**
	 * method is for method.
	 */
	public String  method;
	
	/**
	 * isDPL is a flag to know if arg is a DPL.
	 */
	public boolean isDPL;
	
	/**
	 * arguments is a list of arguments.
	 */
	public ArrayList<Argument> arguments;

	
	/**
	 * Creates a plain value argument.
	 * 
	 * @param theName
	 *        theName
	 * @param theValue
	 *            theValue
	 */
	public Argument(String theName, String theValue) {
		// A plain value argument leaves dpl, method and arguments null, so callers check isDPL
		// before reading arguments.
		name = theName;
		value = theValue;
		isDPL = false;
	}

	
	/**
	 * Creates a DPL argument.
	 * 
	 * @param theName
	 *            theName
	 * @param theDPL
	 *            Name of DPL
	 * @param theMethod
	 *            Method to use
	 */
	public Argument(String theName, String theDPL, String theMethod) {
		name = theName;
		dpl = theDPL;
		method = theMethod;
		isDPL = true;
		// Only DPL arguments get a nested list, starting empty, so nested arguments can be added
		// right after construction.
		arguments = new ArrayList<Argument>();
	}
}
