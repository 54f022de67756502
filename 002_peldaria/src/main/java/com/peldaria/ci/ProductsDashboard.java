/*
 * Builds static HTML dashboards of test executions stored in an Amazon S3 bucket, and runs as an
 * Ant task. execute checks the attributes and builds an S3Client from a properties file or from
 * system properties. It then runs prepareEnvironmentReport, which writes products/environment.json
 * from the product and environment folders, and createMainDashboardHTML, which reads that file
 * back. For each product environment, the main pass renders history.html through
 * createHistoryDashboardHTML and turns the "latest" entries of that environment's results.json
 * into rows of main.html. Rows come from getRow and getRowBlueprint, which use
 * getDetailFromSuccessFailures for the rate and color and escapeHtml/escapeJsAttr for names placed
 * in markup or onclick strings. Pages are filled by replacing placeholder words in classpath
 * templates and are uploaded through temporary files.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.util.Pair;
import com.peldaria.ivy.S3Client;
import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ANT Task that inspects an Amazon S3 bucket to find the products, their
 * environments and their execution results, and generates these html pages:
 * 
 * <ul>
 * <li>main.html - an overview of the latest executions of all products and
 * environments.
 * 
 * <li>history.html - one per product environment, listing all executions.
 * </ul>
 */
public class ProductsDashboard extends Task {
    /**
     * Path of the credentials properties file, relative to the Ant project's base directory.
     * execute fails when it is unset and falls back to JVM system properties when no file exists
     * at the resolved path.
     */
    private String credentials;
    /**
     * Passed as the first argument of S3 reads, and writes append "/products" and deeper folders
     * to it. execute rejects null and any value still starting with "${", which is how Ant leaves
     * a property reference it could not resolve.
     */
    private String bucketBase;
    /**
     * Customer name placed in the page title, breadcrumb and header placeholders. execute applies
     * the same null and "${" checks as for bucketBase.
     */
    private String customer;
    /**
     * Filled by prepareEnvironmentReport with the folders found under "products".
     * createMainDashboardHTML declares a local set of the same name, so this field does not feed
     * the main page.
     */
    HashSet<String> products;
    DateFormat newFormatTime = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    /**
     * Sets the customer name shown in the generated pages
     * 
     * @param theCustomer the customer name
     */
    public void setCustomer(String theCustomer) {
        this.customer = theCustomer;
    }

    /**
     * Sets the Amazon S3 credentials property file and should have the entries:
     * <p>
     * AWS_ACCESS_KEY_ID exactly as is
     * </p>
     * <p>
     * AWS_SECRET_ACCESS_KEY exactly as is
     * </p>
     * 
     * @param prop a property file for Amazon S3
     */
    public void setCredentials(String prop) {
        credentials = prop;
    }

    /**
     * Sets the S3 bucket base
     * 
     * @param theBucket the bucket base
     */
    public void setBucketBase(String theBucket) {
        this.bucketBase = theBucket;
    }

    /**
     * Writes products/environment.json listing every product with its environments
     */
    private void prepareEnvironmentReport(S3Client s3) throws Exception {

        // Array of objects shaped {"productName": ..., "environments": [...]}, the only input
        // createMainDashboardHTML uses to discover products and environments.
        JSONArray elements = new JSONArray();

        // Each entry found here is passed back unchanged to findFoldersFrom to list that product's
        // environment folders, while only its Util.nameOnly form is written to the JSON and later
        // used to build keys.
        products = Util.findFoldersFrom(s3, bucketBase, "products");
        for (String product : products) {
            JSONObject jsProduct = new JSONObject();
            jsProduct.put("productName", Util.nameOnly(product));

            HashSet<String> environments = Util.findFoldersFrom(s3, bucketBase, product);
            JSONArray jsEnvironments = new JSONArray();
            for (String environmentName : environments) {
                jsEnvironments.put(Util.nameOnly(environmentName));
            }
            jsProduct.put("environments", jsEnvironments);

            // Products with no environment folders still get an entry with an empty environments
            // array, so they add a product label but no rows.
            elements.put(jsProduct);
        }

        // Written with an indent of two spaces under bucketBase/products. createMainDashboardHTML
        // reads it back as products/environment.json, so this call must run first.
        Util.addReportFile(s3, bucketBase + "/" + "products", "environment.json", elements.toString(2));

    }

