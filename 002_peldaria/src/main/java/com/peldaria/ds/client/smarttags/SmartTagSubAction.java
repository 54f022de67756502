package com.peldaria.ds.client.smarttags;

/**
 * Extractor or validator of a smart tag as the script code to run around an action.
 */
public class SmartTagSubAction {
	public String smartTagName;
	public String name;
	public String jsCode;
	public SubActionType type;
}
