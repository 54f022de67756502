package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.HashMap;

/**
 *         Entity for Log class.
 */
public class Log implements Serializable {

	/**
	 * type is for type.
	 */
	public String type;
	
	/**
	 * options is a Map of Options.
	 */
	public HashMap<String, String> options = new HashMap<String, String>();

	
	/**
	 * addOption adds options.
	 * 
	 * @param name
	 *            name
	 * @param value
	 *            value for option
	 */
	public void addOption(String name, String value) {
		// Putting an existing name replaces its previous value.
		options.put(name, value);
	}

	/**
	 * getOptions retrieves options.
	 * 
	 * @param name
	 *            name
	 * @return String
	 */
	public String getOptions(String name) {
		// Returns null for an option that was never added.
		return options.get(name);
	}
}
