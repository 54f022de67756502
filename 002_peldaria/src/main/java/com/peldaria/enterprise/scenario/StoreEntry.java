package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *         Entity for StoreEntry class.
 */
public class StoreEntry implements Serializable {
	public static class StoreElement implements Serializable {
		public String name;
		public String target;
		public String format;
		public String postprocessing;
	}

	/**
	 * type is for type.
	 */
	public String type;
	
	/**
	 * testcase is for testcase.
	 */
	public String testcase;
	
	/**
	 * step is for step.
	 */
	public String step;
	
	/**
	 * request is for request.
	 */
	public String request;
	
	/**
	 * storeList is a list of stores.
	 */
	public ArrayList<StoreElement> storeList = new ArrayList<StoreElement>();

	
	/**
	 * getStoreData retrieves store data.
	 * 
	 * @return String
	 */
	public String getStoreData() {
		// Builds a multi-line text dump of this entry. An empty storeList yields only the header
		// lines.
		StringBuilder sb = new StringBuilder();
		sb.append("Store Entries information" + "\n");
		sb.append("Type " + type + "\n");
		sb.append("Testcase " + testcase + "\n");
		sb.append("Step " + step + "\n");
		sb.append("Request " + request + "\n");

		for (StoreElement entry : storeList) {
			sb.append("\tStore ");
			// Each element contributes its name, target and format lines.
			sb.append("\t\tName " + entry.name + "\n");
			sb.append("\t\tTarget " + entry.target + "\n");
			sb.append("\t\tFormat " + entry.format + "\n");
		}
		sb.append("\n");
		return sb.toString();
	}
}