    /**
     * This builds main.html in the products folder of the S3 bucket
     * 
     * @param s3 the S3 client
     * @throws Exception when reading or writing the bucket fails
     */
    private void createMainDashboardHTML(S3Client s3) throws Exception {

        // Collects the table rows, one per "latest" result of every product environment, later
        // placed at TABLE_CONTENT.
        StringBuilder sb = new StringBuilder();

        String configFile = "products/environment.json";
        // Read through a temporary file. An absent file or content that is not a JSON array
        // throws, which aborts the whole task through execute.
        String content = getFileConfiguration(configFile, s3);

        JSONArray productConfig = new JSONArray(content);

        // These sets gather the distinct product, environment and type labels for the three filter
        // selects. An environment name used by several products appears once, and createSelectHTML
        // sorts them.
        HashSet<String> products = new HashSet<>();
        HashSet<String> enviroments = new HashSet<>();
        HashSet<String> testTypes = new HashSet<>();

        int productsSize = productConfig.length();
        sb.append("\n\t");

        for (int idxProduct = 0; idxProduct < productsSize; idxProduct++) {
            JSONObject jsProduct = productConfig.getJSONObject(idxProduct);
            String productName = jsProduct.getString("productName");
            products.add(productName);

            JSONArray environments = jsProduct.getJSONArray("environments");
            int environmentSize = environments.length();

            for (int idxEnvironment = 0; idxEnvironment < environmentSize; idxEnvironment++) {
                String environmentName = environments.getString(idxEnvironment);
                // The history page of each environment is written before its results are read for
                // this page, so history.html is uploaded even if a later entry in this loop
                // throws.
                enviroments.add(environmentName);

                // Create history dashboard
                createHistoryDashboardHTML(s3, productName, environmentName);

                // The key is relative to bucketBase. An environment without results.json gets no
                // rows here, only a console message.
                String resultsFile = "products/" + productName + "/" + environmentName + "/results.json";
                if (s3.fileExists(bucketBase, resultsFile)) {
                    String resulstContent = getFileConfiguration(resultsFile, s3);

                    JSONObject jsLatest = new JSONObject(resulstContent);
                    // The main page uses only the "latest" array. The "history" array of the same
                    // file is rendered by createHistoryDashboardHTML.
                    JSONArray jsResults = jsLatest.getJSONArray("latest");
                    int sizeResults = jsResults.length();

                    for (int idxResult = 0; idxResult < sizeResults; idxResult++) {
                        String elementType = "";
                        String scenarioType = "";
                        String filter = "";

                        JSONObject jsonResult = jsResults.getJSONObject(idxResult);

                        // Presence of "scenarioType" decides the kind. For example, scenarioType
                        // "api" gives elementType "api Scenario" and filter "scenarios", while an
                        // entry with only type "web" gives "web Blueprint" and filter
                        // "blueprints". Both then pass through Util.capitalizeText before the
                        // Web/Mobile test.
                        if (jsonResult.has("scenarioType")) {
                            scenarioType = jsonResult.getString("scenarioType");
                            // An empty scenario type is shown as "N/A Scenario" rather than a bare
                            // " Scenario".
                            if (scenarioType.isEmpty()) {
                                scenarioType = "N/A";
                            }
                            elementType = scenarioType + " Scenario";
                            filter = "scenarios";
                        } else {
                            elementType = jsonResult.getString("type") + " Blueprint";
                            filter = "blueprints";
                        }

                        // The value is not kept, but getString throws a JSONException when
                        // "aiqVersion" is absent, so every latest entry must carry it.
                        jsonResult.getString("aiqVersion");
                        String buildVersion = jsonResult.getString("buildVersion");
                        elementType = Util.capitalizeText(elementType);
                        // Type labels are collected before the Web/Mobile split, so both kinds of
                        // rows appear in the Type select.
                        testTypes.add(elementType);

                        // Labels containing neither "Web" nor "Mobile" use the plain success and
                        // failures counts. The others sum extractor and validator counts in the
                        // else branch.
                        if ((!elementType.contains("Web")) && (!elementType.contains("Mobile"))) {
                            // "scenarioName" is required here even for blueprint entries, because
                            // getString throws when it is missing.
                            String strScenarioName = jsonResult.getString("scenarioName");
                            sb.append("<tr style=\"cursor: default;\">");
                            // Relative link from products/main.html to
                            // <product>/<environment>/<filter>/<scenario>/<build>/report.html.
                            // Names go through escapeJsAttr because they sit inside a
                            // single-quoted script string within a double-quoted onclick
                            // attribute, while filter is always one of two fixed words.
                            sb.append("<td nowrap class=\"center\">").append(
                                    "<button title=\"Quick View\" class=\"btn info-blue\" onclick=\"document.location= '")
                                    .append(escapeJsAttr(productName)).append("/").append(escapeJsAttr(environmentName)).append("/").append(filter).append("/")
                                    .append(escapeJsAttr(strScenarioName)).append("/").append(escapeJsAttr(buildVersion)).append("/").append("report.html'\">")
                                    .append("<i class=\"fa fa-search\"></i><span> ").append("</span> </button>").append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(buildVersion)).append("</td>");
                            sb.append("<td nowrap class=\"left product link\">").append(escapeHtml(productName)).append("</td>");

                            sb.append("<td nowrap class=\"center branch\">").append(escapeHtml(environmentName)).append("</td>");

                            // If Util.parseDate throws, the raw initialTime string is shown
                            // instead, so the initial "00:01" is always overwritten.
                            String initialTime = "00:01";
                            try {
                                initialTime = Util.parseDate(jsonResult.getString("initialTime"));
                            } catch (Exception e) {
                                initialTime = jsonResult.getString("initialTime");
                            }

                            String totalDuration = jsonResult.getString("totalDuration");
                            // getInt throws when either count is missing, unlike the has() checks
                            // used in the Web/Mobile branch.
                            int failures = jsonResult.getInt("failures");
                            int success = jsonResult.getInt("success");

                            // For example, success 18 and failures 2 give 90 and "info-yellow",
                            // used as the rate cell's class and text.
                            Pair<Integer, String> successDetails = getDetailFromSuccessFailures(success, failures);
                            // For example, "1:5:0" becomes "1 hr 5 min " and "0:0:0" becomes "",
                            // which the empty check below replaces with "1 min".
                            totalDuration = getFormatedDuration(totalDuration);

                            // A stored adminDuration other than "0:0:0" replaces the formatted
                            // duration and is shown exactly as stored, without formatting.
                            if (jsonResult.has("adminDuration")) {
                                String adminDuration = jsonResult.getString("adminDuration");
                                if (!adminDuration.equals("0:0:0")) {
                                    totalDuration = adminDuration;
                                }
                            }

                            if(totalDuration.isEmpty()) {
                                totalDuration = "1 min";
                            }
                            // The cell order here must match the column headers in the template's
                            // table: type, scenario, start time, duration, failures, rate,
                            // history.
                            sb.append("<td nowrap class=\"center execType\">").append(escapeHtml(elementType)).append("</td>");
                            sb.append("<td nowrap class=\"center project link\">").append(escapeHtml(strScenarioName)).append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(initialTime)).append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(totalDuration)).append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(failures).append("</td>");
                            // The rate cell takes its class from the pair's second value and its
                            // text from the first plus "%", for example class "center info-green"
                            // with "100%".
                            sb.append("<td nowrap class=\"center ").append(successDetails.second).append("\">")
                                    .append(successDetails.first).append("%</td>");

                            // This button opens this environment's history.html with tab=scenarios
                            // or tab=blueprints as a query parameter for the page's own script.
                            sb.append("<td nowrap class=\"center\">")
                                    .append("<button title=\"Quick View\" class=\"btn info-green\" onclick=\"document.location = '")
                                    .append(escapeJsAttr(productName)).append("/").append(escapeJsAttr(environmentName)).append("/history.html?tab=")
                                    .append(filter).append("';\">")
                                    .append("<i class=\"fa fa-clock-o\"></i><span> ").append("</span> </button>")
                                    .append("</td>");
                            sb.append("</tr>").append("\n");
                        } else {
                            String strScenarioName = jsonResult.getString("scenarioName");
                            sb.append("<tr style=\"cursor: default\">");

                            // Blueprint results drop the scenario segment and open
                            // blueprintExecution.html. Product "shop", environment "qa" and build
                            // "42" give shop/qa/blueprints/42/blueprintExecution.html, while a Web
                            // scenario gives shop/qa/scenarios/<scenario>/42/report.html.
                            sb.append("<td nowrap class=\"center\">").append(
                                    "<button title=\"Quick View\" class=\"btn info-blue\" onclick=\"document.location= '")
                                    .append(escapeJsAttr(productName)).append("/").append(escapeJsAttr(environmentName)).append("/").append(filter).append("/")
                                    .append(filter.equals("scenarios") ? escapeJsAttr(strScenarioName) + "/" : "").append(escapeJsAttr(buildVersion)).append("/")
                                    .append(filter.equals("scenarios") ? "report.html'\">" : "blueprintExecution.html'\">")
                                    .append("<i class=\"fa fa-search\"></i><span> ").append("</span> </button>").append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(buildVersion)).append("</td>");
                            sb.append("<td nowrap class=\"left product link\">").append(escapeHtml(productName)).append("</td>");

                            sb.append("<td nowrap class=\"center branch\">").append(escapeHtml(environmentName)).append("</td>");

                            String initialTime;
                            try {
                                initialTime = Util.parseDate(jsonResult.getString("initialTime"));
                            } catch (Exception e) {
                                initialTime = jsonResult.getString("initialTime");
                            }

                            String totalDuration = jsonResult.getString("totalDuration");
                            // Missing counters count as zero. For example, failedExtractors 1 and
                            // failedValidations 2 give 3 failures, and successExtractors 5 and
                            // successValidators 4 give 9 successes, so 9 of 12 yields 75 and
                            // "info-orange".
                            int failures = 0;
                            failures += jsonResult.has("failedExtractors") ? jsonResult.getInt("failedExtractors") : 0;
                            failures += jsonResult.has("failedValidations") ? jsonResult.getInt("failedValidations") : 0;

                            int success = 0;
                            success += jsonResult.has("successExtractors") ? jsonResult.getInt("successExtractors") : 0;
                            success += jsonResult.has("successValidators") ? jsonResult.getInt("successValidators") : 0;

                            Pair<Integer, String> successDetails = getDetailFromSuccessFailures(success, failures);

                            // Unlike the other branch, adminDuration is not consulted here, so
                            // only the stored totalDuration is shown.
                            totalDuration = getFormatedDuration(totalDuration);
                            if(totalDuration.isEmpty()) {
                                totalDuration = "1 min";
                            }
                            sb.append("<td nowrap class=\"center execType\">").append(escapeHtml(elementType)).append("</td>");
                            sb.append("<td nowrap class=\"center project link\">").append(escapeHtml(strScenarioName)).append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(initialTime)).append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(totalDuration)).append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(failures).append("</td>");
                            sb.append("<td nowrap class=\"center ").append(successDetails.second).append("\">")
                                    .append(successDetails.first).append("%</td>");

