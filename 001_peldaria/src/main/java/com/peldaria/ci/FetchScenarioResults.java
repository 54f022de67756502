/*
 * Ant task that logs in to a controller over REST, reads the success and failure counts of a
 * remote scenario, and requests a JUnit report for each of its testcase executions into a results
 * folder under the project base directory. execute drives the whole flow. It uses downloadFiles to
 * count the XML files present, which decides whether to request the reports again. It uses
 * getDuration to sum iteration times, and saveStatistics to add that sum to the scenario's results
 * properties file. All setters must be called before execute, since each path is joined to the Ant
 * project's base directory.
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

public class FetchScenarioResults extends Task {
	/**
	 * Path, relative to the base directory, of a JSON file whose "controller" object supplies
	 * username, password, workFolder and optionally url.
	 */
	private String aiqCreds;
	private String scenario;
	private String scenarioDir;
	/**
	 * Path, relative to the base directory, of a JSON file read for "url" only when the controller
	 * object has no url.
	 */
	private String consoleDetails;
	private String resultsFolder;
	private boolean stopOnFailure;
	private String projectFolder;
	
	/**
	 * @param projectFolder
	 * 			Value is used to set to projectFolder var
	 */
	public void setProjectFolder(String projectFolder) {
		this.projectFolder = projectFolder;
	}
		
	/**
	 * @param paramsFile
	 * 			Value is used to set to console_details.json file
	 */
	public void setConsoleDetails(String paramsFile) {
		consoleDetails = paramsFile;
	}

	/**
	 * @param failFlag
	 * 			Value is used to set to fail when no transaction succeeded
	 */
	public void setStopOnFailure(boolean failFlag) {
		stopOnFailure = failFlag;
	}

	/**
	 * @param scenario
	 * 			Value is used to set to the scenario file
	 */
	public void setScenario(String scenario) {
		this.scenario = scenario;
	}

	/**
	 * @param scenarioDir
	 * 			Value is used to set the scenario directory
	 */
	public void setScenarioDir(String scenarioDir) {
		this.scenarioDir = scenarioDir;
	}

	/**
	 * @param aiqCreds
	 * 			Value is used to set the controller file
	 */
	public void setAiqCreds(String aiqCreds) {
		this.aiqCreds = aiqCreds;
	}
	
	/**
	 * @param theReportFolder
	 * 			Folder where the junit report will go
	 */
	public void setResultsFolder(String theReportFolder) {
		this.resultsFolder = theReportFolder;
	}

	/**
	 * Fetches the results of a scenario and downloads its JUnit reports
	 */
	public void execute() throws BuildException {
		try {
			
			/**
			 * 1. Connect to the controller 
			 */
			
			if(resultsFolder == null) {
				throw new BuildException("resultsFolder base has not been set properly.");
			}

			// A value still starting with "${" is an Ant property reference that was never
			// resolved, so it is rejected like a missing value.
			if(resultsFolder.startsWith("${")) {
				throw new BuildException("resultsFolder base has not been set properly.");
			}
			
			String baseDir = "";
			// Every file path below is built by appending a relative path to this string, which is
			// why it ends with a slash.
			baseDir = this.getProject().getBaseDir().getAbsolutePath() + "/";
			
			JSONObject jsonController = Util.readJSONFromFile(baseDir + aiqCreds).getJSONObject("controller");
			
			String dns = null;
			if(jsonController.has("url")) {
				dns = jsonController.getString("url");
				System.out.println("Url received from " + this.aiqCreds + " file: " + dns);
			}
			else {
				JSONObject jsonConsoleDetails = Util.readJSONFromFile(baseDir + this.consoleDetails);
				dns = jsonConsoleDetails.getString("url");
				System.out.println("Url received from consoleDetails file: " + dns);
			}
			
			PeldariaRestClient restClient = new PeldariaRestClient(dns);
			
			boolean logged = restClient.logIn(jsonController.getString("username"), jsonController.getString("password"));
			
			if (!logged) {
				throw new Exception("Unable to login with username "+jsonController.getString("username"));
			}

			/**
			 * 2. Fetch the results
			 */
			
			String remoteFolder = jsonController.getString("workFolder");
			// Only one trailing slash is dropped so the join below yields a single separator, e.g.
			// "work/" and "a.scenario" give "work/a.scenario".
			if(remoteFolder.endsWith("/")) {
				remoteFolder = remoteFolder.substring(0, remoteFolder.length() - 1);
			}
			
			String scenarioFile = remoteFolder + "/" + this.scenario;
			System.out.println("Fetching results of " + scenarioFile);

			JSONObject results = restClient.getStatus(scenarioFile, 0);
			
			int success = results.getInt("success");
			int failures = results.getInt("failures");
			System.out.println("Success= " + success + ", Failures= " + failures + "\n");
			
			// A zero success count aborts the build only when stopOnFailure is set; the failure
			// count is printed and never checked.
			if (success == 0) {
				if(this.stopOnFailure) {
					throw new Exception("No successful transactions.");
				}
				else {
					System.err.println("No successful transactions.");
				}
			}
			
			/**
			 * 3. Create the reports
			 */
			
			JSONArray testcases = restClient.getTestcaseExecutions(scenarioFile);
			int numberOfTransactions = testcases.length();
			
			String resultsPath = baseDir + this.resultsFolder;
			System.out.println("Creating Junit xml files for " + numberOfTransactions + " transaction(s) in " +resultsPath);
			
			int totalDuration = 0;
			
			if(numberOfTransactions > 0) {
				
				//create the ResultsFolder
				if (!new File(resultsPath).exists()){
					// mkdir creates only the last directory level, so the parent of resultsPath
					// must already exist.
					new File(resultsPath).mkdir();
				}			
				
				String config = results.getString("config");
				String exeId = results.getLong("execId")+"";
				// The duration is computed from the execution's iterations before any report is
				// requested; getDuration returns 0 or a partial sum on error instead of throwing.
				totalDuration = this.getDuration(restClient, config, exeId);
				int waits = 0;
				
				//get the junit report
				for (int i = 0; i < numberOfTransactions; i++) {
					String txId =  testcases.getJSONObject(i).getInt("id")+"";
					restClient.getJUnitReportWithIntegrations(config, exeId, txId, resultsPath);
				}

				// The count includes any XML file already in the folder, so leftovers from an
				// earlier run end the wait below at once.
				int countDownloaded = this.downloadFiles(resultsPath);
				
				// Up to 5 extra rounds follow, each requesting every report again and then
				// sleeping 10 seconds, so the wait tops out at about 50 seconds.
				while(countDownloaded==0 && waits < 5) {
					
					/**
					 * No report has been downloaded yet: request the reports again, up to 5 more times
					 */

					for (int i = 0; i < numberOfTransactions; i++) {
						String txId =  testcases.getJSONObject(i).getInt("id")+"";
						System.out.println("Looping: config="+config+" execId="+exeId+" txId="+txId+" resultsPath="+resultsPath);
						restClient.getJUnitReportWithIntegrations(config, exeId, txId, resultsPath);
					}
					
					Thread.sleep(10*1000);
					
					countDownloaded = this.downloadFiles(resultsPath);
					waits++;
				}
				
				// unrecoverable error
				if(countDownloaded == 0) {
					throw new BuildException("No testcases were found");
				}
			}
			else {
				// With no testcases the duration stays 0, yet saveStatistics still runs and
				// rewrites the properties file.
				totalDuration = 0;
				System.out.println("No testcases found:" + "\n" + testcases.toString(2));
			}
			
			saveStatistics(resultsPath, totalDuration);
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including the BuildExceptions thrown above, is printed and then
			// rethrown wrapped in a new BuildException.
			throw new BuildException(e);
		}
	}

	/**
	 * Counts directory entries whose name contains ".xml" in any letter case anywhere, so "a.XML"
	 * and "a.xml.part" both count.
	 */
	private int downloadFiles(String resultsPath) {
		File[] filesInFolder = new File(resultsPath).listFiles(new FilenameFilter() 
		{
		    public boolean accept(File dir, String name)
		    {
		    	boolean result;
		        
		    	if(name.toUpperCase().contains(".XML")) {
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
	 * Runs ExecuteScenario, this task and Report in sequence 40 times with fixed settings, each
	 * built directly rather than through an Ant build file.
	 */
	public static void main(String[] args) {

		for (int count = 0; count < 40; count++) {
			//execute scenario
			ExecuteScenario executer = new ExecuteScenario();
			executer.setAiqCreds("PeldariaLibs\\controller01.json");
			executer.setDir("scenarios");
			executer.setScenario("scenarios/cloudBreakFunctional.scenario");
			executer.setResultsFolder("resultsFolder");
			executer.execute();

			//fetch scenario results
			FetchScenarioResults fetcher = new FetchScenarioResults();
			fetcher.setAiqCreds("PeldariaLibs\\controller01.json");
			fetcher.setScenario("scenarios/cloudBreakFunctional.scenario");
			fetcher.setStopOnFailure(false);
			fetcher.setResultsFolder("resultsFolder");
			fetcher.execute();

			//create scenario report
			Report report = new Report();
			report.setAiqCreds("PeldariaLibs\\controller01.json");
			report.setReportFolder("scenarioReports");
			report.setExecutionType("scenarios");
			report.setResultsFolder("resultsFolder");
			report.setBucketBase("results-bucket");
			report.setBuildVersion("002x");
			report.setProduct("DevTesting");
			report.setProjectName("test");
			report.setEnvironment("DevEnvironment");


			report.execute();
		}
	}
	
	/**
	 * Derives the file name from the scenario path, e.g. "scenarios\cloudBreakFunctional.scenario"
	 * becomes "cloudBreakFunctional_results.properties" in resultsPath. It then adds duration to
	 * the stored "duration" value and writes the file back.
	 */
	private void saveStatistics(String resultsPath, int duration) {
		
		Properties resultsProperties = new Properties();
		
		String cleanScenarioName = this.scenario.replace("\\", "/");
		
		if(cleanScenarioName.contains("/")) {
			cleanScenarioName = cleanScenarioName.substring(cleanScenarioName.lastIndexOf("/") + 1).trim();
		}
		
		if(!cleanScenarioName.toLowerCase().endsWith(".scenario")) {
			// Thrown before any file is touched, so a wrong scenario name leaves the properties
			// file unchanged.
			throw new BuildException("scenario is not set properly.");
		}
		
		cleanScenarioName = cleanScenarioName.replace(".scenario", "");
		String resultName = cleanScenarioName + "_results.properties";
	
		InputStream input = null;
		OutputStream output = null;
		 
		try {
			input = new FileInputStream(resultsPath+ "/" + resultName);
	
			// load a properties file
			resultsProperties.load(input);
			
			// The stored duration must be present and numeric, since Integer.valueOf is not
			// covered by the IOException handler; e.g. stored 120 plus duration 30 gives 150.
			int totalDuration = duration + Integer.valueOf(resultsProperties.getProperty("duration")).intValue();
			
			resultsProperties.setProperty("duration", String.valueOf(totalDuration));
			resultsProperties.setProperty("fixedDuration", Util.getFixedDuration(totalDuration));
			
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
		
		// The write runs even when the read failed. A missing file is then created holding only
		// the properties that loaded, which is none.
		try {
			 
			output = new FileOutputStream(resultsPath+ "/" + resultName);
	 
			// write the properties file
			resultsProperties.store(output, null);
			
		} catch (IOException ex) {
			ex.printStackTrace();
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
	 * For each iteration the last tick value is taken as that iteration's duration and added to
	 * the total, and iterations with no ticks add nothing. For example, ticks [0,5,12] and [0,8]
	 * give 20. Any exception stops the loop and the sum so far is returned.
	 */
	private Integer getDuration(PeldariaRestClient restClient, String config, String exeId) {
		int totalDuration = 0;
		 
		try {
			JSONArray jsIterations = restClient.getIterations(config, exeId);
			int countIterations = jsIterations.length();
				
			for(int iter = 0; iter < countIterations; iter++) {
				int iterId = jsIterations.getJSONObject(iter).getInt("id");
				JSONArray ticks = restClient.getTicks(config, exeId, String.valueOf(iterId));
				int countTicks = ticks.length();
				if(countTicks > 0) {
					totalDuration = totalDuration + ticks.getInt(countTicks - 1);
				}
			}
			System.out.println("Duration: " + totalDuration);
			System.out.println("-------------------------------------");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return totalDuration;
	}
}
