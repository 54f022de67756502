/*
 * Ant task that reads a server url from the "controller" object of one JSON file, or, if that has
 * no "url", from the top-level "url" of a second file. It then polls that url through Ec2Client
 * every five seconds until it reports available or the timeout passes, failing the build
 * otherwise.
 */
package com.peldaria.ci;

import com.peldaria.util.Util;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

/**
 * Waits until the AIQ server, whose url is read from the credentials file or
 * the console details file, is available, or fails after the timeout
 * (in seconds).
 */
public class WaitForAIQ extends Task {

	private String aiqCreds;
	private String consoleDetails;
	/**
	 * Seconds as set by Ant; execute rescales this field to milliseconds in place.
	 */
	private long timeout;

	public WaitForAIQ() {
	}

	public void setAiqCreds(String aiqCreds) {
		this.aiqCreds = aiqCreds;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setConsoleDetails(String paramsFile) {
		this.consoleDetails = paramsFile;
	}

	@Override
	public void execute() throws BuildException {
		try {
			String baseDir = getProject().getBaseDir().getAbsolutePath()
					+ File.separator;
			// Both file names are resolved against the project base directory; a missing
			// "controller" object throws and fails the build.
			JSONObject jsonController = Util.readJSONFromFile(
					baseDir + aiqCreds).getJSONObject("controller");

			String dns = "";
			if (jsonController.has("url")) {
				dns = jsonController.getString("url");
				System.out.println("Url received from " + aiqCreds
						+ " file: " + dns);
			} else {
				dns = Util.readJSONFromFile(baseDir + consoleDetails)
						.getString("url");
				System.out.println("Url received from consoleDetails file: "
						+ dns);
			}

			// Zero means the attribute was not given, so 600 seconds is used.
			if (this.timeout == 0) {
				// default 10minutos
				this.timeout = 600;
			}

			this.timeout = this.timeout * 1000;
			long initTime = System.currentTimeMillis();
			Ec2Client client = new Ec2Client();
			while ((System.currentTimeMillis() - initTime) < this.timeout) {
				if (client.available(dns)) {
					System.out.println("AIQ is ready");
					return;
				} else {
					System.out.println("AIQ is not ready");
					// cada 5 segundos chequea
					Thread.sleep(5000);
				}
			}
			// One last check after the deadline lets a server that came up during the final sleep
			// still pass.
			if (client.available(dns)) {
				System.out.println("AIQ is ready");
				return;
			} else {
				throw new Exception("AIQ is not ready: " + dns);
			}

		} catch (Exception e) {
			// File, JSON and sleep-interruption errors all surface to Ant as a build failure.
			throw new BuildException(e);
		}
	}
}
