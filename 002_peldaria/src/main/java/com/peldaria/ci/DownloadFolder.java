/*
 * An Ant task that logs in to a REST server and copies a remote folder into a local directory. It
 * reads the "controller" object from a JSON credentials file under the project base directory. The
 * URL is taken from that object when it has one, otherwise from the consoleDetails file. The
 * download runs only after the login succeeds and the remote path is found.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.util.Util;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class DownloadFolder extends Task {

	private String localFolder;
	private String remoteFolder;

	private String aiqCreds;
	private String consoleDetails;

	public void setAiqCreds(String aiqCreds) {
		this.aiqCreds = aiqCreds;
	}

	public void setConsoleDetails(String paramsFile) {
		this.consoleDetails = paramsFile;
	}

	public void setLocalFolder(String localFolder) {
		this.localFolder = localFolder;
	}

	public void setRemoteFolder(String remoteFolder) {
		this.remoteFolder = remoteFolder;
	}

	public void execute() throws BuildException {
		if (localFolder == null || localFolder.isEmpty()) {
			throw new BuildException("Please define localFolder");
		}

		if (remoteFolder == null || remoteFolder.isEmpty()) {
			throw new BuildException("Please define remoteFolder");
		}

		try {
			String baseDir = this.getProject().getBaseDir().getAbsolutePath() + File.separator;
			// Paths are resolved against the base directory; username and password are always read
			// from the controller object.
			JSONObject jsonController = Util.readJSONFromFile(baseDir + aiqCreds).getJSONObject("controller");
			String dns = "";
			if (jsonController.has("url")) {
				dns = jsonController.getString("url");
				System.out.println("Url received from " + aiqCreds + " file: " + dns);
			} else {
				dns = Util.readJSONFromFile(baseDir + consoleDetails).getString("url");
				System.out.println("Url received from consoleDetails file: " + dns);
			}
			PeldariaRestClient restClient = new PeldariaRestClient(dns);
			boolean logged = restClient.logIn(jsonController.getString("username"),
					jsonController.getString("password"));

			// A rejected login aborts here; the catch rethrows it as BuildException.
			if (!logged) {
				throw new Exception("Unable to login with username " + jsonController.getString("username"));
			}

			// The folder's existence is checked through the same fileExists call used for single
			// files.
			if (!restClient.fileExists(remoteFolder)) {
				throw new BuildException("Remote folder does not exists.");
			}

			// The whole remote folder is handed to the client along with the local target
			// directory.
			restClient.downloadFolder(remoteFolder, new File(localFolder));
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}
}
