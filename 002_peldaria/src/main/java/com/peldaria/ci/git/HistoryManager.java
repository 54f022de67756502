/*
 * Ant task that rebuilds a history.json summary of past test runs for one product, environment and
 * execution type under a reports folder. Ant fills the five attributes through the setters, then
 * execute checks them, adds "/reports" to the folder and picks the scenario or the blueprint path
 * by executionType. Both paths list subfolders with Utils.findFoldersFrom, read each
 * execution.json and copy chosen fields into summary objects. Records from folders whose path ends
 * in "latest/" go to "latests" and all others go to "results". Both arrays are written together,
 * and any exception inside a path is printed and swallowed, so the build keeps going.
 */
package com.peldaria.ci.git;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ant maps each attribute of the task element to the setter of the same name before it calls
 * execute.
 */
public class HistoryManager extends Task {

    /**
     * Base output path; execute rewrites it in place to end in "/reports", so both helpers build
     * their paths from the reports root.
     */
    private String folder;
    private String environment;
    /**
     * Exactly "scenarios" selects the scenario path and any other value selects the blueprint
     * path; it is also the last segment of the report folder path.
     */
    private String executionType;
    private String product;
    /**
     * Required by execute, but only the scenario path reads it, in a log line; the blueprint path
     * takes buildVersion from each execution.json instead.
     */
    private String buildVersion;


    @Override
    public void execute() throws BuildException {
        // Validate the configured parameters
        if (this.product == null) {
            throw new BuildException("product has not been set properly.");
        }
        // Ant leaves an undefined property reference such as "${product}" as literal text, so a
        // value starting with "${" means the property was never resolved; each attribute is
        // rejected when null or unresolved.
        if (this.product.startsWith("${")) {
            throw new BuildException("product has not been set properly.");
        }

        if (this.folder == null) {
            throw new BuildException("folder has not been set properly.");
        }
        if (this.folder.startsWith("${")) {
            throw new BuildException("folder has not been set properly.");
        }

        if (this.environment == null) {
            throw new BuildException("environment has not been set properly.");
        }
        if (this.environment.startsWith("${")) {
            throw new BuildException("environment has not been set properly.");
        }

        if (this.executionType == null) {
            throw new BuildException("executionType has not been set properly.");
        }
        if (this.executionType.startsWith("${")) {
            throw new BuildException("executionType has not been set properly.");
        }

        if (this.buildVersion == null) {
            throw new BuildException("buildVersion has not been set properly.");
        }
        if (this.buildVersion.startsWith("${")) {
            throw new BuildException("buildVersion has not been set properly.");
        }

        // Done only after validation; for example folder "/data" becomes "/data/reports".
        this.folder = this.folder + "/reports";

        // Case-sensitive match: "Scenarios" takes the blueprint branch.
        if (this.executionType.equals("scenarios")) {
            this.prepareScenarioExecutionReportFiles();
        } else {
            this.prepareBlueprintExecutionReportFiles();
        }
    }

