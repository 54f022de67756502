/*
 * An Ant task that logs in to a REST server and saves one remote file to a local path. The login
 * details come from the "controller" object of a JSON file under the project base directory. The
 * server URL is read from that object when present, otherwise from the "url" key of the
 * consoleDetails file. The remote file must exist before its bytes are written out.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.util.Util;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class DownloadFile extends Task {

	private String localFile;
	private String remoteFile;

	private String aiqCreds;
	private String consoleDetails;

	public void setAiqCreds(String aiqCreds) {
		this.aiqCreds = aiqCreds;
	}

	public void setConsoleDetails(String paramsFile) {
		this.consoleDetails = paramsFile;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public void setRemoteFile(String removeFile) {
		this.remoteFile = removeFile;
	}

	public void execute() throws BuildException {
		if (localFile == null || localFile.isEmpty()) {
			throw new BuildException("Please define localFile");
		}

		if (remoteFile == null || remoteFile.isEmpty()) {
			throw new BuildException("Please define remoteFile");
		}

		try {
			String baseDir = this.getProject().getBaseDir().getAbsolutePath() + File.separator;
			// Both file names are resolved against the base directory; the username and password
			// always come from the controller object, even when the URL does not.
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

			// A rejected login throws here, and the catch below rethrows it as BuildException.
			if (!logged) {
				throw new Exception("Unable to login with username " + jsonController.getString("username"));
			}

			if (!restClient.fileExists(remoteFile)) {
				throw new BuildException("Remote file does not exists.");
			}

			// FileOutputStream replaces any existing local file and fails when its parent
			// directory does not exist.
			FileOutputStream fos = new FileOutputStream(new File(localFile));
			fos.write(restClient.getFile(remoteFile));
			fos.close();
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}
}
