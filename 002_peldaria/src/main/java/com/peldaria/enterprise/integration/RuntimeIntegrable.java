/*
 * Holds the integration outputs attached to a runtime item as named entries of type and content,
 * starting with one entry named Store whose content is an empty string list.
 */
package com.peldaria.enterprise.integration;

import java.util.ArrayList;

public class RuntimeIntegrable {
	public ArrayList<IntegrationInfo> integrations = new ArrayList<IntegrationInfo>();
	
	/**
	 * The type field tells readers how to interpret content, which is held as an untyped Object.
	 */
	public static class IntegrationInfo {
		public IntegrationInfo(final String theName) {
			this.name = theName;
		}
		public String name;
		public IntegrationProvider.IntegratorOutput type;
		public Object content;
	}

	public RuntimeIntegrable() {
		//initiate the store
		IntegrationInfo store = new IntegrationInfo("Store");
		store.type = IntegrationProvider.IntegratorOutput.StringArray ;
		store.content = new ArrayList<String>();
		integrations.add(store);
	}
}
