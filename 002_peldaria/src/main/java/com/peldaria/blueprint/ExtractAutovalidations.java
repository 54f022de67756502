/*
 * Ant task that logs in through a PeldariaRestClient and writes the text returned by
 * extractAutovalidations to a file. The controller object of the aiqCreds file supplies the
 * username, the password and optionally the url. The consoleDetails file is read only when that
 * url is absent.
 */
package com.peldaria.blueprint;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.util.Util;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class ExtractAutovalidations extends Task {
	
	private String aiqCreds;
	private String consoleDetails;
	private String output;
	

	public void setAiqCreds(String aiqCreds) {
		this.aiqCreds = aiqCreds;
	}
	
	public void setConsoleDetails(String paramsFile) {
		this.consoleDetails = paramsFile;
	}
	
	public void setOutput(String output) {
		this.output = output;
	}

	public void execute() throws BuildException {
		try {
			String baseDir = getProject().getBaseDir().getAbsolutePath() + File.separator;
			JSONObject jsonController = Util.readJSONFromFile(baseDir + aiqCreds).getJSONObject("controller");
			
			String dns = "";
			
			// A url in the credentials file takes precedence; otherwise the top-level url of the
			// consoleDetails file is used.
			if (jsonController.has("url")) {
				dns = jsonController.getString("url");
				System.out.println("Url received from " + aiqCreds + " file: " + dns);
			} else {
				dns = Util.readJSONFromFile(baseDir + consoleDetails).getString("url");
				System.out.println("Url received from consoleDetails file: " + dns);
			}
			
			PeldariaRestClient restClient = new PeldariaRestClient(dns);
			boolean logged = restClient.logIn(jsonController.getString("username"), jsonController.getString("password"));
			if (!logged) throw new Exception("Unable to login with username " + jsonController.getString("username"));
			
			String results = restClient.extractAutovalidations();
			// The output path is used as given, not joined to the base directory, and getBytes
			// encodes with the platform default charset.
			FileOutputStream fos = new FileOutputStream(output);
			fos.write(results.getBytes());

		} catch(Exception e){
			throw new BuildException(e);
		}
	}

}
