/*
 * Ant task that runs one scenario on a remote server through its REST client and fails the build
 * on any error. It reads the controller section of the credentials JSON, resolves the server URL
 * and optionally writes a start-time properties file. It then logs in, uploads the resource
 * directory when the scenario is missing remotely, and starts the scenario with any nested prop
 * values. It polls the status until loading ends, retrying on invalid-scenario reports, then polls
 * again until the run is complete or the output reports a node error.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.util.ConsoleOutput;
import com.peldaria.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executes a scenario to the remote server using PeldaRia rest api.
 */
public class ExecuteScenario extends Task {

  /**
   * Path, relative to the project base directory, of a JSON file whose controller object holds
   * workFolder, username, password and optionally url.
   */
  private String aiqCreds;
  private String dir;
  /**
   * Scenario path relative to the remote work folder; its file name must end in .scenario.
   */
  private String scenario;
  private String consoleDetails;
  private String resultsFolder;
  /**
   * Boxed so that null can mean "not set", which execute turns into true.
   */
  private Boolean saveInitialTime;
  private String projectFolder;
  /**
   * Incremented by retryInValidScenario and compared against 3 in the loading loop.
   */
  private int retries;


  /**************************************************************************
   * SETTERS     
   */
  public void setAiqCreds(String aiqCreds) {
    this.aiqCreds = aiqCreds;
  }

  public void setDir( String theDir ) { this.dir =  theDir; }

  public void setScenario(String scenario) {
    this.scenario = scenario;
  }

  public void setConsoleDetails(String paramsFile) {
    consoleDetails = paramsFile;
  }

  public void setProjectFolder(String projectFolder) {
    this.projectFolder = projectFolder;
  }

  public void setResultsFolder( String theReportFolder ) { this.resultsFolder =  theReportFolder; }
 
  public void setSaveInitialTime( boolean isSaveInitialTime ) { this.saveInitialTime =  isSaveInitialTime; }
  
  // The inner class for the properties
  List<AppProp> appProperties = new ArrayList<AppProp>();
  /**
   * Holds one nested name/value pair; execute sends the name as fileName and the value as password
   * in the start request.
   */
  public class AppProp {
      private String name;
      private String value;
      
