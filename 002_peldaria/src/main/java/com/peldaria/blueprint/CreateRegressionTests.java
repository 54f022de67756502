/*
 * Ant task that stores an aiqCreds attribute; running it performs no work and throws nothing.
 */
package com.peldaria.blueprint;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class CreateRegressionTests extends Task {

	private String aiqCreds;

	public void setAiqCreds(String aiqCreds) {
		this.aiqCreds = aiqCreds;

	}

	@Override
	public void execute() throws BuildException {
		
	}
}
