/*
 * Ant task that logs in to a remote controller with credentials from a JSON file and turns the
 * status of a finished scenario run into local results. execute drives the whole flow: it resolves
 * the server URL, fetches success and failure counts, and asks the server to write one JUnit XML
 * report per testcase execution into the results folder. It then uses downloadFiles to count those
 * XML files, getDuration to sum iteration times, and saveStatistics to merge the durations into
 * the scenario's properties file. Ant sets the attributes through the setters before execute runs.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Class to Fetch Information about a Scenario from AIQ
 */
public class FetchScenarioResults extends Task {
	
	private String aiqCreds;
	private String scenario;
	private String scenarioDir;
	private String consoleDetails;
	private String resultsFolder;
	/**
	 * When true, a run with zero successful transactions fails the build; otherwise that case is
	 * only reported on standard error.
	 */
	private boolean stopOnFailure;
	private String projectFolder;
	
	
	public FetchScenarioResults() {
		super();
	}

	public void setProjectFolder(String projectFolder) {
		this.projectFolder = projectFolder;
	}
	
	public void setConsoleDetails(String paramsFile) {
		this.consoleDetails = paramsFile;
	}
	
	public void setStopOnFailure(boolean stopOnFailure) {
		this.stopOnFailure = stopOnFailure;
	}
	
	public void setScenario(String scenario) {
		this.scenario = scenario;
	}
	
	public void setScenarioDir(String scenarioDir) {
		this.scenarioDir = scenarioDir;
	}
	
	public void setAiqCreds(String aiqCreds) {
		this.aiqCreds = aiqCreds;
	}	
	
	public void setResultsFolder(String theReportFolder) {
		this.resultsFolder = theReportFolder;
	}	
	
	public void execute() throws BuildException {
		
		// Every exception, including a BuildException raised inside this block, is printed and
		// wrapped in a new BuildException by the catch at the end.
		try {
			
			if (this.resultsFolder == null) {
				throw new BuildException("resultsFolder base has not been set properly.");
			}

			// An attribute given as an undefined Ant property keeps its literal ${...} text, so
			// that text is rejected just like a missing value.
			if (this.resultsFolder.startsWith("${")) {
				throw new BuildException("resultsFolder base has not been set properly.");
			}	
			
			String baseDir = "";
			
			baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
			// aiqCreds is resolved against the project base directory and must hold a controller
			// object with username, password and workFolder; a url there takes precedence, and the
			// consoleDetails file is read only when it is absent.
			JSONObject jsonController = Util.readJSONFromFile(baseDir + this.aiqCreds).getJSONObject("controller");
			
			String dns;
			
			if(jsonController.has("url")) {
				dns = jsonController.getString("url");
				System.out.println("Url received from " + aiqCreds + " file: " + dns);
			} else {
				dns = Util.readJSONFromFile(baseDir + this.consoleDetails).getString("url");
				System.out.println("Url received from consoleDetails file: " + dns);
			}
			
			
			PeldariaRestClient restClient = new PeldariaRestClient(dns);
			
			boolean logged = restClient.logIn(jsonController.getString("username"), jsonController.getString("password"));
			
			if (!logged)
				throw new Exception("Unable to login with username " + jsonController.getString("username"));

			String remoteFolder = jsonController.getString("workFolder");
			// Dropping one trailing slash keeps the join single-slashed, e.g. workFolder "/work/"
			// and scenario "a.scenario" give "/work/a.scenario".
			if(remoteFolder.endsWith("/")) {
				remoteFolder = remoteFolder.substring(0, remoteFolder.length() - 1);
			}
			String scenarioFile = remoteFolder +"/" + scenario;
			
			
			System.out.println("Fetching results of " + scenarioFile);
			JSONObject results = restClient.getStatus(scenarioFile, 0);
			String output = "";
			String scenarioDuration = "";
			if(results.has("output")) {
				output = results.getString("output");
				// The run time is cut from the output line starting with this text, up to the next
				// newline or the end; e.g. "Execution done in 2 min 5 s." becomes "2 min 5 s" once
				// the prefix and dots are removed. Without such a line the duration stays empty.
				int idxCause = output.indexOf("Execution done in");
				if(idxCause >= 0) {
					int idxEnd = output.indexOf("\n", idxCause);
					if(idxEnd < 0) {
						idxEnd = output.length();
					}
					scenarioDuration = output.substring(idxCause, idxEnd);
					scenarioDuration = scenarioDuration.replace("Execution done in", "");
					scenarioDuration = scenarioDuration.replace(".", "").trim();
				}
			}
			int success = results.getInt("success");
			int failures = results.getInt("failures");
			System.out.println("Scenario duration: [" + scenarioDuration + "]");
			System.out.println("Success: " + success + ", Failures: " + failures + "\n");
			// Only a zero success count is checked; failures alone never stop the build.
			if(success == 0) {
				if(stopOnFailure) {
					throw new Exception("No successful transactions.");
				} else {
					System.err.println("No successful transactions.");
				}
				
			}
			JSONArray testcases = restClient.getTestcaseExecutions(scenarioFile);
			int numberOfTransactions = testcases.length();
			String resultsPath = baseDir + this.resultsFolder;
			System.out.println("Creating Junit xml files for " + numberOfTransactions + " transaction(s) in " + resultsPath);
			int totalDuration = 0;
			if(numberOfTransactions > 0) {
				if(!new File(resultsPath).exists()) {
					new File(resultsPath).mkdir();
				}
				String config = results.getString("config");
				String exeId = results.getLong("execId") + "";
				totalDuration = getDuration(restClient, config, exeId);
				for(int i = 0; i < numberOfTransactions; i++) {
					String txId = testcases.getJSONObject(i).getInt("id") + "";
					
					// The server call writes the report straight into resultsPath; downloadFiles
					// only counts what arrived there.
					restClient.getJUnitReportWithIntegrations(config, exeId, txId, resultsPath);

				}
				int countDownloaded = downloadFiles(resultsPath);
				
				// If no XML file is present yet, every report is requested again and checked after
				// a 10 second pause, for at most 5 extra rounds (about 50 seconds of waiting)
				// before the build fails.
				int counter = 0;
				while(counter < 5 && countDownloaded == 0) {
					for(int i = 0; i < numberOfTransactions; i++) {
						String txId = testcases.getJSONObject(i).getInt("id") + "";
						restClient.getJUnitReportWithIntegrations(config, exeId, txId, resultsPath);
					}
					Thread.sleep(10 * 1000);
					countDownloaded = downloadFiles(resultsPath);
					counter ++;
				}
				if(countDownloaded == 0) {
					throw new BuildException("No testcases were found");
				}
			} else {
				// With no testcases the statistics file is still updated, adding zero to its
				// duration.
				totalDuration = 0;
				System.out.println("No testcases found:\n" + testcases.toString(2));
			}
			saveStatistics(resultsPath, totalDuration, scenarioDuration);
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException(e);
		}

	}

