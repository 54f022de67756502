package com.peldaria.enterprise.scenario;

import java.util.HashMap;

/**
 *         Entity for TestNode class.
 */
public class TestNode extends Location {

	public String monitor;

    public String locationName;

    public String url;

	public HashMap<String, String> options;
    
	
	/**
	 * TestNode creates TestNode object.
	 * 
	 * @param theLocation
	 *            theLocation
	 * @param theName
	 *            theName
	 * @param theUrl
	 *            theUrl
	 * @param theMonitor
	 *            theMonitor
	 */
	public TestNode(String theLocation, String theName, String theUrl, String theMonitor) {
		// name is the field inherited from Location. username and password stay null.
		locationName = theLocation;
		name = theName;
		url = theUrl;
		monitor = theMonitor;
		// Each node gets its own empty options map.
		options = new HashMap<String, String>();
	}
}
