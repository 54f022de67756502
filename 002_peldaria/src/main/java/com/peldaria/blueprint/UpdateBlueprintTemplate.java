/*
 * Ant task that checks its type, input and output attributes, reads the input file as a JSON
 * object, and passes it to UpdateBPTemplate.updateBP. It also passes the type, the output file,
 * the base directory and the optional resource. Input and output paths are resolved against the
 * project base directory. Any failure while reading or updating is rethrown as a BuildException.
 */
package com.peldaria.blueprint;

import com.peldaria.blueprint.template.UpdateBPTemplate;
import com.peldaria.enterprise.tool.util.StreamUtils;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class UpdateBlueprintTemplate extends Task {
	private String type;
	private String input;
	private String output;
	private String resource;

	public void execute() throws BuildException{
		String baseDir = getProject().getBaseDir().getAbsolutePath();
		System.out.println("\nStarting UpdateBlueprintTemplate target with following parameters: "
				+ "\n  baseDir     : "+baseDir
				+ "\n  type        : "+this.type
				+ "\n  input       : "+this.input
				+ "\n  output      : "+this.output
				+ "\n  resource    : "+this.resource+"\n");
		
		if (this.type == null){
			throw new BuildException("type parameter is required");
		}
		
		if (this.input == null){
			throw new BuildException("input parameter is required");
		}
		
		System.out.println("Using current BASE dir: "+baseDir);
		
		File inputFile = new File(baseDir+"/"+this.input);
		// exists() accepts directories as well as files. Because this check comes before the
		// output check, a missing output attribute is reported only once the input exists.
		if(!inputFile.exists()){
			throw new BuildException("Input parameter is not a file: " + baseDir +"/"+ inputFile.getAbsolutePath());
		}
		
		if (this.output == null){
			throw new BuildException("Output parameter is required");
		}
		
		try {
			// The base directory is passed with a trailing slash, and resource is passed
			// unchecked, so it may be null.
			new UpdateBPTemplate().updateBP(this.type, new JSONObject(StreamUtils.readStream(inputFile)), new File(baseDir+"/"+this.output), getProject().getBaseDir()+"/", this.resource);
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
	
}