    private void prepareScenarioExecutionReportFiles() {
        // For example "/data/reports/products/shop/qa/scenarios"; history.json is written directly
        // inside this folder.
        String synchronizedReport =
                this.folder + "/" + "products" + "/" + this.product + "/" + this.environment + "/" +
                        this.executionType;
        String reportFile = "execution.json";
        JSONObject historyJson, executionJson = null;
        JSONArray results, latests;

        try {
            historyJson = new JSONObject();
            // Each entry is one scenario folder; the inner loop then scans that scenario's run
            // folders, giving two levels of nesting.
            HashSet<String> scenarios = Utils.findFoldersFrom(synchronizedReport);
            results = new JSONArray();
            latests = new JSONArray();
            System.out.println("Updating history: " + synchronizedReport + "/history.json");
            for (String scenario : scenarios) {
                HashSet<String> scenarioHistoryFolders = Utils.findFoldersFrom(scenario);
                JSONObject syncFile;
                for (String historyFolder : scenarioHistoryFolders) {
                    syncFile = new JSONObject();
                    System.out.println("History Folder: " + historyFolder);
                    System.out.println("Config File: " + scenario +
                            (this.executionType.equals("scenarios") ? buildVersion + "/" : "") +
                            reportFile);
                    // The path is joined without a separator, so this relies on the folder paths
                    // from Utils.findFoldersFrom ending in "/".
                    if (new File(historyFolder + reportFile).exists()) {
                        executionJson =
                                Utils.getConfigJson(historyFolder + "execution.json");

                        String adminDuration = "adminDuration";
                        String duration = "totalDuration";
                        String initialTime = "initialTime";
                        String scenarioType = "scenarioType";
                        String reportScenarioType = "regression";
                        // getString throws when scenarioType is missing; the outer catch then
                        // drops the whole file, so no history.json is written for any scenario.
                        reportScenarioType = executionJson.getString(scenarioType);

                        String failures = "failures";
                        String success = "success";
                        String project = "project";
                        String scenarioName = "scenarioName";
                        String testcases = "testcases";
                        // aiqVersion and adminDuration are optional and copied only when present;
                        // every other key read here is required.
                        if (executionJson.has("aiqVersion")) {
                            syncFile.put("aiqVersion", executionJson.getString("aiqVersion"));
                        }
                        syncFile.put("buildVersion", executionJson.getString("buildVersion"));
                        syncFile.put(duration, executionJson.getString(duration));
                        if (executionJson.has(adminDuration)) {
                            String adminDurationValue = executionJson.getString(adminDuration);
                            // A zero admin time is replaced by the total time; for example
                            // adminDuration "0:0:0" with totalDuration "1:12:5" stores
                            // adminDuration "1:12:5".
                            if (adminDurationValue.equals("0:0:0")) {
                                syncFile.put(adminDuration, executionJson.getString(duration));
                            } else {
                                syncFile.put(adminDuration, adminDurationValue);
                            }
                        }
                        syncFile.put(initialTime, executionJson.getString(initialTime));
                        syncFile.put(scenarioType, reportScenarioType);
                        syncFile.put(failures, executionJson.getInt(failures));
                        syncFile.put(success, executionJson.getInt(success));
                        syncFile.put(scenarioName, executionJson.getString(scenarioName));
                        syncFile.put(testcases, executionJson.getJSONArray(testcases));
                        // A run stored in a folder ending in "latest/" counts as the current
                        // result, kept apart from older runs.
                        if (historyFolder.endsWith("latest/")) {
                            latests.put(syncFile);
                        } else {
                            results.put(syncFile);
                        }
                    } else {
                        // A run folder with no execution.json is only logged and left out of the
                        // history.
                        System.out.println("Missing configuration file " + scenario + reportFile);
                    }
                }
            }
            // Both keys are always written, as empty arrays when no run was found.
            historyJson.put("results", results);
            historyJson.put("latests", latests);

            //Saving new info
            System.out.println("Uploading: " + synchronizedReport + "/history.json");

            // The output is indented by two spaces per level.
            Utils.saveJSONTo(synchronizedReport + "/history.json", historyJson.toString(2));
        } catch (Exception e) {
            // No BuildException is thrown here, so a failed history update leaves the Ant build
            // successful.
            e.printStackTrace();
        }
    }

