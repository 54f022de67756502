package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *         Entity for Controller class.
 */
public class Controller implements Serializable {
	
	/**
	 * name is a string for name.
	 */
	public String name;
	
	/**
	 * rounds is a list for rounds.
	 */
	public ArrayList<Round> rounds = new ArrayList<Round>();
}
