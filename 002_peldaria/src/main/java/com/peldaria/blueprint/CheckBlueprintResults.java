/*
 * Ant task that gates a build on an execution.json report: it reads the report's blueprintDetails
 * object, prints the counters of each execution entry, and compares them with up to three optional
 * limits set through the setters. Any limit left at -1 is skipped. The first limit exceeded by any
 * execution stops the loop and fails the build with a BuildException. An execution that passes
 * every limit that is set is reported as PASSED.
 */
package com.peldaria.blueprint;

import com.peldaria.util.Util;

import java.io.File;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class CheckBlueprintResults extends Task {

	/**
	 * -1 marks a limit as not configured and only values above -1 are enforced, so 0 is a real
	 * limit that allows none.
	 */
	private int maxFailingRequests = -1;
	private int maxValidationFailures = -1;
	private int minValidationRatio = -1;
	/**
	 * Folder, relative to the project base directory, that must contain execution.json.
	 */
	private String reportFolder;

	public void setMaxFailingRequests(int maxFailingRequests) {
		this.maxFailingRequests = maxFailingRequests;
	}

	public void setMinValidationRatio(int minValidationRatio) {
		this.minValidationRatio = minValidationRatio;
	}

	public void setMaxValidationFailures(int maxValidationFailures) {
		this.maxValidationFailures = maxValidationFailures;
	}

	public void setReportFolder(String reportFolder) {
		this.reportFolder = reportFolder;
	}

	@Override
	public void execute() throws BuildException {
		System.out.println("\n--------------------------\nChecking Blueprint results");

		// If reportFolder was never set, string concatenation puts the text null into the path,
		// and the file check below then fails.
		String resultsFileName = getProject().getBaseDir() + "/" + reportFolder + "/execution.json";
		File report = new File(resultsFileName);
		if (!(report.isFile() && report.canRead())) {
			throw new BuildException("File does not exists/cannot be read in " + report.getAbsolutePath());
		}

		try {
			JSONObject results = Util.readJSONFromFile(resultsFileName);
			JSONObject blueprintDetails = results.getJSONObject("blueprintDetails");
			
			Iterator<String> keys = blueprintDetails.keys();
			while (keys.hasNext()) {
				String executionName = keys.next();
				Object jExecutionDetails = blueprintDetails.get(executionName);
				// Only entries whose value is exactly a JSONObject are checked; arrays, numbers or
				// strings under blueprintDetails are passed over silently.
				if (jExecutionDetails.getClass().equals(JSONObject.class)) {
					JSONObject tmpJSONObject = (JSONObject) jExecutionDetails;
					
					// A counter missing from an entry stays 0, so an entry without
					// ratioValidations counts as a 0% ratio and fails any positive
					// minValidationRatio.
					int successfulValidations=0;
					int failedValidations=0;
					int ratioValidations=0;
					int slowRequests=0;
					int failedRequests=0;
					int failedActions=0;
					
					System.out.println("Blueprint Execution "+executionName+" Results:");

					
					if (tmpJSONObject.has("failedRequests")) {
						failedRequests = tmpJSONObject.getInt("failedRequests");
						System.out.println("  Requests with failing status codes: "+failedRequests);
					}
					if (tmpJSONObject.has("successfulValidations")) {
						successfulValidations = tmpJSONObject.getInt("successfulValidations");
						System.out.println("  Successful Validations: "+successfulValidations);
					}
					if (tmpJSONObject.has("failedValidations")) {
						failedValidations = tmpJSONObject.getInt("failedValidations");
						System.out.println("  Failed Validations: "+failedValidations);
					}
					if (tmpJSONObject.has("ratioValidations")) {
						ratioValidations = tmpJSONObject.getInt("ratioValidations");
						System.out.println("  Success ratio: "+ratioValidations+"% ");
					}
					
					if (this.maxValidationFailures == -1) {
						System.out.println("maxValidationFailures not provided, so not validating results for"
								+ " a maximum number of validation failures");
					}
					
					if (this.minValidationRatio == -1) {
						System.out.println("minValidationRatio not provided, so not validating results for"
								+ " a minimum percentage of validation successes");
					}
					
					if (this.maxFailingRequests == -1) {
						System.out.println("maxFailingRequests not provided, so not validating results for"
								+ " a maximum number of failing request status codes");
					}
					
					// The checks run in this order and only the first failing one is reported.
					// With maxValidationFailures 2 and 3 failed validations, the build fails here
					// even if the ratio also misses. A count equal to a maximum passes, and with
					// minValidationRatio 90 a ratio of 85 fails.
					if ((this.maxValidationFailures > -1 && failedValidations > this.maxValidationFailures)) {
						throw new BuildException("Build failed: got " + failedValidations
								+ " failed validations (expecting no more than " + this.maxValidationFailures + " validation failures)");
					} else if ((this.minValidationRatio > -1 && ratioValidations < this.minValidationRatio)) {
						throw new BuildException("Build failed: got " + ratioValidations
								+ "% of validations successes (expecting at least " + this.minValidationRatio + "% success ratio)");
					} else if ((this.maxFailingRequests > -1 && failedRequests > this.maxFailingRequests)) {
						throw new BuildException("Build failed: got " + failedRequests
								+ " requests with failing code (expecting less than " + this.maxFailingRequests + " failing status codes)");
					}
					System.out.println("Blueprint Execution "+executionName+" PASSED.\n");
				}
			}
			
		} catch (Exception e) {
			// The limit BuildExceptions thrown inside the loop are also caught here and wrapped in
			// a new BuildException.
			throw new BuildException(e);
		}
	}
}