                            // Besides the tab, the history link carries sce=<scenario name>,
                            // escaped for the script string, so the history page can preselect
                            // that scenario.
                            sb.append("<td nowrap class=\"center\">")
                                    .append("<button title=\"Quick View\" class=\"btn info-green\" onclick=\"document.location = '")
                                    .append(escapeJsAttr(productName)).append("/").append(escapeJsAttr(environmentName)).append("/history.html?tab=")
                                    .append(filter).append("&sce=").append(escapeJsAttr(strScenarioName)).append("';\">")
                                    .append("<i class=\"fa fa-clock-o\"></i><span> ").append("</span> </button>")
                                    .append("</td>");
                            sb.append("</tr>").append("\n");
                        }

                    }

                } else {
                    // Missing results are only logged to standard output and do not stop the run.
                    System.out.println("Missing Path: " + resultsFile);
                }
            }

        }
        // Rows of all environments end up in one table body. Filtering is left to the selects and
        // the template's script.
        sb.append("\n");

        StringBuilder selectProducts = new StringBuilder();
        StringBuilder selectEnvironment = new StringBuilder();
        StringBuilder selectTestType = new StringBuilder();

        // Each select lists its sorted distinct labels after an "all" option. The ids become
        // select_Products, select_Environments and select_Types.
        selectProducts.append(createSelectHTML("Product", products));
        selectEnvironment.append(createSelectHTML("Environment", enviroments));
        selectTestType.append(createSelectHTML("Type", testTypes));

        StringBuilder sbProducts = new StringBuilder();
        sbProducts.append(selectProducts);
        sbProducts.append(selectEnvironment);
        sbProducts.append(selectTestType);

        // The template is loaded from the classpath. Placeholders are plain words replaced with
        // String.replace, which swaps every occurrence, not just the first.
        String dashboarFrame = StreamUtils.readStream(this.getClass().getResourceAsStream("/com/peldaria/resources/ProductsDashboardTemplate.html"));

        dashboarFrame = dashboarFrame.replace("TABLE_CONTENT", sb.toString());
        dashboarFrame = dashboarFrame.replace("SELECTS", sbProducts.toString());

        // REPORT_TITLE and PROJECTNAME receive the customer name as given, while PROJECT_NAME,
        // BRANCH_NAME and TARGET_MAIN are cleared to empty strings.
        dashboarFrame = dashboarFrame.replace("REPORT_TITLE", " Dashboard | " + customer);

        dashboarFrame = dashboarFrame.replace("PROJECT_NAME", "");
        dashboarFrame = dashboarFrame.replace("BRANCH_NAME", "");
        // Generation timestamp from Joda-Time's DateTime in the JVM default time zone.
        dashboarFrame = dashboarFrame.replace("DATE_TEXT", new DateTime().toString("YYYY/MM/dd HH:mm zzz"));

        dashboarFrame = dashboarFrame.replace("TARGET_MAIN", "");

        dashboarFrame = dashboarFrame.replace("PROJECTNAME", customer);

        // The page goes through a temporary file because S3Client.addFile takes a File. getBytes
        // encodes with the platform default charset.
        File temp = File.createTempFile("temp", ".html");
        FileOutputStream fos = new FileOutputStream(temp);

        fos.write(dashboarFrame.getBytes());
        fos.close();
        // Stored as main.html beside environment.json under bucketBase/products, the folder every
        // relative link built above starts from.
        s3.addFile(bucketBase + "/" + "products", temp, "main.html");
        temp.delete();
        temp.deleteOnExit();
    }

    /**
     * Turns "h:m:s" text into words and skips zero parts. "2:0:15" gives "2 hr 15 sec", "0:45"
     * gives "45 min ", and "0:0:0" gives an empty string that callers replace with "1 min". Text
     * without a colon, such as "90", is returned untouched, and a non-numeric part makes
     * Integer.valueOf throw NumberFormatException.
     */
    private static String getFormatedDuration(String totalDuration) {
        if(totalDuration.contains(":")){
            // split drops trailing empty strings, so "3:" yields a single part and reads as 3
            // hours, giving "3 hr ".
            String[] parts = totalDuration.split(":");
            int hours = Integer.valueOf(parts[0]);
            int minutes =0 ;
            if(parts.length>1) minutes = Integer.valueOf(parts[1]);

            int seconds = 0;
            if(parts.length>2) seconds = Integer.valueOf(parts[2]);

            StringBuilder sbFormated = new StringBuilder();
            if (hours > 0) {
                sbFormated.append(hours).append(" hr ");
            }
            if(minutes > 0){
                sbFormated.append(minutes).append(" min ");
            }
            if(seconds > 0){
                sbFormated.append(seconds).append(" sec");
            }
            return sbFormated.toString();
        }
        return totalDuration;
    }

    /**
     * Tells createHistoryDashboardHTML whether a history entry also appears in the "latest" array,
     * which highlights its row. A scenario matches only an entry with scenarioType, the same
     * buildVersion and the same scenarioName, while a blueprint matches any entry with a "type"
     * key and the same buildVersion, whatever its name. Example: with latest holding {buildVersion
     * "12", scenarioName "Login", scenarioType "api"}, history "12"/"Login" as scenarios returns
     * true and "12"/"Logout" returns false.
     */
    private boolean isLatest(JSONArray jsLatest, String paramVersion, String executionType, String _scenarioName) throws JSONException {
        int latestSize = jsLatest.length();
        boolean found = false;

        for (int idxHistory = 0; idxHistory < latestSize; idxHistory++) {
            JSONObject result = jsLatest.getJSONObject(idxHistory);
            String buildVersion = result.getString("buildVersion");
            // Every latest entry must have buildVersion and scenarioName, or getString throws and
            // the history page is not produced.
            String scenarioName = result.getString("scenarioName");

            // Once found is true, the !found guards stop later entries from clearing it, so the
            // result is true if any entry matched.
            if (paramVersion.equals(buildVersion) && result.has("scenarioType") && !found
                    && executionType.equals("scenarios") && _scenarioName.equals(scenarioName)) {
                found = paramVersion.equals(buildVersion);
            }
            if (paramVersion.equals(buildVersion) && result.has("type") && !found && executionType.equals("blueprints")) {
                found = paramVersion.equals(buildVersion);
            }
        }
        return found;
    }

    /**
     * Builds history.html for one product environment from the "history" array of its results.json
     * and uploads it next to that file. Rows are grouped by execution type into StringBuilders
     * keyed "scenarios" or "blueprints". Each group becomes one tab and one table from a classpath
     * template, and the first group iterated is shown active. When results.json is absent it only
     * logs.
     */
    private void createHistoryDashboardHTML(S3Client s3, String awsProduct, String awsEnvironment) throws Exception {

        StringBuilder sbTabs = new StringBuilder();
        String configFile = "products/" + awsProduct + "/" + awsEnvironment + "/results.json";

        // Maps "scenarios" or "blueprints" to the concatenated row HTML of that type, in history
        // order.
        HashMap<String, StringBuilder> executionTypeContent = new HashMap<>();
        HashMap<String, StringBuilder> executionTypeContentLatest = new HashMap<>();
        StringBuilder tables = new StringBuilder();
        // Distinct scenario names feed the Scenario filter dropdown. Blueprint entries add none.
        HashSet<String> scenarioNames = new HashSet<>();

        if (s3.fileExists(bucketBase, configFile)) {
            String resulstContent = getFileConfiguration(configFile, s3);

            JSONObject jsResultConfiguration = new JSONObject(resulstContent);
            JSONArray jsLatest = jsResultConfiguration.getJSONArray("latest");
            // Both "latest" and "history" must be present. getJSONArray throws otherwise, ending
            // the whole task through execute.
            JSONArray jsHistory = jsResultConfiguration.getJSONArray("history");

            // Marks the first tab and its table visible, and is cleared after the first group is
            // emitted.
            String active = "active";
            String elementType = "", paramExecutionType = "", scenarioName = "";

            int historySize = jsHistory.length();
            String aiqVersion = "";
            String buildVersion = "";

            String latestBuildVersion = "";
            boolean isLatest = false;

            for (int idxHistory = 0; idxHistory < historySize; idxHistory++) {

                // Same classification as on the main page, except that an empty scenarioType is
                // not mapped to "N/A" here.
                if (jsHistory.getJSONObject(idxHistory).has("scenarioType")) {
                    elementType = jsHistory.getJSONObject(idxHistory).getString("scenarioType") + " Scenario";
                    scenarioName = jsHistory.getJSONObject(idxHistory).getString("scenarioName");
                    scenarioNames.add(scenarioName);
                    paramExecutionType = "scenarios";

                } else {
                    // Blueprint entries reset scenarioName to empty, so isLatest matches them by
                    // build version alone.
                    elementType = jsHistory.getJSONObject(idxHistory).getString("type") + " Blueprint";
                    paramExecutionType = "blueprints";
                    scenarioName = "";
                }

                elementType = Util.capitalizeText(elementType);

                aiqVersion = jsHistory.getJSONObject(idxHistory).getString("aiqVersion");
                buildVersion = jsHistory.getJSONObject(idxHistory).getString("buildVersion");
                // Marks rows whose build also appears in "latest" for the same type, and for
                // scenarios with the same scenario name.
                isLatest = isLatest(jsLatest, buildVersion, paramExecutionType, scenarioName);
                elementType = Util.capitalizeText(elementType);

                // Web or Mobile labels use getRowBlueprint with "blueprintExecution" as the report
                // file, and all others use getRow with "report". A Web scenario therefore gets
                // blueprint-style columns while still being grouped and linked under "scenarios".
                if ((!elementType.contains("Web")) && (!elementType.contains("Mobile"))) {
                    // The first row of a type creates its StringBuilder and later rows append to
                    // it, so rows within a table follow the order of the history array.
                    if (executionTypeContent.containsKey(paramExecutionType)) {
                        executionTypeContent.get(paramExecutionType)
                                .append(getRow(isLatest, buildVersion, awsProduct, awsEnvironment, paramExecutionType, elementType,
                                        aiqVersion, "report", jsHistory.getJSONObject(idxHistory)));

                    } else {
                        executionTypeContent.put(paramExecutionType,
                                new StringBuilder().append(getRow(isLatest, buildVersion, awsProduct, awsEnvironment,
                                        paramExecutionType, elementType, aiqVersion, "report", jsHistory.getJSONObject(idxHistory))));
                    }
                } else {
                    if (executionTypeContent.containsKey(paramExecutionType)) {
                        executionTypeContent.get(paramExecutionType)
                                .append(getRowBlueprint(isLatest, buildVersion, awsProduct, awsEnvironment, paramExecutionType,
                                        elementType, aiqVersion, "blueprintExecution", jsHistory.getJSONObject(idxHistory)));

                    } else {
                        executionTypeContent.put(paramExecutionType,
                                new StringBuilder().append(getRowBlueprint(isLatest, buildVersion, awsProduct, awsEnvironment,
                                        paramExecutionType, elementType, aiqVersion, "blueprintExecution",
                                        jsHistory.getJSONObject(idxHistory))));
                    }

                }
            }

            // HashMap iteration order is unspecified, so which of the two tabs comes first and is
            // active does not follow insertion order.
            Iterator it = executionTypeContent.entrySet().iterator();

            while (it.hasNext()) {
                try {
                    Map.Entry pair = (Map.Entry) it.next();
                    String key = pair.getKey().toString();
                    String value = pair.getValue().toString();

                    // Templates are reread for each group because every group needs its own copy
                    // to fill. The scenario variant replaces the default one for the "scenarios"
                    // group.
                    String branchTemplate = StreamUtils.readStream(
                            this.getClass().getResourceAsStream("/com/peldaria/resources/HistoryTableTemplate.html"));
                    String branchScenarioTemplate = StreamUtils.readStream(this.getClass()
                            .getResourceAsStream("/com/peldaria/resources/HistoryTableScenarioTemplate.html"));

                    if (key.equals("scenarios")) {
                        branchTemplate = branchScenarioTemplate;
                    }

                    // SET_VISIBLE becomes "in active show" only for the first group, matching the
                    // tab marked active below.
                    branchTemplate = branchTemplate.replace("SET_VISIBLE", active.isEmpty() ? "" : "in active show");
                    branchTemplate = branchTemplate.replace("PROJECTNAME", "UNDEFINED_PARAMETER");
                    branchTemplate = branchTemplate.replace("BRANCH_NAME", key);
                    // TABLE_SCENARIOS receives the row HTML of this group, whichever template was
                    // chosen.
                    branchTemplate = branchTemplate.replace("TABLE_SCENARIOS", value);

                    tables.append(branchTemplate);

                    // The tab link targets the table whose id equals the key, for example href
                    // "#scenarios" and id "scenariosTab". aria-selected is true only on the first
                    // tab.
                    sbTabs.append("<a class=\"nav-item nav-link ").append(active).append("\" id=\"").append(key)
                            .append("Tab\" data-toggle=\"tab\" href=\"#").append(key)
                            .append("\" role=\"tab\" aria-controls=\"").append(key)
                            .append("\" aria-selected=\"")
                            .append(!active.isEmpty()).append("\">")
                            .append(Util.capitalizeText(key)).append("</a>");

                    active = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            Iterator it_Latest = executionTypeContentLatest.entrySet().iterator();
            while (it_Latest.hasNext()) {
                Map.Entry pair_Latest = (Map.Entry) it_Latest.next();
                String key_Latest = pair_Latest.getKey().toString().toUpperCase();
                String value_Latest = pair_Latest.getValue().toString();

                int len = ("LATEST_CONTAINER_" + key_Latest).length();
                int pos = tables.indexOf("LATEST_CONTAINER_" + key_Latest);

                tables.replace(pos, pos + len, value_Latest);
            }

            String dropDownTemplate = "";
            // The filter dropdown is added only when at least one scenario row exists. Otherwise
            // FILTER_TO_SCENARIOS is replaced with an empty string.
            if (scenarioNames.size() >= 1) {
                dropDownTemplate = StreamUtils.readStream(this.getClass().getResourceAsStream("/com/peldaria/resources/DropDownTemplate.html"));

                StringBuilder filterScenarios = new StringBuilder();
                for (String scenarioNam : scenarioNames) {
                    // Option values are the lowercased names, escaped for HTML, while the visible
                    // text keeps the original case.
                    filterScenarios.append("<option value=\"").append(escapeHtml(scenarioNam.toLowerCase())).append("\">").append(escapeHtml(scenarioNam))
                            .append("</option>");
                }

                dropDownTemplate = dropDownTemplate.replace("ALL_OPTIONS", filterScenarios);
                dropDownTemplate = dropDownTemplate.replace("DROPDOWN_TEXT", "Scenario");
            }

            String dashboarFrame = "";

            dashboarFrame = StreamUtils.readStream(
                    this.getClass().getResourceAsStream("/com/peldaria/resources/DashboarFrameHistoryTableContainerTabs.html"));
            dashboarFrame = dashboarFrame.replace("TABS", sbTabs);
            dashboarFrame = dashboarFrame.replace("FILTER_TO_SCENARIOS", dropDownTemplate);
            dashboarFrame = dashboarFrame.replace("TABLE_LIST", tables);
            // The breadcrumb fills REPORT_TITLE, so the page header shows the customer and the
            // environment.
            dashboarFrame = dashboarFrame.replace("REPORT_TITLE", createBreadCrumb(awsEnvironment));

            // The history page sits two folders below products/, so "../../main.html" leads back
            // to the main dashboard.
            dashboarFrame = dashboarFrame.replace("#REF_PAGE", "../../main.html");
            dashboarFrame = dashboarFrame.replace("DATE_TEXT", "Last updated: " + new DateTime().toString("YYYY/MM/dd HH:mm zzz"));
            dashboarFrame = dashboarFrame.replace("CUSTOMER", customer);

            File temp = File.createTempFile("temp", ".html");
            FileOutputStream fos = new FileOutputStream(temp);

            fos.write(dashboarFrame.getBytes());
            fos.close();
            // Stored at bucketBase/products/<product>/<environment>/history.html, the folder the
            // rows' relative links (scenarios/... and blueprints/...) resolve against.
            s3.addFile(bucketBase + "/" + "products" + "/" + awsProduct + "/" + awsEnvironment, temp, "history.html");
            temp.delete();
            temp.deleteOnExit();
        } else {
            System.out.println("Configuration file was not found: " + configFile);
        }

    }

    /**
     * Builds the two breadcrumb items: the customer linking back to main.html two levels up, then
     * the environment name on a "#" link. The customer is inserted as given, and the environment
     * is HTML-escaped.
     */
    private String createBreadCrumb(String navigation) {

        StringBuilder sb = new StringBuilder();

        sb.append("<li><a href=\"../../main.html\">").append(customer).append("</a></li>");
        sb.append("<li><a href=\"#\">").append(escapeHtml(navigation)).append("</a></li>");

        return sb.toString();
    }

    /**
     * Renders one history row in the Web/Mobile layout: build (with a "(latest) " prefix),
     * scenario name, success rate, start time, duration, smart tag counts and validator counts.
     * When executionType contains "blueprint" it adds extractor and request counts, then a
     * quick-view link. Buttons call the page's showTable with the path
     * executionType/<build>/<reportFile>.html, a table id and a title. A zero count renders a
     * disabled button instead.
     */
    public static String getRowBlueprint(boolean isLatest, String theBuildVersion, String theProduct, String theEnvironment,
            String executionType, String elementType, String aiqversion, String reportFile, JSONObject obj)
            throws JSONException, ParseException {
        StringBuilder sb = new StringBuilder();

        // Inline style placed at the front of the row's style attribute when isLatest is set, to
        // highlight that row.
        String latest = "background: #b7cbf1;font-weight: bold; width: 99%; ";

        sb.append("<tr style=\"").append(isLatest ? latest : "").append("cursor: default;\" >");

        sb.append("<td nowrap class=\"center\">").append(isLatest ? "(latest) " : "").append(escapeHtml(theBuildVersion)).append("</td>");

        String strScenarioName = obj.getString("scenarioName");

        String initialTime = "";
        try {
            initialTime = Util.parseDate(obj.getString("initialTime"));
        } catch (Exception e) {
            initialTime = obj.getString("initialTime");
        }

        // Duration fallbacks: a missing key, any exception while formatting, or an empty formatted
        // result all give "1 min", so the initial "00:01" never appears.
        String totalDuration = "00:01";
        if (obj.has("totalDuration")) {
            try {
                totalDuration = obj.getString("totalDuration");
                totalDuration = getFormatedDuration(totalDuration);
                if(totalDuration.isEmpty()) {
                    totalDuration = "1 min";
                }
            } catch (Exception e) {
                totalDuration = "1 min";
            }
        } else {
            totalDuration = "1 min";
        }

        // An adminDuration other than "0:0:0" replaces the duration, including the fallback, and
        // is shown unformatted.
        if (obj.has("adminDuration")) {
            String adminDuration = obj.getString("adminDuration");
            if (!adminDuration.equals("0:0:0")) {
                totalDuration = adminDuration;
            }
        }

        // Decided by the executionType text, so rows grouped as "scenarios" never get the
        // extractor and request columns.
        boolean isBlueprint = executionType.contains("blueprint");

        int failures = obj.has("failures") ? obj.getInt("failures") : 0;
        int success = obj.has("success") ? obj.getInt("success") : 0;

        // Combined counts drive the rate and the validator buttons. For example, success 3 plus
        // successValidators 5 gives 8 and failures 1 plus failedValidations 1 gives 2, so the rate
        // is 80 with "info-yellow".
        int successValidators = (obj.has("successValidators") ? obj.getInt("successValidators") : 0) + success;

        int failedValidators = (obj.has("failedValidations") ? obj.getInt("failedValidations") : 0) + failures;

        Pair<Integer, String> successDetails = getDetailFromSuccessFailures(successValidators, failedValidators);

        sb.append("<td nowrap class=\"center project link\">").append(escapeHtml(strScenarioName)).append("</td>");

        sb.append("<td nowrap class=\"center ").append(successDetails.second).append("\"><span>").append(successDetails.first)
                .append("%</span></td>");

        sb.append("<td nowrap class=\"center\">").append(escapeHtml(initialTime)).append("</td>");

        sb.append("<td nowrap class=\"center\">").append(escapeHtml(totalDuration)).append("</td>");


        // A tag whose "urls" array is empty counts as unused. Three tags with url lists of sizes
        // 2, 0 and 1 give 2 used and 1 unused.
        if (obj.has("smartTags")) {
            JSONArray jsonSmartTags = obj.getJSONArray("smartTags");
            int size = jsonSmartTags.length();
            int usedSmartTags = 0;
            int unUsedSmartTags = 0;
            for (int idx = 0; idx < size; idx++) {
                JSONObject smartTag = jsonSmartTags.getJSONObject(idx);
                if (smartTag.getJSONArray("urls").length() == 0) {
                    unUsedSmartTags++;
                } else {
                    usedSmartTags++;
                }
            }

            sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;' >");

            // Each smart tag count gets its own button, disabled when zero, otherwise opening the
            // tableSmarttags or tableSmarttagsNoFound section of the report.
            if (usedSmartTags == 0) {
                sb.append("<button title=\"Quick View\" class=\"btn info-green\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(usedSmartTags).append(" </span> </button>");
            } else {
                sb.append("<button title=\"Quick View\" class=\"btn info-green\" onclick=\"javascript:showTable('")
                        .append(executionType).append("/").append(escapeJsAttr(theBuildVersion)).append("/").append(reportFile)
                        .append(".html','tableSmarttags','Smart Tags Report');\">").append("<i class=\"fa fa-check-square-o\"></i><span> ")
                        .append(usedSmartTags).append(" </span> </button>");
            }
            if (unUsedSmartTags == 0) {
                sb.append("<button title=\"Quick View\" class=\"btn info-yellow\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa-minus-square\"></i><span> ").append(unUsedSmartTags).append(" </span> </button>");
            } else {
                sb.append("<button title=\"Quick View\" class=\"btn info-yellow\" onclick=\"javascript:showTable('").append(executionType)
                        .append("/").append(escapeJsAttr(theBuildVersion)).append("/").append(reportFile)
                        .append(".html','tableSmarttagsNoFound','Smart Tags Report');\">")
                        .append("<i class=\"fa fa-minus-square\"></i><span> ").append(unUsedSmartTags).append(" </span> </button>");
            }

            sb.append("</td>");

        } else {
            // Without a smartTags array, the whole cell carries the onclick and shows a single
            // Show button that opens the smart tag table.
            sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;' onclick=\"javascript:showTable('")
                    .append(executionType).append("/").append(escapeJsAttr(theBuildVersion)).append("/").append(reportFile)
                    .append(".html','tableSmarttags','Smart Tags Report');\">")
                    .append("<button title=\"Quick View\" class=\"btn info-white\"><i class=\"fa fa-gear\"></i><span> Show</span> </button></td>");
        }

        sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;'>");

        // The success and failed validator buttons share one cell, and the failed branch writes
        // the closing tag.
        if (successValidators == 0) {
            sb.append("<button class=\"btn info-green\" disabled=\"\" style=\"cursor: not-allowed;\">")
                    .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(successValidators).append("</span> </button>");
        } else {
            sb.append("<button title=\"Quick View\" class=\"btn info-green\" onclick=\"javascript:showTable('").append(executionType)
                    .append("/").append(escapeJsAttr(theBuildVersion)).append("/").append(reportFile)
                    .append(".html','tableValidatorSuccess','Validators Success Report');\">")
                    .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(successValidators).append("</span> </button>");
        }

        if (failedValidators == 0) {
            sb.append("<button class=\"btn  info-red\" disabled=\"\" style=\"cursor: not-allowed;\">")
                    .append("<i class=\"fa fa-minus-square\"></i><span> ").append(failedValidators).append("</span> </button></td>");
        } else {
            sb.append("<button title=\"Quick View\" class=\"btn  info-red\" onclick=\"javascript:showTable('").append(executionType)
                    .append("/").append(escapeJsAttr(theBuildVersion)).append("/").append(reportFile)
                    .append(".html','tableValidatorFailed','Validators Failed Report');\">")
                    .append("<i class=\"fa fa fa-minus-square\"></i><span> ").append(failedValidators).append("</span> </button></td>");
        }

        if (isBlueprint) {
            // Missing counters default to zero and so render as disabled buttons.
            int failedExtractors = obj.has("failedExtractors") ? obj.getInt("failedExtractors") : 0;
            int successExtractors = obj.has("successExtractors") ? obj.getInt("successExtractors") : 0;
            int slowRequests = obj.has("slowRequests") ? obj.getInt("slowRequests") : 0;
            int failedRequests = obj.has("failedRequests") ? obj.getInt("failedRequests") : 0;

            sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;'>");
            if (successExtractors == 0) {
                sb.append("<button class=\"btn info-green\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(successExtractors)
                        .append("</span> </button>");
            } else {
                sb.append("<button title=\"Quick View\" class=\"btn info-green\" onclick=\"javascript:showTable('").append(executionType)
                        .append("/").append(escapeJsAttr(theBuildVersion)).append("/").append(reportFile)
                        .append(".html','tableExtractorSuccess','Successful Extractors Report');\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(successExtractors)
                        .append("</span> </button>");
            }

            if (failedExtractors == 0) {
                sb.append("<button class=\"btn info-red\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa fa-minus-square\"></i><span > ").append(failedExtractors)
                        .append("</span> </button></td>");
            } else {
                sb.append("<button title=\"Quick View\" class=\"btn info-red\" onclick=\"javascript:showTable('").append(executionType)
                        .append("/").append(escapeJsAttr(theBuildVersion)).append("/").append(reportFile)
                        .append(".html','tableExtractorFailed','Extractors Failed Report');\">")
                        .append("<i class=\"fa fa fa-minus-square\"></i><span > ").append(failedExtractors)
                        .append("</span> </button></td>");
            }

            sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;'>");
            if (slowRequests == 0) {
                sb.append("<button class=\"btn info-green\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(slowRequests).append("</span> </button></td>");
            } else {
                sb.append("<button title=\"Quick View\" class=\"btn info-green\" onclick=\"javascript:showTable('").append(executionType)
                        .append("/").append(escapeJsAttr(theBuildVersion)).append("/").append(reportFile)
                        .append(".html','tableApplicationWarning','Slow Requests');\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(slowRequests).append("</span> </button></td>");
            }

            sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;'>");
            if (failedRequests == 0) {
                sb.append("<button class=\"btn  info-red\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa fa-minus-square\"></i><span > ").append(failedRequests)
                        .append("</span> </button></td>");
            } else {
                sb.append("<button title=\"Quick View\" class=\"btn  info-red\" onclick=\"javascript:showTable('").append(executionType)
                        .append("/").append(escapeJsAttr(theBuildVersion)).append("/").append(reportFile)
                        .append(".html','tableApplicationFailure','Failed Requests');\">")
                        .append("<i class=\"fa fa fa-minus-square\"></i><span > ").append(failedRequests)
                        .append("</span> </button></td>");
            }
        }

        // Quick view goes to executionType/<scenario>/<build>/report.html for scenarios and to
        // executionType/<build>/blueprintExecution.html otherwise, relative to the history page's
        // folder.
        if (executionType.equals("scenarios")) {
            sb.append("<td nowrap class=\"center\">").append(
                    "<button title=\"Quick View\" class=\"btn info-blue\" onclick=\"document.location='")
                    .append(executionType).append("/").append(escapeJsAttr(strScenarioName)).append("/").append(escapeJsAttr(theBuildVersion))
                    .append("/").append("report.html'\";\">").append("<i class=\"fa fa-search\"></i><span > ").append("</span> </button></td>");
        } else {
            sb.append("<td nowrap class=\"center\">").append(
                    "<button title=\"Quick View\" class=\"btn info-blue\" onclick=\"document.location='")
                    .append(executionType).append("/").append(escapeJsAttr(theBuildVersion)).append("/").append("blueprintExecution.html'\";\">")
                    .append("<i class=\"fa fa-search\"></i><span > ").append("</span> </button></td>");
        }

        sb.append("</tr>").append("\n");

        return sb.toString();

    }

    /**
     * Renders one history row for non-Web, non-Mobile results: build, scenario name, scenario type
     * for non-blueprints, start time, success and failure buttons, rate, duration and a quick-view
     * link. Its buttons call showTableClass with
     * executionType/<scenario>/<build>/<reportFile>.html and a class name of "success" or
     * "failure".
     */
    public static String getRow(boolean isLatest, String theBuildVersion, String theProduct, String theEnvironment,
            String executionType, String elementType, String aiqversion, String reportFile, JSONObject obj)
            throws JSONException, ParseException {
        StringBuilder sb = new StringBuilder();

        String latest = "background: #b7cbf1;font-weight: bold; width: 99%; ";

        sb.append("<tr style=\"").append(isLatest ? latest : "").append("cursor: default;\" >");

        sb.append("<td nowrap class=\"center\">").append(isLatest ? "(latest) " : "").append(escapeHtml(theBuildVersion)).append("</td>");

        String strScenarioName = obj.getString("scenarioName");

        String initialTime = "";
        try {
            initialTime = Util.parseDate(obj.getString("initialTime"));
        } catch (Exception e) {
            initialTime = obj.getString("initialTime");
        }

        // When totalDuration is missing, "01:00" is shown as is. When formatting throws, the raw
        // stored text stays, because it was assigned before the call.
        String totalDuration = "01:00";
        if (obj.has("totalDuration")) {
            try {
                totalDuration = obj.getString("totalDuration");
                totalDuration  = getFormatedDuration(totalDuration);
            } catch (Exception e) {
            }
        }
        if (obj.has("adminDuration")) {
            String adminDuration = obj.getString("adminDuration");
            if (!adminDuration.equals("0:0:0")) {
                totalDuration = adminDuration;
            }
        }

        if(totalDuration.isEmpty()) {
            totalDuration = "1 min";
        }
        boolean isBlueprint = executionType.contains("blueprint");

        int failures = obj.has("failures") ? obj.getInt("failures") : 0;
        int success = obj.has("success") ? obj.getInt("success") : 0;

        // The rate uses the combined counts, while the buttons below show only the plain "success"
        // and "failures" values. For example, success 4, successValidators 6 and failures 0 give a
        // 100% rate but a success button reading 4.
        int successValidators = (obj.has("successValidators") ? obj.getInt("successValidators") : 0) + success;

        int failedValidators = (obj.has("failedValidations") ? obj.getInt("failedValidations") : 0) + failures;

        Pair<Integer, String> successDetails = getDetailFromSuccessFailures(successValidators, failedValidators);

        sb.append("<td nowrap class=\"center project link\" style=\"width: 25%;\">").append(escapeHtml(strScenarioName)).append("</td>");

        // Scenario rows were classified by the presence of scenarioType, so the key is there. An
        // empty value shows as "N/A".
        if (!isBlueprint) {
            String scenarioType = obj.getString("scenarioType");
            if (scenarioType.isEmpty()) {
                scenarioType = "N/A";
            }
            sb.append("<td nowrap class=\"center\">").append(escapeHtml(scenarioType)).append("</td>");
        }

        sb.append("<td nowrap class=\"center\">").append(escapeHtml(initialTime)).append("</td>");

        sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;'>");
        // Both counts share one cell, and each button is disabled when its count is zero.
        if (success == 0) {
            sb.append("<button title=\"Quick View\" class=\"btn info-green\" disabled=\"\" style=\"cursor: not-allowed;\">")
                    .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(success).append("</span> </button>");
        } else {
            sb.append("<button title=\"Quick View\" class=\"btn info-green\" onclick=\"javascript:showTableClass('").append(executionType)
                    .append("/").append(escapeJsAttr(strScenarioName)).append("/").append(escapeJsAttr(theBuildVersion)).append("/").append(reportFile)
                    .append(".html','success','Scenario Execution Success Report');\">")
                    .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(success).append("</span> </button>");
        }

        if (failures == 0) {
            sb.append("<button title=\"Quick View\" class=\"btn info-red\" disabled=\"\" style=\"cursor: not-allowed;\">")
                    .append("<i class=\"fa fa-minus-square\"></i><span> ").append(failures).append("</span> </button>");
        } else {
            sb.append("<button title=\"Quick View\" class=\"btn info-red\" onclick=\"javascript:showTableClass('").append(executionType)
                    .append("/").append(escapeJsAttr(strScenarioName)).append("/").append(escapeJsAttr(theBuildVersion)).append("/").append(reportFile)
                    .append(".html','failure','Scenario Execution Failure Report');\">")
                    .append("<i class=\"fa fa-minus-square\"></i><span> ").append(failures).append("</span> </button>");
        }

        // Closes the button cell and opens the rate cell with its color class.
        sb.append("</td><td nowrap class=\"center ").append(successDetails.second).append("\"><span>").append(successDetails.first)
                .append("%</span></td>");

        sb.append("<td nowrap class=\"center\">").append(escapeHtml(totalDuration)).append("</td>");


        if (executionType.equals("scenarios")) {
            sb.append("<td nowrap class=\"center\">").append(
                    "<button title=\"Quick View\" class=\"btn info-blue\" onclick=\"document.location='")
                    .append(executionType).append("/").append(escapeJsAttr(strScenarioName)).append("/").append(escapeJsAttr(theBuildVersion))
                    .append("/").append("report.html'\";\">").append("<i class=\"fa fa-search\"></i><span > ").append("</span> </button></td>");
        } else {
            sb.append("<td nowrap class=\"center\">").append(
                    "<button title=\"Quick View\" class=\"btn info-blue\" onclick=\"document.location='")
                    .append(executionType).append("/").append(escapeJsAttr(theBuildVersion)).append("/").append("blueprintExecution.html'\";\">")
                    .append("<i class=\"fa fa-search\"></i><span > ").append("</span> </button></td>");
        }

        sb.append("</tr>").append("\n");

        return sb.toString();
    }

    /**
     * Based on successes and failures deduce the success rate and its color class
     * 
     * @param success number of successes
     * @param failures number of failures
     * @return the success rate in percent and the color class
     */
    private static Pair<Integer, String> getDetailFromSuccessFailures(int success, int failures) {
        Pair<Integer, String> response = new Pair<Integer, String>(0, "");
        int successRate = 0;
        // total is a double, so the division keeps its fraction until the cast truncates it. 2
        // successes and 1 failure give 66.67, stored as 66, which is "info-red".
        double total = success + failures;
        // With no results at all the rate counts as 100%, which is green.
        if (total == 0) {
            successRate = 100;
        } else {
            successRate = (int) (success * 100 / total);
        }

        String color = "";
        // Bands: below 70 is red, 70 to 79 orange, 80 to 94 yellow, and 95 and above green. For
        // example, 19 of 20 is exactly 95 and green.
        if (successRate < 70) {
            color = "info-red";
        }

        if (successRate >= 70 && successRate < 80) {
            color = "info-orange";
        }

        if (successRate >= 80 && successRate < 95) {
            color = "info-yellow";
        }

        if (successRate >= 95) {
            color = "info-green";
        }

        response.first = successRate;
        response.second = color;

        return response;
    }

    /**
     * Replaces the five HTML-special characters with entities so names display as text: "A&B <x>"
     * becomes "A&amp;B &lt;x&gt;". Used for cell text and option values. A null value throws
     * NullPointerException at value.length().
     */
    private static String escapeHtml(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeJsAttr(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20
                    || c == 0x2028 || c == 0x2029) {
                // Always four lowercase hex digits. Every escaped character is below 0x10000, so
                // the width always fits.
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Downloads the key (relative to bucketBase) into a temporary file, returns its text and
     * removes the file. Any S3 or read failure propagates to the caller.
     */
    private String getFileConfiguration(String file, S3Client s3) throws Exception {
        File tempFile = File.createTempFile("tepm", ".json");
        s3.getFile(bucketBase, file, tempFile);

        String content = StreamUtils.readStream(tempFile);
        tempFile.delete();
        tempFile.deleteOnExit();

        return content;
    }

    /**
     * Ant entry point. It validates the three attributes, loads the two AWS keys, then runs
     * prepareEnvironmentReport before createMainDashboardHTML, which reads the JSON the first one
     * writes. Any failure after validation is wrapped in a BuildException, which fails the build.
     */
    public void execute() throws BuildException {

        if (bucketBase == null)
            throw new BuildException("bucketBase base has not been set properly.");
        if (bucketBase.startsWith("${"))
            throw new BuildException("bucketBase base has not been set properly.");

        if (customer == null)
            throw new BuildException("customer has not been set properly.");
        if (customer.startsWith("${"))
            throw new BuildException("customer has not been set properly.");

        if (credentials == null) {
            throw new BuildException("credentials has not been set properly.");
        }

        String baseDir = "";
        // Credentials are resolved against the project base directory, so base /work and
        // credentials "aws.properties" give /work/aws.properties.
        baseDir = this.getProject().getBaseDir().getAbsolutePath() + "/";
        String finalCredentials = baseDir + this.credentials;
        try {
            Properties creds = null;
            // When that file is absent, the keys are read from JVM system properties instead, such
            // as ones given with -D options.
            if ((finalCredentials != null) && (new File(finalCredentials).exists())) {
                creds = new Properties();
                FileInputStream fis = new FileInputStream(finalCredentials);
                creds.load(fis);
                fis.close();
            } else {
                creds = System.getProperties();
            }

            String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
            String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");

            S3Client s3 = new S3Client(accessKey, secretAccessKey);

            // From here every S3 read and write uses this one client, passed down to each method.
            System.out.println("Creating " + customer + " Dashboard, please wait...");

            prepareEnvironmentReport(s3);
            createMainDashboardHTML(s3);

            System.out.println("Done...");
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

    /**
     * Builds a labelled select for the dashboard filters: a bold heading, a select whose id is
     * "select_" + identifier + "s", an "all" option, then each label in String natural order with
     * a lowercased value. For example, identifier "Type" with labels {"Web Blueprint", "Api
     * Scenario"} gives options all, api scenario, web blueprint. The identifier is inserted as
     * given, and callers pass fixed words.
     */
    private String createSelectHTML(String identifier, HashSet<String> options) {
        List<String> lsParams = new ArrayList<>(options);
        // Sorting is case-sensitive, so labels starting with uppercase letters come before those
        // starting with lowercase ones.
        Collections.sort(lsParams);
        StringBuilder selector = new StringBuilder();

        selector.append("<p style=\"font-weight: bold\">").append(identifier).append("</p>");

        selector.append("<select class=\"form-control input-round pull-left\" id=\"select_").append(identifier).append("s\" style=\"height: 34px;width: 200px;\">");

        selector.append("<option value=\"all\">All").append("</option>");
        for (String option : lsParams) {
            selector.append("<option value=\"").append(escapeHtml(option.toLowerCase())).append("\">").append(escapeHtml(option)).append("</option>");
        }

        selector.append("</select>");
        // Trailing spacer keeps the next select from touching this one when they are laid out side
        // by side.
        selector.append("<span style=\"margin-right: 50px;\"> </span>");

        return selector.toString();
    }
}
