package com.peldaria.ds.client.validations;

/**
 * Script of a validations workbench that is run when the workbench is added (it defines what validations call).
 */
public class CustomAction {
	public String content;

	public CustomAction(String content) {
		this.content = content;
	}
}