	/**
	 * Counts the entries whose name contains ".xml" in any letter case, so "a.xml" and "b.XML.bak"
	 * both count, including files left from earlier runs.
	 */
	private int downloadFiles(String resultsPath) {
		File dir = new File(resultsPath);

		File[] filesInFolder = dir.listFiles(new FilenameFilter() { 
		         public boolean accept(File dir, String name) {
		        	 boolean result;
		                if (name.toUpperCase().contains(".XML")) {
		                     result = true;
		                }
		                else {
		                     result = false;   
		                }            
		                return result;
		         }
		});
		return filesInFolder.length;
	}

	/**
	 * The scenario path is reduced to its bare name to locate the properties file, e.g.
	 * "tests\\login.scenario" becomes "login" and the file "login_results.properties" inside
	 * resultsPath.
	 */
	private void saveStatistics(String resultsPath, int duration, String adminDuration) {
		Properties resultsProperties = new Properties();

		String cleanScenarioName = scenario.replace("\\", "/");
		if(cleanScenarioName.contains("/")) {
			cleanScenarioName = cleanScenarioName.substring(cleanScenarioName.lastIndexOf("/") + 1).trim();
		}
		// The suffix check ignores case, and a name without it fails the build before any file is
		// touched.
		if(!cleanScenarioName.toLowerCase().endsWith(".scenario")) {
			throw new BuildException("scenario is not set properly.");
		} else {
			cleanScenarioName = cleanScenarioName.replace(".scenario", "");
		}
		
		String resultName = cleanScenarioName + "_results.properties";

		System.out.println("Saving scenario statistics to: " + resultsPath + "/" + resultName);
		
		InputStream input = null;
		OutputStream output = null;
		try {
			// The file must already hold a numeric duration, to which the fetched one is added:
			// 1000 stored plus 330 fetched gives 1330. adminDuration is overwritten with the text
			// parsed from the console output.
			input = new FileInputStream(resultsPath + "/" + resultName);
			resultsProperties.load(input);
			int totalDuration = duration + Integer.valueOf(resultsProperties.getProperty("duration"));
			resultsProperties.setProperty("duration", String.valueOf(totalDuration));
			resultsProperties.setProperty("fixedDuration", Util.getFixedDuration(totalDuration));
			resultsProperties.setProperty("adminDuration", adminDuration);
			System.out.println("Saved statistic: " + adminDuration);

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reading is finished and the input closed before the same path is reopened, because
		// opening a FileOutputStream truncates the file.
		try {
			output = new FileOutputStream(resultsPath + "/" + resultName);
			resultsProperties.store(output, null);

		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Adds up, for each iteration of the execution, the last entry of its ticks array; e.g. ticks
	 * [100, 250] and [80] give 330. Iterations without ticks add nothing, and on any error the
	 * message is printed and the partial sum returned.
	 */
	private Integer getDuration(PeldariaRestClient restClient, String config, String exeId) {
		int totalDuration = 0;
		try {
			JSONArray jsIterations = restClient.getIterations(config, exeId);
			int countIterations = jsIterations.length();
			for(int iter = 0; iter < countIterations; iter ++) {
				int iterId = jsIterations.getJSONObject(iter).getInt("id"); 
				JSONArray ticks = restClient.getTicks(config, exeId, String.valueOf(iterId));
				int countTicks = ticks.length();
				if(countTicks > 0) {
					totalDuration = totalDuration + ticks.getInt(countTicks -1);	
				}
			}
			System.out.println("Duration: " + totalDuration);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return totalDuration;
	}
}