    private void prepareBlueprintExecutionReportFiles() {
        String synchronizedReport =
                this.folder + "/" + "products" + "/" + this.product + "/" + this.environment + "/" +
                        this.executionType;
        String reportFile = "execution.json";
        JSONObject historyJson, executionJson = null;
        JSONArray results, latests;

        try {
            historyJson = new JSONObject();
            // Unlike the scenario path, each folder here is one execution holding its own
            // execution.json, with no run folders below it.
            HashSet<String> scenarios = Utils.findFoldersFrom(synchronizedReport);
            System.out.println("Execution scenarios: " + scenarios.size());
            results = new JSONArray();
            latests = new JSONArray();
            System.out.println("Updating history: " + synchronizedReport + "/history.json");
            for (String story : scenarios) {
                System.out.println("Execution: " + story + reportFile);
                JSONObject syncFile;
                if (new File(story + reportFile).exists()) {
                    executionJson =
                            Utils.getConfigJson(story + "execution.json");

                    String duration = "totalDuration";
                    String initialTime = "initialTime";
                    String scenarioType = "type";
                    String reportScenarioType = "mobile";

                    // created, buildVersion and aiqVersion are required; a missing one throws and
                    // the outer catch drops the whole history file. This buildVersion is a local
                    // that hides the field.
                    String created = executionJson.getString("created");
                    String buildVersion = executionJson.getString("buildVersion");
                    String aiqVersion = executionJson.getString("aiqVersion");
                    String blueprintDetails = "blueprintDetails";
                    String blueprintType;
                    // The blueprintType entry is optional and defaults to "Web".
                    JSONObject info = executionJson.getJSONObject("blueprintDetails");
                    if (info.has("blueprintType")) {
                        blueprintType = info.getString("blueprintType");
                    } else {
                        blueprintType = "Web";
                    }

                    // Only the first letter is raised, so "mobile" becomes "Mobile" and maps to
                    // "mobile"; any type other than Web or Mobile keeps the "mobile" default. An
                    // empty type throws StringIndexOutOfBoundsException.
                    blueprintType = Character.toUpperCase(blueprintType.charAt(0)) +
                            blueprintType.substring(1);

                    switch (blueprintType) {
                        case "Web":
                            reportScenarioType = "web";
                            break;
                        case "Mobile":
                            reportScenarioType = "mobile";
                            break;
                    }
                    JSONObject blueprintDetailsElement = null;
                    Object jExecutionDetails = null;
                    String executionName = "";
                    JSONObject blueprintDetailsValue = executionJson.getJSONObject(blueprintDetails);
                    // Every key of blueprintDetails is tried, so one execution.json can add
                    // several records, one per nested execution object.
                    Iterator<String> keys = blueprintDetailsValue.keys();
                    while (keys.hasNext())
                    {
                        executionName = keys.next();
                        jExecutionDetails = blueprintDetailsValue.get(executionName);
                        // Only nested objects describe an execution
                        if (jExecutionDetails.getClass().equals(JSONObject.class)) {
                            // getClass().equals matches JSONObject exactly; plain values such as
                            // the blueprintType string are skipped.
                            blueprintDetailsElement = (JSONObject) jExecutionDetails;
                        } else {
                            continue;
                        }

                        String actionsFound = "actionsFound";
                        String inconsistentActionsSmartTags = "inconsistentActionsSmartTags";
                        String pagesFound = "pagesFound";
                        String totalBrowsers = "totalBrowsers";
                        String slowRequests = "slowRequests";
                        String failedRequests = "failedRequests";
                        String failedExtractors = "failedExtractors";
                        String successExtractors = "successExtractors";
                        String successValidators = "successValidators";
                        String failedValidations = "failedValidations";
                        String successfulValidations = "successfulValidations";
                        String successAutoValidations = "successAutoValidations";
                        String project = "project";
                        String scenarioName = "scenarioName";
                        String testcases = "testcases";

                        // Each record starts fresh and repeats the shared file-level fields
                        // (versions, created, scenarioName) for its execution.
                        syncFile = new JSONObject();
                        syncFile.put("buildVersion", buildVersion);
                        syncFile.put("aiqVersion", aiqVersion);
                        try {
                            // Seconds are added to the stored duration, for example "01:15"
                            // becomes "01:15:00"; if duration is missing or not a string,
                            // "00:00:00" is stored and the record is still kept.
                            syncFile.put("totalDuration", blueprintDetailsElement.getString("duration") + ":00");
                        } catch (Exception te) {
                            System.out.println("Total Duration was not recovered");
                            syncFile.put("totalDuration", "00:00:00");
                        }
                        syncFile.put("initialTime", created);
                        syncFile.put("executionName", executionName);
                        syncFile.put(scenarioType, reportScenarioType);

                        // These counters are required; getInt throws when one is missing or not
                        // numeric, which aborts the whole file through the outer catch.
                        syncFile.put(actionsFound, blueprintDetailsElement.getInt(actionsFound));
                        syncFile.put(inconsistentActionsSmartTags,
                                blueprintDetailsElement.getInt(inconsistentActionsSmartTags));
                        syncFile.put(pagesFound, blueprintDetailsElement.getInt(pagesFound));
                        syncFile.put(totalBrowsers, blueprintDetailsElement.getInt(totalBrowsers));
                        syncFile.put(slowRequests, blueprintDetailsElement.getInt(slowRequests));
                        syncFile.put(failedRequests, blueprintDetailsElement.getInt(failedRequests));
                        syncFile.put(failedExtractors,
                                blueprintDetailsElement.getInt(failedExtractors));
                        syncFile.put(successExtractors,
                                blueprintDetailsElement.getInt(successExtractors));
                        syncFile.put(successValidators,
                                blueprintDetailsElement.getInt(successValidators));
                        syncFile.put(failedValidations,
                                blueprintDetailsElement.getInt(failedValidations));
                        // These two validation counters are optional and copied only when present.
                        if (blueprintDetailsElement.has(successfulValidations)) {
                            syncFile.put(successfulValidations,
                                    blueprintDetailsElement.getInt(successfulValidations));
                        }
                        if (blueprintDetailsElement.has(successAutoValidations)) {
                            syncFile.put(successAutoValidations,
                                    blueprintDetailsElement.getInt(successAutoValidations));
                        }
                        syncFile.put(scenarioName, executionJson.getString(scenarioName));
                        // An empty testcases array keeps blueprint records in the same shape as
                        // scenario records.
                        syncFile.put(testcases, new JSONArray());

                        // The test is on the execution folder, so every record from a "latest/"
                        // folder goes to latests.
                        if (story.endsWith("latest/")) {
                            latests.put(syncFile);
                        } else {
                            results.put(syncFile);
                        }
                    }
                }
            }
            historyJson.put("results", results);
            historyJson.put("latests", latests);
            //Saving new info
            Utils.createDirectory(synchronizedReport);
            // Written only after Utils.createDirectory has run, which the scenario path does not
            // do.
            Utils.saveJSONTo(synchronizedReport + "/history.json", historyJson.toString(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by Ant with the raw attribute text; execute adds "/reports" to it.
     */
    public void setFolder(final String folder) {
        this.folder = folder;
    }

    public void setEnvironment(final String environment) {
        this.environment = environment;
    }

    public void setExecutionType(final String executionType) {
        this.executionType = executionType;
    }

    public void setProduct(final String product) {
        this.product = product;
    }

    public void setBuildVersion(final String buildVersion) {
        this.buildVersion = buildVersion;
    }


}