      public String getName() {
        return name;
      }
      public void setName(String name) {
        this.name = name;
      }
      public String getValue() {
        return value;
      }
      public void setValue(String value) {
        this.value = value;
      }
  }
  /**
   * Ant calls this for each nested prop element and then sets attributes on the returned object;
   * the list holds it by reference, so it sees those values.
   */
  public AppProp createProp() throws Exception {
      AppProp prop  = new AppProp();
      this.appProperties.add (prop);
      return prop;
  }
  
  
  /**************************************************************************
   * EXECUTMETHOD     
   */
  public void execute() throws BuildException {
    try {
    	
    	// Defaults are written into the fields, so they persist on the task object for later runs.
    	if (this.resultsFolder == null) {
    		this.resultsFolder="results";
    		System.out.println("resultsFolder not set. Using " + this.resultsFolder);
    	}
    	if (this.saveInitialTime == null) {
    		this.saveInitialTime=true;
    		System.out.println("saveInitialTime not set. Using " + this.saveInitialTime);
    	}
    	if (this.consoleDetails == null ) {
    		System.out.println("consoleDetails parameter not specified, using consoleDetails.json");
    		this.consoleDetails="consoleDetails.json";
    	}


    	System.out.println("Starting executeScenario target with following parameters: "
    			+ "\n  aiqCres        : " + this.aiqCreds		
    			+ "\n  dir            : "+ this.dir
    			+ "\n  scenario       : " + this.scenario
    			+ "\n  consoleDetails : " + this.consoleDetails
    			+ "\n  resultsFolder  : " + this.resultsFolder
    			+ "\n  saveInitialTime: " + this.saveInitialTime
    			+ "\n\n");


    	String baseDir 	   = this.getProject().getBaseDir().getAbsolutePath() + File.separator;	

    	System.out.println("Reading aiqCreds file: " + baseDir + this.aiqCreds);

    	JSONObject jsonController			  = Util.readJSONFromFile(baseDir + this.aiqCreds).getJSONObject("controller");	

    	String remoteFolder = jsonController.getString("workFolder");
    	// Drops one trailing separator so that "/work/" and "/work" both give "/work/<scenario>"
    	// below.
    	if (remoteFolder.endsWith("/") || remoteFolder.endsWith("\\")) {
    		remoteFolder = remoteFolder.substring(0,remoteFolder.length()-1);
    	}
    	System.out.println("Remote work folder set to " + remoteFolder);
    	
    	String resourceDir                = baseDir + this.dir;
    	File directory                    = new File(resourceDir);   

    	if (!directory.isDirectory()) {	
    		throw new Exception("Parameter dir should be a directory: " +  resourceDir);
    	}

    	// Get DNS from aiq credential. If not found, try from the consoleDetails file
    	String dns="";
    	// A url in the credentials file wins; consoleDetails is read only when it is absent, and
    	// getString throws if that file lacks url too.
    	if (jsonController.has("url")){
    		dns 	      				  = jsonController.getString("url");
    		System.out.println("Url received from aiqCreds file: " + dns);
    	} else {
    		JSONObject jsonConsoleDetails = Util.readJSONFromFile( baseDir + this.consoleDetails);	
    		dns = jsonConsoleDetails.getString("url");
    		System.out.println("Url received from consoleDetails file: " + dns);
    	}
    	
    	// Reduces the scenario path to its bare name for messages and the results file, e.g.
    	// tests\load\Login.scenario becomes "Login".
    	String cleanScenarioName=this.scenario.replace("\\", "/");
    	if (cleanScenarioName.contains("/")) {
    		cleanScenarioName=cleanScenarioName.substring(cleanScenarioName.lastIndexOf("/") + 1).trim();
    	}

    	if (!cleanScenarioName.toLowerCase().endsWith(".scenario"))
    		throw (new BuildException("scenario is not set properly."));

    	cleanScenarioName=cleanScenarioName.replace(".scenario", "");

    	// Record the scenario start time in the results property file.
    	if (this.saveInitialTime) {
    		Properties resultsProperties = new Properties();
    		OutputStream output = null;
    	
    		try {
    			String resultsPath=baseDir+this.resultsFolder;
    			// mkdir creates only the last folder, so the parent of the results folder must
    			// exist; write failures are printed and do not stop the run.
    			if (!new File(resultsPath).exists()) {
    				new File(resultsPath).mkdir();
    			}
    	
    			String resultName=cleanScenarioName + "_results.properties";
    			output = new FileOutputStream(resultsPath + "/" + resultName );
    	
    			// set the properties value
    			resultsProperties.setProperty("initial", String.valueOf((new Date()).getTime()));
    			// The start time is stored as epoch milliseconds under initial, with duration set
    			// to 0.
    			resultsProperties.setProperty("duration", "0");
    	
    			// save properties to the results folder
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
    	
    	PeldariaRestClient restClient = new PeldariaRestClient(dns);
   
    	Thread.sleep(5000);

    	// A failed login is raised as an Exception and becomes a BuildException in the final
    	// catch.
    	boolean logged 					  = restClient.logIn( jsonController.getString("username"), jsonController.getString("password"));
    	System.out.println("");
    	if (!logged) {
    		throw (new Exception("Unable to login with username " + jsonController.getString("username")));

    	} 
    	
    	System.out.println("Successful login to AIQ server " + dns + " with user " + jsonController.getString("username"));
    	String scenarioFile=remoteFolder + "/" + this.scenario;

    	// random delay in seconds, between 5 and 15
    	Random randomGenerator = new Random();
    	// nextInt(15)+1 gives 1 to 15, and values up to 5 are raised by 4, e.g. 3 becomes 7; this
    	// delay is used twice below.
    	int randomInt = randomGenerator.nextInt(15)+1;

    	if (randomInt<=5)
    		randomInt=randomInt+4;

    	Thread.sleep(5000);
    	// The directory is uploaded only when the scenario is absent remotely, and existence is
    	// checked again after the delay.
    	if (!restClient.fileExists(scenarioFile)){

    		System.out.println("Uploading resource directory " + directory.getCanonicalPath() + " to " + remoteFolder);
    		restClient.updateFile(remoteFolder,directory);
    	}
    	Thread.sleep(randomInt*1000);
    	if(!restClient.fileExists(scenarioFile)){
    		throw (new Exception("Scenario file not found: " + scenarioFile));
    	}
    	System.out.println("Starting scenario " + scenarioFile);

    	JSONArray array = new JSONArray("[]");

    	//add the parameters to the array
    	if (appProperties.size() > 0) {
        for (AppProp prop  : appProperties) {
          JSONObject jo= new JSONObject();
          jo.put("fileName", prop.getName());
          jo.put("password", prop.getValue());
          array.put(jo);
        }
      } 
 
    	Thread.sleep(randomInt*1000); 
    	if (array.length() > 0) {
    	  restClient.startScenarioArray(scenarioFile, array);
    	  // Cleared after sending so that a later execute on the same object does not resend them.
    	  appProperties.clear();
    	}
    	else {	
    	  restClient.startScenario(scenarioFile);
    	}
      Thread.sleep(1000);

    	JSONObject result = new JSONObject();
    	String status="";
    	boolean setupError=false;

    	while (!setupError) {	//wait while the server reports the Loading status, retrying on 'Invalid scenario'

    		result = restClient.getStatus(scenarioFile , 0);


    		if (result!=null && result.has("status")) {

    			// Status is printed only when it differs from the last one seen.
    			if (!result.getString("status").equals(status)) {	//compare to the previous status
    				status = result.getString("status");
    				System.out.println ("Status: " + status + " [" + cleanScenarioName +"]");
    				// Up to three restarts are made, each re-uploading the directory first;
    				// resetting status to Loading keeps the loop going and makes the next Invalid
    				// scenario report count as a change.
    				if ( status.contains("Invalid scenario")) {
    					if (this.retries>=3) {
    						ConsoleOutput.print ("Status: " + status + " [" + cleanScenarioName +"]");
    						throw new BuildException (status);
    					} else {
    						Thread.sleep(1000);
    						status = "Loading";
    						System.out.println("Retrying [" + scenarioFile + "]");
    						restClient.updateFile(remoteFolder,directory);
    						Thread.sleep(1000);
    						System.out.println("Starting scenario " + scenarioFile);
    						retryInValidScenario(restClient,scenarioFile);
    					}
    				}


    			}

    			if (!status.equals("Loading"))	//only go out of the loop if the server did not report loading status
    				break;
    		}
    		// A node error in the output ends the loop even while loading; a null result or one
    		// without status just waits and polls again.
    		if (result!=null && result.has("output"))
    			setupError=result.getString("output").contains("Error: Node");

    		// Polls every 10 seconds.
    		Thread.sleep(10000);
    	}


    	if (status.contains("Invalid scenario")) {
    		throw new BuildException ("ERROR: getting 'Invalid scenario' trying to execute " + scenarioFile);
    	}


    	boolean isRunning=true;


    	// Polls every 5 seconds until complete is true or a node error appears; a JSONException,
    	// such as a missing complete field, ends polling, and the run then fails only if a node
    	// error was already seen.
    	while (isRunning && !setupError) { 
    		result = restClient.getStatus(scenarioFile , 0);
    		try {
    			if (result.has("output"))
    				setupError=result.getString("output").contains("Error: Node");

    			isRunning = !result.getBoolean("complete");

    			Thread.sleep(5000);

    		} catch( JSONException e) {
    			System.out.println("exception:" + e.getMessage());
    			break;
    		}
    	}

    	// Reports the output from the first "Error" up to the next line break, e.g. "ok\nError:
    	// Node n1 lost\nend" gives "Error: Node n1 lost".
    	if (setupError) {
    		String error = result.getString("output");
    		int index =error.indexOf("Error");
    		error=error.substring(index,error.indexOf("\n", index+1));
    		System.out.println(error);
    		throw (new BuildException (error));
    	}

    	System.out.println("Scenario completed. [" + cleanScenarioName +"]");
    	return;
    } catch ( Exception e ) {
    	// Every failure, including a BuildException thrown above, is rethrown wrapped in a new
    	// BuildException.
    	throw (new BuildException(e));
    }
  }

  /**
   * Restarts without the prop array, so values sent with the first start are not resent on
   * retries.
   */
  private void retryInValidScenario(PeldariaRestClient restClient, String scenarioPath) throws Exception {
    restClient.startScenario(scenarioPath);
    retries++;
  }
  
}
