/*
 * Runs as an Ant build task that logs into a blueprint server over REST and creates a blueprint
 * from a JSON template, with an optional dataset. It then waits for the scan to finish, writes
 * report files and an execution.json summary into a local output folder, and saves the blueprint
 * on the server. Ant sets the attributes through the setters before calling execute, which checks
 * them, fills in defaults and then drives the REST client step by step. The dns field is set in
 * execute and later read by createReports for its warning banner. convertCSVToJSON is a standalone
 * helper that turns a CSV file with a header row into a JSON array.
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
import org.json.JSONObject;

public class CreateBlueprint extends Task {

    private String projectName;
    private String template;
    private String aiqCreds;
    private String outputFolder;
    private String consoleDetails;
    private String dataset;
    private int requestMaxDuration;
    private int reportStatusCode;
    private boolean forceNewScan;
    private String projectFolder;
    private String username;
    private String customer;
    private String buildVersion;
    /**
     * Server URL, empty until execute resolves it from the credentials or console details file.
     */
    String dns = "";

    public void setBuildVersion(String theBuild) {
        buildVersion = theBuild;
        getProject().getProperties();
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setCustomer(String theCustomer) {
        customer = theCustomer;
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

    public void setForceNewScan(boolean forceNewScan) {
        this.forceNewScan = forceNewScan;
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

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    /**
     * Every attribute file name is resolved against the project base directory, and any exception
     * inside the main try block ends the build as a BuildException.
     */
    public void execute() throws BuildException {

        System.out.println("BLUEPRINT GENERATION\n");

        if (projectName == null) {
            throw new BuildException("projectName parameter is required");
        }
        // Ant leaves an unresolved property reference such as ${name} as literal text, so a value
        // starting with "${" counts as missing, just like null.
        if (projectName.startsWith("${")) {
            throw new BuildException("projectName parameter is required");
        }
        if (buildVersion == null) {
            throw new BuildException("buildVersion parameter is required");
        }
        if (buildVersion.startsWith("${")) {
            throw new BuildException("buildVersion parameter is required");
        }
        // The template gets only a null check, unlike the other required values.
        if (template == null) {
            throw new BuildException("template parameter is required.");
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
        // consoleDetails is optional: both null and an unresolved property reference fall back to
        // consoleDetails.json in the base directory.
        if (consoleDetails == null) {
            System.out.println("consoleDetails parameter not specified, using consoleDetails.json");
            consoleDetails = "consoleDetails.json";
        }
        if (consoleDetails.startsWith("${")) {
            System.out.println("consoleDetails parameter not specified, using consoleDetails.json");
            consoleDetails = "consoleDetails.json";
        }
        // An unset attribute leaves the int field at 0, which lands here; for example 0 or -5
        // becomes 2000, while any positive value is kept.
        if (getRequestMaxDuration() <= 0) {
            System.out.println("Warning - requestMaxDuration parameter is invalid: " + getRequestMaxDuration() + ", using 2000 ms");
            setRequestMaxDuration(2000);
        }
        // Anything up to 99 is replaced, so 0 becomes 400 while 100 is kept.
        if (getReportStatusCode() <= 99) {
            System.out.println("Warning - reportStatusCode parameter is invalid: " + getReportStatusCode() + ", using 400");
            setReportStatusCode(400);
        }

        String baseDir = "";
        try {
            // File names are appended to this path, so a base of /proj and template tpl.json give
            // /proj/tpl.json.
            baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
        } catch (Exception e) {
            // If the project base directory cannot be read, a fixed absolute folder is used
            // instead.
            baseDir = "D:\\Tickets\\AIQ-2930\\cicd\\";
        }
        System.out.println(
                "  Project name: " + projectName + "\n"
                + "  Template: " + template + "\n"
                + "  Request Max Duration: " + requestMaxDuration + " ms\n"
                + "  Report Status Code >= " + reportStatusCode);
        if (dataset != null && !dataset.isEmpty()) {
            System.out.println("  Dataset: " + dataset);
        }
        try {
            // Read the controller configuration 
            JSONObject jsonController = Util.readJSONFromFile(baseDir + aiqCreds).getJSONObject("controller");

            //Get the output folder and copy smoke test and timing reports to that folder
            String output = outputFolder;

            // A url in the controller section of the credentials file wins; the console details
            // file is read only when that key is absent.
            if (jsonController.has("url")) {
                dns = jsonController.getString("url");
                System.out.println("Server URL received from creds.json file: " + dns);
            } else {
                dns = Util.readJSONFromFile(baseDir + consoleDetails).getString("url");
                System.out.println("Server URL received from consoleDetails file: " + dns);
            }
            //Create the instance of the REST client for the server URL
            PeldariaRestClient restclient = new PeldariaRestClient(dns);
            //Get the user name
            this.username = jsonController.getString("username");
            //Log in the Peldaria server using the credentials provided
            Boolean logged = restclient.logIn(username, jsonController.getString("password"));
            //Make sure that the user can log in.
            if (!logged) {
                // The outer catch turns this into a BuildException with the same message.
                throw new Exception("Unable to login with username: " + this.username);
            }
            //Get the remote work folder without a trailing separator
            String remoteFolder = jsonController.getString("workFolder");
            // Only one trailing separator is removed, so "work/" becomes "work" but "work//"
            // becomes "work/"; the result is later joined with "/" into the blueprint path.
            if (remoteFolder.endsWith("/") || remoteFolder.endsWith("\\")) {
                remoteFolder = remoteFolder.substring(0, remoteFolder.length() - 1);
            }
            //Make sure that the working folder exists in the AIQ server. Otherwise create it.
            restclient.createDirectory(remoteFolder);

            System.out.println("  Controller: " + dns + "  Logged: " + logged);
            System.out.println("  Reading template file: " + baseDir + template);
            //Read the JSON file with the template
            JSONObject jsonTemplate = Util.readJSONFromFile(baseDir + template);
            // The template must have a top-level "blueprint" object, which the type lookup below
            // and saveBlueprint read again.
            if (jsonTemplate == null || !jsonTemplate.has("blueprint")) {
                throw new BuildException("Blueprint template file has an incorrect format or is missing.");
            }
            // The existing blueprint is removed before a new one is created, with a 2 second pause
            // in between.
            if (forceNewScan) {
                restclient.removeBlueprint();
                Thread.sleep(2000);
            }
            restclient.setInteractive(false);

            int ret;
            // An empty dataset string is handled like null; a given dataset file must contain
            // "dataSetNames" or the build stops.
            if (dataset != null && !dataset.isEmpty()) {
                System.out.println("  Reading dataset file: " + baseDir + dataset);
                JSONObject jsonDataset = Util.readJSONFromFile(baseDir + dataset);
                if (jsonDataset == null || !jsonDataset.has("dataSetNames")) {
                    throw new BuildException("Dataset file (" + baseDir + dataset + ") has an incorrect format or is missing.");
                }
                System.out.println("  Creating blueprint using custom dataset.");

                //Call to create the blueprint using the REST API
                ret = restclient.createBlueprintFromTemplateWithDataset(jsonTemplate, jsonDataset);
            } else {
                System.out.println("  Creating blueprint.");
                //Call to create the blueprint using the REST API
                ret = restclient.createBlueprintFromTemplate(jsonTemplate);
            }
            //If 0 then there was a problem while processing the request in the AIQ
            if (ret == 0) {
                // A return of 0 from either create call is treated as a server-side failure.
                throw new BuildException("Server error creating blueprint. Please review all parameters.");
            }
            System.out.println("running...");
            Boolean runningStatus = true;
            //While there is no error during the processing and the blueprint is not complete continue
            Thread.sleep(2000);
            // After an initial 2 second wait the scan status is polled every 60 seconds, and the
            // loop ends only when getScanDetails returns false.
            while (runningStatus) {
                //Call to the REST API to determine if the blueprint creation was complete or not
                Boolean status = restclient.getScanDetails();
                //Assign the running status to know if something went wrong
                runningStatus = status;
                //Wait 60 seconds
                if (runningStatus) {
                    Thread.sleep(60000);
                }
            }
            //Show the running status
            System.out.println("   Running status: " + runningStatus);
            //make sure that there was no failure
            System.out.println("   Generating smoke test and timing reports");
            // The loop above exits only with runningStatus false, so this branch runs whenever
            // polling finishes; the username is read again from the controller JSON.
            if (!runningStatus) {
                String username = jsonController.getString("username");
                //one method for different operation report
                createReports(baseDir + output, restclient, username);
            }

            //Check if the blueprintType parameter is present, by default it is web
            String blueprintType = "web";
            JSONObject blueprint = jsonTemplate.getJSONObject("blueprint");
            if (blueprint.has("blueprintType")) {
                blueprintType = blueprint.getString("blueprintType");
            }

            //Calculate the blueprint file name to store the blueprint
            System.out.println("Blueprint Type: " + blueprintType);
            String blueprintFile;
            // A type of "web" gives .abp and any other blueprintType gives .mbp; for example
            // remoteFolder "work", project "Shop" and type "mobile" give SERVER/work/Shop.mbp.
            if (blueprintType.equals("web")) {
                blueprintFile = "SERVER/" + remoteFolder + "/" + projectName + ".abp";
            } else {
                blueprintFile = "SERVER/" + remoteFolder + "/" + projectName + ".mbp";
            }

            //Save the blueprint in the server
            saveBlueprint(restclient, blueprintFile, jsonTemplate);

        } catch (Exception ex) {
            // BuildExceptions thrown inside the try are caught here too, and are rethrown with the
            // same message and the original as cause.
            System.out.println("ERROR: " + ex.getMessage());
            ex.printStackTrace();
            throw new BuildException(ex.getMessage(), ex);
        }
    }

    /**
     * Builds a flat JSON request from the template's blueprint object, copying only the optional
     * keys that are present, and sends it as a string. A failing save call is only logged, so the
     * build continues, but errors while reading template keys propagate to execute.
     */
    private void saveBlueprint(PeldariaRestClient restclient, String blueprintFile, JSONObject jsonTemplate) throws Exception {
        //Save the blueprint as the indicated folder
        System.out.println("   Saving blueprint file " + blueprintFile + " in AIQ server");
        JSONObject fields = new JSONObject();
        fields.put("path", blueprintFile);
        JSONObject blueprint = jsonTemplate.getJSONObject("blueprint");
        if (blueprint.has("validDomains")) {
            fields.put("validDomains", blueprint.getJSONArray("validDomains"));
        }
        if (blueprint.has("browser")) {
            fields.put("browser", blueprint.getString("browser"));
        }
        if (blueprint.has("maxBrowsers")) {
            // Numbers are sent as strings, so maxBrowsers 4 becomes "4"; getInt throws a
            // JSONException if the value cannot be read as a number.
            fields.put("maxBrowsers", "" + blueprint.getInt("maxBrowsers"));
        }
        if (blueprint.has("delay")) {
            fields.put("delay", "" + blueprint.getInt("delay"));
        }
        if (blueprint.has("dplType")) {
            fields.put("dplType", "" + blueprint.getString("dplType"));
        }
        String blueprintType = "web";
        if (blueprint.has("blueprintType")) {
            blueprintType = blueprint.getString("blueprintType");
        }
        if (blueprint.has("validDomains")) {
            fields.put("validDomains", blueprint.getJSONArray("validDomains"));
        }
        // blueprintType is always sent and defaults to "web", matching the lookup in execute.
        fields.put("blueprintType", blueprintType);
        System.out.println("Saving blueprint:\n" + fields.toString(2));
        try {
            //validDomains,browser,maxBrowsers,delay,blueprintType
            boolean ret = restclient.saveBlueprint(fields.toString());
            System.out.println("Save Blueprint returned " + ret);
        } catch (Exception e) {
            System.out.println("Problem saving the blueprint: " + e.getMessage());
        }
    }

    /**
     * Writes every report file into dir through the REST client. It then collects the server
     * version, the limits read back from the client and the blueprint results and stats into
     * execution.json through createConfigFileJson.
     */
    private void createReports(String dir, PeldariaRestClient restclient, String username) throws Exception {
        File directory = new File(dir);
        if (!directory.exists()) {
            // mkdir creates only the last path element, so the parent of dir must already exist;
            // its result is not checked.
            directory.mkdir();
        }
        File smoketestHTML = new File(dir + "/SmokeTestReport.html");
        File responseTimeHTML = new File(dir + "/ResponseTimeReport.html");
        File smartTagHTML = new File(dir + "/SmartTagReport.html");
        File validationHTML = new File(dir + "/ValidationReport.html");
        File validationsJson = new File(dir + "/ValidationsJson.json");
        File configFile = new File(dir + "/execution.json");
        File validationsTxt = new File(dir + "/ValidationsTxt.html");
        File requestsTxt = new File(dir + "/RequestsTxt.html");
        File smarttagsTxt = new File(dir + "/SmarttagsTxt.html");
        File smarttagsnotFoundTxt = new File(dir + "/SmarttagsTxtnotFound.html");

        // Deleting the previous execution.json first means a run that fails partway leaves no
        // summary from an earlier run.
        if (configFile.exists()) {
            configFile.delete();
        }

        // Download the blueprint actions into the output folder
        restclient.downloadBlueprintActions(dir);

        // APIs to create the execution.json
        restclient.getValidations(validationHTML);
        restclient.getValidationsReportCICD(validationsTxt);
        restclient.createJsonValidationReportCICD(validationsJson);

        // Configuration settings creation
        restclient.setReportStatusCode(username, reportStatusCode);
        restclient.getSmokeTestReport(username, smoketestHTML);
        restclient.setRequestsMaxDuration(requestMaxDuration);
        restclient.getTimingReport(responseTimeHTML);
        restclient.getSmartTagsReport(smartTagHTML);

        JSONObject blueprintDetails = restclient.getBlueprintResults();

        JSONObject blueprintReport = new JSONObject();
        JSONObject jsBlueprintSetup = new JSONObject();
        String aiqResponse = "********************************************************************\n";
        aiqResponse += "******* Please, Update AIQ build on test node ( " + dns + " ). *******\n";
        aiqResponse += "********************************************************************\n";
        // If the stats call fails or has no "akm" object, setup stays an empty object and a banner
        // naming the server URL goes to standard error, so the report is still written.
        try {
            jsBlueprintSetup = restclient.getBlueprintStats().getJSONObject("akm");
        } catch (Exception e) {
            jsBlueprintSetup = new JSONObject();
            System.err.println(aiqResponse);
        }

        blueprintReport.put("setup", jsBlueprintSetup);

        String aiqVersion = restclient.getVersion();
        int duration = restclient.getRequestMaxDuration(username);
        // These paths go into execution.json as plain strings and name the same files that the
        // CICD report calls below write.
        String validationsFile = dir + "/ValidationsTxt.html";
        String requestsFile = dir + "/RequestsTxt.html";
        String smarttagFile = dir + "/SmarttagsTxt.html";
        String smarttagnotFoundFile = dir + "/SmarttagsTxtnotFound.html";
        int code = restclient.getReportStatusCode();
        restclient.getRequestsReportCICD(requestsTxt, code);
        restclient.getSmarttagsReportCICD(smarttagsTxt);
        restclient.getSmarttagsNotFoundReportCICD(smarttagsnotFoundTxt);

        System.out.println("Config Local Path: " + configFile.getAbsolutePath());
        createConfigFileJson(dir, configFile, aiqVersion, code, duration, blueprintDetails, blueprintReport, validationsFile, requestsFile, smarttagFile, smarttagnotFoundFile);
    }

    /**
     * The first row is the header. Each later row becomes an ordered map from header name to the
     * value at the same column position, and the list is written as a pretty-printed JSON array,
     * so header "a,b" and row "1,2" give [{"a":"1","b":"2"}]. Values past the header's length are
     * ignored, and the input stream is closed by try-with-resources.
     */
    public void convertCSVToJSON(File file, File output) throws IOException {
        try (InputStream in = new FileInputStream(file)) {

            CSV csv = new CSV(true, ',', in);
            List<String> fieldNames = null;
            if (csv.hasNext()) {
                fieldNames = new ArrayList<>(csv.next());
            }
            List<Map<String, String>> list = new ArrayList<>();
            while (csv.hasNext()) {
                List<String> x = csv.next();
                Map<String, String> obj = new LinkedHashMap<>();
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
     * Stamps "created" with the local time and a zone abbreviation, and stores the scenario name,
     * versions, limits, reports and file paths. The configFile argument is replaced by a new File
     * for dir/execution.json, so that path is always the one written. The JSON is indented by two
     * spaces and encoded with the platform default charset.
     */
    private void createConfigFileJson(String dir, File configFile, String aiqVersion, int code, int duration, JSONObject blueprintDetails, JSONObject blueprintReport, String validationsFile, String requestsFile, String smarttagFile, String smarttagnotFoundFile) throws Exception {
        // Creation of execution.json
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm zzz");
        JSONObject settings = new JSONObject();
        settings.put("created", dateFormat.format(date));
        settings.put("aiqVersion", aiqVersion);
        settings.put("buildVersion", buildVersion);
        settings.put("status", code);
        settings.put("duration", duration);
        settings.put("report", blueprintReport);
        settings.put("blueprintDetails", blueprintDetails);
        settings.put("scenarioName", projectName);
        settings.put("validationsFile", validationsFile);
        settings.put("requestsFile", requestsFile);
        settings.put("smarttagFile", smarttagFile);
        settings.put("smarttagnotFoundFile", smarttagnotFoundFile);

        String configFileName = dir + "/execution.json";
        configFile = new File(configFileName);
        try (FileOutputStream fos = new FileOutputStream(configFile)) {
            fos.write(settings.toString(2).getBytes());
        }
    }
}
