/*
 * Holds one integration read by processXML: its label, kind, data text and the test method it
 * belongs to.
 */
package com.peldaria.ivy;

public class Integration {
	public String name;
	public IntegrationType type;
	public String data;
	public String currentMethod;
	
	public Integration(String theName, IntegrationType theType, String theData, String theMethod) {
		this.name = theName;
		this.type = theType;
		this.data = theData;
		this.currentMethod = theMethod;
	}
	
}
