/*
 * Ant task that logs in to a remote controller and has it generate scripts and a scenario from a
 * local JSON configuration. execute validates fileConfig, loads the configuration with
 * readConfigScenario, resolves the server URL and credentials, and recreates the remote output
 * folder. It then fills server-side paths into the configuration and sends it to generateScripts.
 * readFileToString is a separate helper that copies a text file while replacing its widgetLibrary
 * line.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

/**
 * 
 * Class to Generate scripts from ANT
 */
public class GenerateScenario extends Task {


	private String fileConfig;
	private String aiqCreds;
	private String logsRemoteFolder;
	private String outputFolder;
	private String projectName;
	/**
	 * Falls back to consoleDetails.json when not set, and is read only when the credentials file
	 * has no url.
	 */
	private String consoleDetails;
	
	public GenerateScenario() {
		super();
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}
	
	public void setlogsRemoteFolder(String logsRemoteFolder) {
		this.logsRemoteFolder = logsRemoteFolder;
	}
	
	public void setAiqCreds(String aiqCreds) {
		this.aiqCreds = aiqCreds;
	}	
	
	public void setFileConfig(String fileConfig) {
		this.fileConfig = fileConfig;
	}
	
	public void setConsoleDetails(String paramsFile) {
		this.consoleDetails = paramsFile;
	}
	
	public void execute() throws BuildException {
		// Runs before any file or network access, so a missing or empty fileConfig fails with no
		// side effects.
		this.validateFields();
		String blueprintFile;
		String remoteFolder;
		String dns;
		
		String baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
			
		try {
			if(this.consoleDetails == null) {
				System.out.println("consoleDetails parameter not specified, using consoleDetails.json");
				this.consoleDetails = "consoleDetails.json";
			}
			
			System.out.println("Reading create scenario configuration file " + baseDir + fileConfig);
			JSONObject jsonFields = this.readConfigScenario(baseDir + fileConfig);

			JSONObject jsonController = Util.readJSONFromFile(baseDir + this.aiqCreds).getJSONObject("controller");

			dns ="";
			
			if(jsonController.has("url")) {
				dns = jsonController.getString("url");
				System.out.println("Url received from " + aiqCreds + " file: " + dns);
			} else {
				dns = Util.readJSONFromFile(baseDir + this.consoleDetails).getString("url");
				System.out.println("Url received from consoleDetails file: " + dns);
			}
			
			PeldariaRestClient restclient = new PeldariaRestClient(dns);
			System.out.println("Loggin to Peldaria server " + dns);
			Boolean logged = restclient.logIn(jsonController.getString("username"), jsonController.getString("password"));
			
			if (!logged)
				throw new Exception("Unable to login with username " + jsonController.getString("username"));

			// Backslashes are normalised and one trailing slash removed so the joins below produce
			// single slashes.
			remoteFolder = jsonController.getString("workFolder").replace("\\", "/");
			if(remoteFolder.endsWith("/")) {
				remoteFolder = remoteFolder.substring(0, remoteFolder.length() - 1);
			}
			blueprintFile = remoteFolder + "/" + projectName +".abp";
			// The SERVER prefix is followed by exactly one slash: workFolder "/work" with project
			// "Proj" gives "SERVER/work/Proj.abp", and "C:\\work\\" gives
			// "SERVER/C:/work/Proj.abp".
			if(remoteFolder.startsWith("/")) {
				blueprintFile = "SERVER" + blueprintFile;
			} else {
				blueprintFile = "SERVER/" + blueprintFile;
			}
			
			System.out.println("Remote blueprint file: " + blueprintFile);
			System.out.println("Logs Remote Folder: " + logsRemoteFolder);
			System.out.println("");
			
			System.out.println("Creating output folder " + remoteFolder + "/" +  outputFolder);
			// The folder is removed and recreated through the unprefixed path, before remoteFolder
			// itself receives the SERVER prefix below.
			restclient.deleteOutputFolder(remoteFolder + "/" +  outputFolder);
			restclient.createDirectory(remoteFolder + "/" +  outputFolder);
			
			if(remoteFolder.startsWith("/")) {
				remoteFolder = "SERVER" + remoteFolder;
			} else {
				remoteFolder = "SERVER/" + remoteFolder;
			}
			jsonFields.getJSONObject("MasterKey");

			// The configuration must already contain MasterKey, ServerLogs and Output objects,
			// with Output.scenario.name; a missing one throws from getJSONObject and fails the
			// build.
			jsonFields.getJSONObject("MasterKey").put("Path", blueprintFile);
			jsonFields.getJSONObject("ServerLogs").put("Path", logsRemoteFolder);
			jsonFields.getJSONObject("Output").put("outputDir", remoteFolder +"/" + outputFolder);
			
			System.out.println("\nParameters:\n" + jsonFields.toString(2));
			System.out.println("\nGenerating scripts and scenario ...");
			// Used only for the final message, e.g. "SERVER/work/out/Login.scenario" for output
			// folder "out" and scenario name "Login".
			String scenarioPath = remoteFolder +"/" + outputFolder + "/" + 
					jsonFields.getJSONObject("Output").getJSONObject("scenario").getString("name") + ".scenario"; 
			
			int generated = restclient.generateScripts(jsonController.getString("username"), jsonFields);
			// Zero generated scripts counts as a failure.
			if(generated == 0) {
				throw new BuildException("Error: Process did not generate any script.\n");
			}
			System.out.println("\nGenerated " + generated + " scripts.");
			System.out.println("\nScenario " + scenarioPath + " was successfully generated.");

			
		} catch (Exception ex) {
			ex.printStackTrace();
			// The rethrown BuildException keeps only the message; the cause's stack trace is
			// printed just above.
			throw new BuildException(ex.getMessage());
		}
	}

	private void validateFields() throws BuildException {
		if(fileConfig == null) {
			throw new BuildException("fileConfig parameter is required");
		} else if(fileConfig.isEmpty()) {
			throw new BuildException("fileConfig parameter can't be empty");
		}
	}

	/**
	 * Reads the configuration file and returns it as a JSON Object
	 * 
	 * @param fileConfig
	 * @return jsonConfig
	 */
	public JSONObject readConfigScenario(String fileConfig) throws Exception{
		JSONObject jsonConfig = null;
		try {
			
			// On a missing or unreadable file the error is printed and null is returned instead of
			// an exception.
			String stringConfig = StreamUtils.readStream(new FileInputStream(fileConfig));
			jsonConfig = new JSONObject(stringConfig);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonConfig;
	}
	
	public String readFileToString(String filePath) throws Exception{
		StringBuilder contentFile = new StringBuilder();
		String line;
		try {

			// Matches one line together with its line break, or a final line without one, so the
			// copy keeps the original breaks; horizon 0 means findWithinHorizon searches without
			// limit.
			Pattern pat = Pattern.compile(".*\\R|.+\\z");
			try (Scanner in = new Scanner(Paths.get(filePath), "UTF-8")) {
				while ((line = in.findWithinHorizon(pat, 0)) != null) {
					// Any line containing the widgetLibrary key is replaced whole by a fixed entry
					// plus a newline, whatever value it held.
					if(line.contains("\"widgetLibrary\":")) {
						contentFile.append("\"widgetLibrary\": \"{abp}/smartTagsWithMenu.json\",\n");
					} else {
						contentFile.append(line);
					}								
				}

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// any other failure still yields what was read so far
			return contentFile.toString();
		}
	}
}
