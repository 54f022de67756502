/*
 * Runs as an Ant task that checks its settings, logs in to a remote controller, waits for a scan
 * there to finish, writes report files locally and then saves a blueprint on the server. execute()
 * validates and defaults the fields set by Ant, then drives a single PeldariaRestClient through
 * login, polling, createReports() and saveBlueprint(), in that order. createReports() downloads
 * each report into the output folder and ends by writing execution.json through
 * createConfigFileJson(). The dns field is shared state: execute() fills it and createReports()
 * uses it in a warning text. convertCSVToJSON() works on its own and nothing else in the class
 * calls it.
 */
package com.peldaria.ci;

import com.peldaria.blueprint.CSV;
import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.util.Util;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeBlueprint extends Task {
    
    private String projectName;
    private String aiqCreds;
    private String outputFolder;
    private String consoleDetails;
    private String dataset;
    /**
     * Milliseconds; execute() replaces any value of zero or below with 2000 before it is used.
     */
    private int requestMaxDuration;
    /**
     * Lowest status code to report on; execute() replaces any value of 99 or below with 400, so
     * 100 is kept and 0 becomes 400.
     */
    private int reportStatusCode;
    private String projectFolder;
    private String username;
    private String customer;
    private String buildVersion;
    /**
     * Controller URL, set in execute() from the creds file or the consoleDetails file, and read
     * later by createReports() for its warning banner.
     */
    String dns = "";
    private static final String FOLDER = "supportFiles";
    
    public void setBuildVersion(String theBuild) {
        this.buildVersion = theBuild;
    }
    
    public void setCustomer(String theCustomer) {
        this.customer = theCustomer;
    }
    
    public void setAiqCreds(String aiqCreds) {
        this.aiqCreds = aiqCreds;
    }
    
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
    
    public void setProjectFolder(String projectFolder) {
        this.projectFolder = projectFolder;
    }
    
    public void setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
    }
    
    
    public int getRequestMaxDuration() {
        return requestMaxDuration;
    }
    
    public void setRequestMaxDuration(int requestMaxDuration) {
        this.requestMaxDuration = requestMaxDuration;
    }
    
    public int getReportStatusCode() {
        return reportStatusCode;
    }
    
    public void setReportStatusCode(int reportStatusCode) {
        this.reportStatusCode = reportStatusCode;
    }
    
    public void setConsoleDetails(String paramsFile) {
        this.consoleDetails = paramsFile;
    }
    
    @Override
    public void execute() throws BuildException {
        
        System.out.println("BLUEPRINT GENERATION\n");
        // Each required value is rejected both when unset and when it still starts with "${",
        // which is how Ant passes a property reference that was never defined.
        if (projectName == null) {
            throw new BuildException("projectName parameter is required");
        }
        
        if (projectName.startsWith("${")) {
            throw new BuildException("projectName parameter is required");
        }
        
        if (buildVersion == null) {
            throw new BuildException("buildVersion parameter is required");
        }
        
        if (buildVersion.startsWith("${")) {
            throw new BuildException("buildVersion parameter is required");
        }
        
        if (aiqCreds == null) {
            throw new BuildException("AIQ Creds parameter is required.");
        }
        
        if (aiqCreds.startsWith("${")) {
            throw new BuildException("aiqCreds parameter is required.");
        }
        
        if (outputFolder == null) {
            throw new BuildException("outputFolder should not be null.");
        }
        
        if (outputFolder.startsWith("${")) {
            throw new BuildException("outputFolder should not be null.");
        }
        
        if (customer == null) {
            throw new BuildException("customer should not be null.");
        }
        
        if (customer.startsWith("${")) {
            throw new BuildException("customer should not be null.");
        }
        
        // A missing or unresolved consoleDetails value falls back to consoleDetails.json, resolved
        // against baseDir like the creds file.
        if (consoleDetails == null) {
            System.out.println("consoleDetails parameter not specified, using consoleDetails.json");
            consoleDetails = "consoleDetails.json";
        }
        
        if (consoleDetails.startsWith("${")) {
            System.out.println("consoleDetails parameter not specified, using consoleDetails.json");
            consoleDetails = "consoleDetails.json";
        }
        
        if (getRequestMaxDuration() <= 0) {
            System.out.println("Warning - requestMaxDuration parameter is invalid: " + getRequestMaxDuration() + ", using 2000 ms");
            setRequestMaxDuration(2000);
        }
        
        if (getReportStatusCode() <= 99) {
            System.out.println("Warning - reportStatusCode parameter is invalid: " + getReportStatusCode() + ", using 400");
            setReportStatusCode(400);
        }
        
        String baseDir = "";
        // If the Ant project or its base directory can't be read, any exception falls back to the
        // current directory "./", so relative file names still resolve.
        try {
            baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
        } catch (Exception e) {
            baseDir = "./";
        }
        
        System.out.println("  Project name: " + projectName + "\n"
                + "  Request Max Duration: " + requestMaxDuration + " ms\n"
                + "  Report Status Code >= " + reportStatusCode);
        
        if (dataset != null && !dataset.isEmpty()) {
            System.out.println("  Dataset: " + dataset);
        }
        
        try {
            // The creds file must hold a "controller" object with username, password and
            // workFolder; a missing key throws and ends the task through the outer catch.
            JSONObject jsonController = Util.readJSONFromFile(baseDir + aiqCreds).getJSONObject("controller");
            
            String output = outputFolder;
            
            // A "url" inside the creds file takes precedence, and consoleDetails is only read when
            // it is absent.
            if (jsonController.has("url")) {
                dns = jsonController.getString("url");
                System.out.println("Server URL received from creds.json file: " + dns);
            } else {
                dns = Util.readJSONFromFile(baseDir + consoleDetails).getString("url");
                System.out.println("Server URL received from consoleDetails file: " + dns);
            }
            
            PeldariaRestClient restclient = new PeldariaRestClient(dns);
            
            this.username = jsonController.getString("username");
            Boolean logged = restclient.logIn(this.username, jsonController.getString("password"));
            // A failed login stops the task before any folder is created or report is fetched.
            if (!logged) {
                throw new Exception("Unable to login with username: " + username);
            }
            
            
            String remoteFolder = jsonController.getString("workFolder");
            // Only one trailing separator is removed, so "work/" becomes "work" but "work//"
            // becomes "work/"; this keeps the blueprint path from holding a doubled slash.
            if (remoteFolder.endsWith("/") || remoteFolder.endsWith("\\")) {
                remoteFolder = remoteFolder.substring(0, remoteFolder.length() - 1);
            }
            
            restclient.createDirectory(remoteFolder);
            System.out.println("  Controller: " + dns + "  Logged: " + logged);
            System.out.println("running...");
            
            Boolean runningStatus = true;
            
            // The loop asks the client whether the scan is still running and sleeps a minute
            // between checks, so the reports below are only fetched after getScanDetails() returns
            // false.
            Thread.sleep(2000); //give controller time to execute
            // poll the scan status once a minute until it is no longer running
            while (runningStatus) {
                Boolean status = restclient.getScanDetails();
                runningStatus = status;
                if (runningStatus) {
                    Thread.sleep(60000);
                }
            }
            
            System.out.println("   Running status: " + runningStatus);
            System.out.println("   Generating smoke test and timing reports");
            if (!runningStatus) {
                String username = jsonController.getString("username");
                createReports(baseDir + output, restclient, username);
            }
            
            // Default path with the .abp extension; the mobile branch below replaces it with .mbp
            // before saving.
            String blueprintFile = "SERVER/" + remoteFolder + "/" + projectName + ".abp";
            JSONObject jsonTemplate = restclient.getBlueprintStats();
            JSONObject jsSaveParams = new JSONObject();
            boolean isWeb = true;
            try {
                // A "browser" key under "akm" marks a web blueprint; if "akm" itself is missing,
                // getJSONObject throws and the catch below turns it into a save failure.
                isWeb = (jsonTemplate.getJSONObject("akm").has("browser"));
                
                if (isWeb) {
                    jsSaveParams.put("browser", jsonTemplate.getJSONObject("akm").getString("browser"));
                    jsSaveParams.put("blueprintType", "web");
                    jsSaveParams.put("path", "SERVER/" + remoteFolder + "/" + projectName + ".abp");
                    jsSaveParams.put("dplType", jsonTemplate.getJSONObject("akm").getString("dplType"));
                    jsSaveParams.put("maxBrowsers", jsonTemplate.getJSONObject("akm").getInt("maxBrowsers"));
                    jsSaveParams.put("delay", jsonTemplate.getJSONObject("akm").getInt("delay"));
                    String valids = jsonTemplate.getJSONObject("akm").getString("validDomains");
                    
                    JSONArray jsArray = new JSONArray();
                    // Splits the comma list into a JSON array, so "a.com,b.com" gives
                    // ["a.com","b.com"], "a.com" gives ["a.com"] and an empty string gives [];
                    // split drops trailing empty pieces, so "a.com," also gives ["a.com"].
                    if (valids.contains(",")) {
                        String[] validUrls = valids.split(",");
                        for (int i = 0; i < validUrls.length; i++) {
                            jsArray.put(validUrls[i]);
                        }
                    } else if (!valids.isEmpty()) {
                        jsArray.put(valids);
                    }
                    jsSaveParams.put("validDomains", jsArray);
                    
                } else {
                    blueprintFile = "SERVER/" + remoteFolder + "/" + projectName + ".mbp";
                    jsSaveParams.put("path", blueprintFile);
                    jsSaveParams.put("blueprintType", "mobile");
                }
                saveBlueprint(restclient, blueprintFile, jsSaveParams);
            } catch (Exception e) {
                // Prints the parameters collected so far, which may be only partly filled when the
                // error happened part way through.
                System.out.println("There is an error in AIQ: \n" + jsSaveParams.toString(2));
                throw new BuildException("Unable to save blueprint: " + e.getMessage(), e);
            }
            
        } catch (Exception ex) {
            // The BuildException thrown by the inner catch also lands here, so it is printed and
            // wrapped again with the same message.
            System.out.println("ERROR: " + ex.getMessage());
            ex.printStackTrace();
            throw new BuildException(ex.getMessage(), ex);
        }
        
    }
    
    /**
     * Sends the parameters as one JSON string; the result of the server call is only printed, so a
     * false return does not fail the build.
     */
    private void saveBlueprint(PeldariaRestClient restclient, String blueprintFile, JSONObject jsonTemplate) throws Exception {
        System.out.println("   Saving blueprint file " + blueprintFile + " in AIQ server");
        
        JSONObject fields = jsonTemplate;
        // Overwrites "path" on the caller's object, which here always holds the same value
        // already.
        fields.put("path", blueprintFile);
        System.out.println("Saving blueprint...");
        boolean ret = restclient.saveBlueprint(fields.toString());
        System.out.println("Save Blueprint returned " + ret);
    }
    
    /**
     * Fetches every report into dir and records them in execution.json; the client is used in a
     * fixed order, because some calls set values that later calls rely on.
     */
    private void createReports(String dir, PeldariaRestClient restclient, String username) throws Exception {
        
        File directory = new File(dir);
        // mkdir creates only the last directory level, so the parent of dir must already exist for
        // the report files to be written.
        if (!directory.exists()) {
            directory.mkdir();
        }
        
        File smoketestHTML = new File(dir + "/SmokeTestReport.html");
        File responseTimeHTML = new File(dir + "/ResponseTimeReport.html");
        File smartTagHTML = new File(dir + "/SmartTagReport.html");
        File validationHTML = new File(dir + "/ValidationReport.html");
        File configFile = new File(dir + "/execution.json");
        File validationsTxt = new File(dir + "/ValidationsTxt.html");
        File validationsJson = new File(dir + "/ValidationsJson.json");
        File requestsTxt = new File(dir + "/RequestsTxt.html");
        File smarttagsTxt = new File(dir + "/SmarttagsTxt.html");
        File smarttagsnotFoundTxt = new File(dir + "/SmarttagsTxtnotFound.html");
        
        // Removes the execution.json left by an earlier run, so the one present afterwards can
        // only come from this run's final step.
        if (configFile.exists()) {
            configFile.delete();
        }
        //Download actions file
        restclient.downloadBlueprintActions(dir);
        //get validations file
        restclient.getValidations(validationHTML);
        //get validations report for CICD
        restclient.getValidationsReportCICD(validationsTxt);
        //Create validation report on JSON for CICD
        restclient.createJsonValidationReportCICD(validationsJson);
        //set report status code for smoketest
        restclient.setReportStatusCode(username, reportStatusCode);
        //get smoketest
        restclient.getSmokeTestReport(username, smoketestHTML);
        //set max duration for smoketest
        restclient.setRequestsMaxDuration(requestMaxDuration);
        //get timing report
        restclient.getTimingReport(responseTimeHTML);
        //get smart tag report
        restclient.getSmartTagsReport(smartTagHTML);
        //json blueprint report
        JSONObject blueprintDetails = restclient.getBlueprintResults();
        // The blueprint results are fetched before the setup stats; the two are stored under
        // separate keys of execution.json.
        JSONObject blueprintReport = new JSONObject();
        JSONObject jsBlueprintSetup = new JSONObject();
        String aiqResponse = "********************************************************************\n";
        aiqResponse += "******* Please, Update AIQ build on test node ( " + dns + " ). *******\n";
        aiqResponse += "********************************************************************\n";
        // If the stats or their "akm" object can't be read, the setup is left empty and a banner
        // naming the controller URL goes to stderr; the reports carry on.
        try {
            jsBlueprintSetup = restclient.getBlueprintStats().getJSONObject("akm");
        } catch (Exception e) {
            jsBlueprintSetup = new JSONObject();
            System.err.println( aiqResponse );
        }
        blueprintReport.put("setup", jsBlueprintSetup);
        
        String aiqVersion = restclient.getVersion();
        // The duration and status code written to execution.json are read back from the client,
        // not taken from this task's fields.
        int duration = restclient.getRequestMaxDuration(username);
        String validationsFile = dir + "/ValidationsTxt.html";
        String requestsFile = dir + "/RequestsTxt.html";
        String smarttagFile = dir + "/SmarttagsTxt.html";
        String smarttagnotFoundFile = dir + "/SmarttagsTxtnotFound.html";
        
        // The code read back here is also passed to the requests report, so the file and
        // execution.json agree.
        int code = restclient.getReportStatusCode();
        //Get requests.txt file for CICD
        restclient.getRequestsReportCICD(requestsTxt, code);
        //Get smarttags.txt file for CICD
        restclient.getSmarttagsReportCICD(smarttagsTxt);
        //Get notfound smarttags.txt file for CICD
        restclient.getSmarttagsNotFoundReportCICD(smarttagsnotFoundTxt);
        
        createConfigFileJson(dir, configFile, aiqVersion, code, duration, blueprintDetails, blueprintReport,
                validationsFile, requestsFile, smarttagFile, smarttagnotFoundFile);
    }
    
    /**
     * Turns a CSV file whose first row holds the field names into an indented JSON array with one
     * object per later row, keys kept in header order.
     */
    public void convertCSVToJSON(File file, File output) throws IOException {
        
        try (InputStream in = new FileInputStream(file)) {
            
            CSV csv = new CSV(true, ',', in);
            List<String> fieldNames = null;
            // An empty file leaves fieldNames null, but the loop below then never runs, so an
            // empty array [] is written.
            if (csv.hasNext()) {
                fieldNames = new ArrayList<>(csv.next());
            }
            List<Map<String, String>> list = new ArrayList<>();
            while (csv.hasNext()) {
                List<String> x = csv.next();
                Map<String, String> obj = new LinkedHashMap<>();
                // Each row must have at least as many values as the header, or get(i) throws;
                // extra values past the header are dropped, and a repeated header name keeps the
                // last value in that column.
                for (int i = 0; i < fieldNames.size(); i++) {
                    obj.put(fieldNames.get(i), x.get(i));
                  
                }
                list.add(obj);
            }
            
            ObjectMapper mapper = new ObjectMapper();
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            mapper.writeValue(output, list);
            
        }
        
    }
    
    /**
     * Writes one JSON object that ties this run's metadata to the report files, whose paths are
     * given as strings under dir.
     */
    private void createConfigFileJson(String dir, File configFile, String aiqVersion, int code, int duration,
            JSONObject blueprintDetails, JSONObject blueprintReport, String validationsFile,
            String requestsFile, String smarttagFile, String smarttagnotFoundFile) throws
            Exception {
            
            Date date = new Date();
            // Timestamp at minute precision with the local time zone name, in the form
            // year/month/day hour:minute zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm zzz");
            
            JSONObject settings = new JSONObject();
            settings.put("created", dateFormat.format(date));
            settings.put("aiqVersion", aiqVersion);
            settings.put("buildVersion", buildVersion);
            settings.put("status", code);
            settings.put("duration", duration);
            settings.put("report", blueprintReport);
            settings.put("blueprintDetails", blueprintDetails);
            settings.put("scenarioName",projectName);
            settings.put("validationsFile", validationsFile);
            settings.put("requestsFile", requestsFile);
            settings.put("smarttagFile", smarttagFile);
            settings.put("smarttagnotFoundFile", smarttagnotFoundFile);
            String configFileName = dir + "/execution.json";
            configFile = new File ( configFileName );
            try ( FileOutputStream fos = new FileOutputStream( configFile ) ) {
                // Indented two spaces per level; getBytes() without arguments uses the platform
                // default charset.
                fos.write( ( settings.toString(2) ).getBytes() );
            }
        }
    
}
