/*
 * An Ant task that builds static HTML dashboards for one customer from JSON result files under
 * <folder>/reports/products. execute checks both attributes first. prepareEnvironmentReport then
 * scans product and environment subfolders into environment.json, and createMainDashboardHTML
 * reads that file back. For each environment it writes a history.html through
 * createHistoryDashboardHTML, and it finally writes main.html with one row per latest result plus
 * sorted filter dropdowns. Rows split on the capitalized type label: labels without "Web" or
 * "Mobile" get scenario-style links and counts, the others blueprint-style ones. Pages are filled
 * by literal placeholder replacement in classpath templates, with product, environment, scenario
 * and build strings passed through escapeHtml for page text and through jsAttr inside onclick
 * handlers.
 */
package com.peldaria.ci.git;

import com.peldaria.ci.ProductsDashboard;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.util.Util;

import java.io.File;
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

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ant sets folder and customer through setFolder and setCustomer, then calls execute. The methods
 * share state through the folder, customer and products fields and are called only in the order
 * execute drives.
 */
public class ProductManager extends Task {
    private String folder;
    private String customer;

    /**
     * Filled by prepareEnvironmentReport with the product folder paths found under products.
     * createMainDashboardHTML declares a local set with the same name, which holds product names
     * read back from environment.json instead.
     */
    HashSet<String> products;
    DateFormat newFormatTime = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    /**
     * Checks both attributes before touching the disk, then runs the two report steps in order.
     * Any exception from them, including JSON parse errors, missing keys and I/O errors, is
     * rethrown as a BuildException, so Ant marks the build as failed.
     */
    public void execute() throws BuildException {

        // A value that still starts with "${" is an Ant property reference that was never
        // expanded, so it is rejected the same way as a missing attribute.
        if (customer == null) {
            throw new BuildException("customer has not been set properly.");
        } else if (customer.startsWith("${")) {
            throw new BuildException("customer has not been set properly.");
        }
        if (folder == null) {
            throw new BuildException("folder has not been set properly.");
        } else if (folder.startsWith("${")) {
            throw new BuildException("folder has not been set properly.");
        }

        // Appends "/reports" to the field itself, so every later path is built under
        // <folder>/reports. A second call of execute on the same instance would append it again.
        folder = folder + "/reports";
        System.out.println("Report Folder: " + folder);
        try {

            System.out.println("Creating " + customer + " Dashboard, please wait...");
            // Must run first because it writes products/environment.json, which
            // createMainDashboardHTML reads back in the next step.
            prepareEnvironmentReport();

            // Create Main Dashboard

            System.out.println("Creating Html, please wait...");
            createMainDashboardHTML();
            System.out.println("Complete...");
        } catch (Exception e) {
            // BuildException keeps the original exception as its cause, so the failing step's
            // message and stack trace reach the Ant output.
            throw new BuildException(e);
        }

    }

    /**
     * Ant attribute setter. The value is later used in the main page title, the PROJECTNAME and
     * CUSTOMER placeholders and the breadcrumb link text.
     */
    public void setCustomer(String theCustomer) {
        customer = theCustomer;
    }

    /**
     * Builds products/environment.json from the directory layout. Each folder directly under
     * products becomes a product, and each folder under that product becomes one of its
     * environments. Every entry has the shape {"productName": ..., "environments": [...]}.
     */
    private void prepareEnvironmentReport() throws Exception {
        JSONArray elements = new JSONArray();
        products = Utils.findFoldersFrom(folder + "/" + "products");
        for (String product : products) {
            JSONObject jsProduct = new JSONObject();
            // Backslashes become forward slashes before Util.nameOnly is applied, so the name is
            // taken from a path with one separator style.
            jsProduct.put("productName", Util.nameOnly(product.replace("\\", "/")));
            HashSet<String> environments = Utils.findFoldersFrom(product);
            JSONArray jsEnvironments = new JSONArray();
            for (String environmentName : environments) {
                jsEnvironments.put(Util.nameOnly(environmentName.replace("\\", "/")));
            }
            jsProduct.put("environments", jsEnvironments);
            elements.put(jsProduct);
        }

        // Written with two-space indentation. Entries follow HashSet iteration order and are not
        // sorted.
        Utils.saveJSONTo(folder + "/" + "products" + "/environment.json", elements.toString(2));
    }

    /**
     * Reads environment.json back. For every product and environment in it, this method first
     * writes that environment's history.html, then adds one main-table row per entry of the
     * "latest" array in its results.json. The collected product, environment and type names feed
     * the three filter selects, and the finished page is written to products/main.html.
     */
    private void createMainDashboardHTML() throws Exception {
        StringBuilder sb = new StringBuilder();
        String configFile = folder + "/" + "products" + "/environment.json";

        String content = Utils.getConfigJsonArray(configFile).toString(2);
        JSONArray productConfig = new JSONArray(content);
        // Distinct names collected while building rows. A name seen under several products appears
        // only once in its select.
        HashSet<String> products = new HashSet<String>();
        HashSet<String> enviroments = new HashSet<String>();
        HashSet<String> testTypes = new HashSet<String>();
        // Rows come out in environment.json order, product by product and environment by
        // environment within each product.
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
                enviroments.add(environmentName);
                System.out.println("Product: " + productName);
                System.out.println("Environment: " + environmentName);

                // The history page is written even when results.json is missing. In that case
                // createHistoryDashboardHTML produces a page with no tabs.
                createHistoryDashboardHTML(productName, environmentName);

                // Per-environment results file. Its "latest" array drives this table, and its
                // "history" array drives the history page.
                String resultsFile = folder + "/" + "products" + "/" + productName + "/"
                        + environmentName + "/results.json";

                // A missing results file only logs the path. The product and environment still
                // appear in the selects but add no rows.
                if (new File(resultsFile).exists()) {
                    String resulstContent = Utils.getConfigJson(resultsFile).toString(2);
                    JSONObject jsLatest = new JSONObject(resulstContent);
                    JSONArray jsResults = jsLatest.getJSONArray("latest");
                    int sizeResults = jsResults.length();
                    for (int idxResult = 0; idxResult < sizeResults; idxResult++) {
                        // Reset for every result so that no label or filter carries over from the
                        // previous entry.
                        String elementType = "";
                        String scenarioType = "";
                        String filter = "";
                        JSONObject jsonResult = jsResults.getJSONObject(idxResult);
                        // An entry with scenarioType X is labelled "X Scenario" and linked under
                        // scenarios. Without scenarioType, the type key is required and the label
                        // becomes "<type> Blueprint" under blueprints.
                        if (jsonResult.has("scenarioType")) {
                            scenarioType = jsonResult.getString("scenarioType");

                            // An empty scenarioType becomes "N/A", giving the label "N/A Scenario"
                            // before capitalization.
                            if (scenarioType.isEmpty()) {
                                scenarioType = "N/A";
                            }
                            elementType = scenarioType + " Scenario";
                            filter = "scenarios";
                        } else {
                            elementType = jsonResult.getString("type") + " Blueprint";
                            filter = "blueprints";
                        }

                        String aiqVersion = "";
                        if (jsonResult.has("aiqVersion")) {
                            aiqVersion = jsonResult.getString("aiqVersion");
                        }
                        String buildVersion = jsonResult.getString("buildVersion");

                        // The label is capitalized before it goes into the Type select and before
                        // the Web/Mobile check below, so the check sees the capitalized text.
                        elementType = Util.capitalizeText(elementType);
                        testTypes.add(elementType);
                        // The branch depends on the label text, not on scenario versus blueprint.
                        // Any label containing "Web" or "Mobile" takes the second branch, whose
                        // link points at blueprintExecution.html and whose counts come from
                        // extractor and validator keys.
                        if (!elementType.contains("Web") && !elementType.contains("Mobile")) {
                            // scenarioName, buildVersion, totalDuration, failures and success are
                            // read with getString or getInt. These throw JSONException when the
                            // key is absent, which stops the whole run.
                            String strScenarioName = jsonResult.getString("scenarioName");
                            sb.append("<tr style=\"cursor: default;\">");
                            // The link is relative to products/main.html, for example
                            // Shop/qa/scenarios/Login/1.4/report.html. Every path part goes
                            // through jsAttr because it sits inside a single-quoted string within
                            // the onclick attribute.
                            sb.append("<td nowrap class=\"center\">").append(
                                    "<button title=\"Quick View\" class=\"btn info-blue\" "
                                            + "onclick=\"document.location= '" + jsAttr(productName) + "/" + jsAttr(environmentName)
                                            + "/" + filter + "/" + jsAttr(strScenarioName) + "/" + jsAttr(buildVersion) + "/"
                                            + "report.html'\">")
                                    .append("<i class=\"fa fa-search\"></i><span> ").append("</span> </button>")
                                    .append("</td>");

                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(buildVersion)).append("</td>");
                            sb.append("<td nowrap class=\"center left product link\">").append(escapeHtml(productName))
                                    .append("</td>");
                            sb.append("<td nowrap class=\"center branch\">").append(escapeHtml(environmentName)).append("</td>");

                            String initialTime = "00:01";
                            // If Util.parseDate throws, the raw initialTime string is shown
                            // instead. If the key itself is absent, the getString inside the catch
                            // throws as well.
                            try {
                                initialTime = Util.parseDate(jsonResult.getString("initialTime"));
                            } catch (Exception e) {
                                initialTime = jsonResult.getString("initialTime");
                            }

                            String totalDuration = jsonResult.getString("totalDuration");
                            int failures = jsonResult.getInt("failures");
                            int success = jsonResult.getInt("success");

                            // Example: success 18 and failures 2 give 90 percent, and the rate
                            // cell gets the class info-yellow.
                            Pair<Integer, String> successDetails = getDetailFromSuccessFailures(success, failures);
                            // A colon-separated duration is rewritten as words, so "1:05:00"
                            // becomes "1 hr 5 min ". A non-zero adminDuration then replaces it
                            // unformatted, while "0:0:0" counts as no admin time.
                            totalDuration = getFormatedDuration(totalDuration);
                            if (jsonResult.has("adminDuration")) {
                                String adminDuration = jsonResult.getString("adminDuration");
                                if (!adminDuration.equals("0:0:0")) {
                                    totalDuration = adminDuration;
                                }
                            }

                            // An all-zero duration such as "0:0:0" formats to an empty string,
                            // which is displayed as "1 min".
                            if (totalDuration.isEmpty()) {
                                totalDuration = "1 min";
                            }

                            sb.append("<td nowrap class=\"center execType\">").append(escapeHtml(elementType)).append("</td>");

                            sb.append("<td nowrap class=\"center project link\">").append(escapeHtml(strScenarioName))
                                    .append("</td>");

                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(initialTime)).append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(totalDuration)).append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(failures).append("</td>");
                            // The class from getDetailFromSuccessFailures goes inside the class
                            // attribute, and the integer rate is printed followed by a percent
                            // sign.
                            sb.append("<td nowrap class=\"center ").append(successDetails.second).append("\">")
                                    .append(successDetails.first).append("%</td>");

                            // Opens this environment's history.html with the tab parameter set to
                            // scenarios or blueprints, matching the tab keys used there.
                            sb.append("<td nowrap class=\"center\">").append(
                                    "<button title=\"Quick View\" class=\"btn info-green\" "
                                            + "onclick=\"document.location = '" + jsAttr(productName) + "/" + jsAttr(environmentName)
                                            + "/history.html?tab=" + filter + "';\">")
                                    .append("<i class=\"fa fa-clock-o\"></i><span> ").append("</span> </button>")
                                    .append("</td>");
                            sb.append("</tr>").append("\n");
                        } else {
                            // Branch for labels containing Web or Mobile. Its Quick View path has
                            // no scenario part, only product, environment, filter and build
                            // version.
                            String strScenarioName = jsonResult.getString("scenarioName");
                            sb.append("<tr style=\"cursor: default\">");
                            sb.append("<td nowrap class=\"center\">").append(
                                    "<button title=\"Quick View\" class=\"btn info-blue\" "
                                            + "onclick=\"document.location= '" + jsAttr(productName) + "/" + jsAttr(environmentName)
                                            + "/" + filter + "/" + jsAttr(buildVersion) + "/"
                                            + "blueprintExecution.html'\">")
                                    .append("<i class=\"fa fa-search\"></i><span> ").append("</span> </button>")
                                    .append("</td>");

                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(buildVersion)).append("</td>");
                            sb.append("<td nowrap class=\"center left product link\">").append(escapeHtml(productName))
                                    .append("</td>");
                            sb.append("<td nowrap class=\"center branch\">").append(escapeHtml(environmentName)).append("</td>");
                            String initialTime;
                            try {
                                initialTime = Util.parseDate(jsonResult.getString("initialTime"));
                            } catch (Exception e) {
                                initialTime = jsonResult.getString("initialTime");
                            }

                            String totalDuration = jsonResult.getString("totalDuration");
                            // Counts are summed from optional keys, each defaulting to 0. Example:
                            // failedExtractors 1 and failedValidations 2 give 3 failures.
                            // successExtractors 5 and successValidators 12 give 17 successes, so
                            // 17 of 20 is 85 percent, info-yellow.
                            int failures = 0;
                            failures += jsonResult.has("failedExtractors") ? jsonResult.getInt("failedExtractors") : 0;
                            failures += jsonResult.has("failedValidations") ? jsonResult.getInt("failedValidations") : 0;
                            int success = 0;
                            success += jsonResult.has("successExtractors") ? jsonResult.getInt("successExtractors") : 0;
                            success += jsonResult.has("successValidators") ? jsonResult.getInt("successValidators") : 0;
                            Pair<Integer, String> successDetails = getDetailFromSuccessFailures(success, failures);

                            totalDuration = getFormatedDuration(totalDuration);
                            if (jsonResult.has("adminDuration")) {
                                String adminDuration = jsonResult.getString("adminDuration");
                                if (!adminDuration.equals("0:0:0")) {
                                    totalDuration = adminDuration;
                                }
                            }

                            // As in the first branch, an all-zero duration that formats to an
                            // empty string is shown as "1 min".
                            if (totalDuration.isEmpty()) {
                                totalDuration = "1 min";
                            }

                            sb.append("<td nowrap class=\"center execType\">").append(escapeHtml(elementType)).append("</td>");

                            sb.append("<td nowrap class=\"center project link\">").append(escapeHtml(strScenarioName))
                                    .append("</td>");

                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(initialTime)).append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(escapeHtml(totalDuration)).append("</td>");
                            sb.append("<td nowrap class=\"center\">").append(failures).append("</td>");
                            sb.append("<td nowrap class=\"center ").append(successDetails.second).append("\">")
                                    .append(successDetails.first).append("%</td>");

                            // Unlike the first branch, this history link also carries the scenario
                            // name in an sce parameter.
                            sb.append("<td nowrap class=\"center\">").append(
                                    "<button title=\"Quick View\" class=\"btn info-green\" "
                                            + "onclick=\"document.location = '" + jsAttr(productName) + "/" + jsAttr(environmentName)
                                            + "/history.html?tab=" + filter + "&sce="
                                            + jsAttr(strScenarioName) + "';\">")
                                    .append("<i class=\"fa fa-clock-o\"></i><span> ").append("</span> </button>")
                                    .append("</td>");
                            sb.append("</tr>").append("\n");

                        }

                    }
                } else {
                    System.out.println("Missing Path: " + resultsFile);
                }

            }
        }

        sb.append("\n");

        StringBuilder selectProducts = new StringBuilder();
        StringBuilder selectEnvironment = new StringBuilder();
        StringBuilder selectTestType = new StringBuilder();

        // Each select lists the names collected above, sorted, after an All option.
        // createSelectHTML derives the ids, for example select_Products.
        selectProducts.append(createSelectHTML("Product", products));
        selectEnvironment.append(createSelectHTML("Environment", enviroments));
        selectTestType.append(createSelectHTML("Type", testTypes));

        StringBuilder sbProducts = new StringBuilder();
        sbProducts.append(selectProducts);
        sbProducts.append(selectEnvironment);
        sbProducts.append(selectTestType);

        // The template must exist on the classpath under this resource path, since
        // getResourceAsStream looks it up relative to the classpath root.
        String dashboarFrame = StreamUtils.readStream(this.getClass().getResourceAsStream(
                "/com/peldaria/resources/ProductsDashboardTemplate.html"));
        // String.replace swaps every occurrence of each placeholder literally, not as a regular
        // expression. TABLE_CONTENT receives the rows and SELECTS receives the three dropdowns.
        dashboarFrame = dashboarFrame.replace("TABLE_CONTENT", sb.toString());
        dashboarFrame = dashboarFrame.replace("SELECTS", sbProducts.toString());

        dashboarFrame = dashboarFrame.replace("REPORT_TITLE", " Dashboard | " + customer);
        // These placeholders are replaced with empty strings, so their names do not show on the
        // main page.
        dashboarFrame = dashboarFrame.replace("PROJECT_NAME", "");
        dashboarFrame = dashboarFrame.replace("BRANCH_NAME", "");
        // The timestamp comes from the Joda-Time clock of the machine running the build.
        dashboarFrame = dashboarFrame.replace("DATE_TEXT", "Last updated: "
                + new DateTime().toString("YYYY/MM/dd HH:mm"));
        dashboarFrame = dashboarFrame.replace("TARGET_MAIN", "");
        dashboarFrame = dashboarFrame.replace("PROJECTNAME", customer);
        // The finished HTML is written through the same helper that wrote environment.json.
        Utils.saveJSONTo(folder + "/" + "products" + "/main.html",
                dashboarFrame);

    }

    /**
     * Turns an "H:M:S" string into words and drops zero parts. "1:05:30" gives "1 hr 5 min 30
     * sec", "0:2:0" gives "2 min " with a trailing space, and "0:0:0" gives an empty string. Text
     * without a colon is returned unchanged. A part that is not an integer makes Integer.valueOf
     * throw NumberFormatException, and parts after the third are ignored.
     */
    private String getFormatedDuration(String totalDuration) {
        if (totalDuration.contains(":")) {
            String[] parts = totalDuration.split(":");
            int hours = Integer.valueOf(parts[0]);
            int minutes = 0;
            // String.split drops trailing empty strings, so "2:" yields only the hour part and
            // formats as "2 hr ".
            if (parts.length > 1) {
                minutes = Integer.valueOf(parts[1]);
            }

            int seconds = 0;
            if (parts.length > 2) {
                seconds = Integer.valueOf(parts[2]);
            }
            StringBuilder sbFormated = new StringBuilder();

            if (hours > 0) {
                sbFormated.append(hours).append(" hr ");
            }

            if (minutes > 0) {
                sbFormated.append(minutes).append(" min ");
            }

            if (seconds > 0) {
                sbFormated.append(seconds).append(" sec");
            }
            return sbFormated.toString();
        }
        return totalDuration;
    }

    // Tells whether the build version is among the latest results of the given execution type.
    private boolean isLatest(JSONArray jsLatest, String theBuildVersion, String executionType, String _scenarioName)
            throws JSONException {
        // Scans every entry of latest, and the !isLatest guards stop further updates once the flag
        // is true. A scenarios entry matches only a latest entry with the same buildVersion and
        // scenarioName that also has scenarioType. A blueprints entry matches any latest entry
        // with the same buildVersion that has type, whatever its name.
        int latestSize = jsLatest.length();
        boolean isLatest = false;
        for (int idxHistory = 0; idxHistory < latestSize; idxHistory++) {
            JSONObject result = jsLatest.getJSONObject(idxHistory);
            String buildVersion = result.getString("buildVersion");
            // scenarioName is read from every latest entry before either test, so a latest entry
            // without that key throws JSONException even when checking blueprints.
            String scenarioName = result.getString("scenarioName");
            if (theBuildVersion.equals(buildVersion) && result.has("scenarioType") && !isLatest
                    && (executionType.equals("scenarios")) && _scenarioName.equals(scenarioName)) {
                isLatest = theBuildVersion.equals(buildVersion);
            }

            if (theBuildVersion.equals(buildVersion) && result.has("type") && !isLatest
                    && (executionType.equals("blueprints"))) {
                isLatest = theBuildVersion.equals(buildVersion);
            }
        }
        return isLatest;
    }

    /**
     * Builds products/<product>/<environment>/history.html. Each entry of the "history" array
     * becomes a row, rows are grouped by execution type, and each group becomes one tab with its
     * own table. Rows whose build also appears in "latest" are highlighted through isLatest.
     */
    private void createHistoryDashboardHTML(String product, String environment) throws Exception {
        StringBuilder sbTabs = new StringBuilder();
        String configFile = folder + "/" + "products" + "/" + product + "/" + environment + "/results.json";

        System.out.println("Folder: " + folder);
        System.out.println("History Path: " + configFile);
        // Maps "scenarios" or "blueprints" to the rows built so far for that tab. Only these two
        // keys can arise, since executionType is set to nothing else.
        HashMap<String, StringBuilder> executionTypeContent = new HashMap<String, StringBuilder>();
        StringBuilder tables = new StringBuilder();

        HashSet<String> scenarioNames = new HashSet<String>();
        if (new File(configFile).exists()) {

            JSONObject jsResultConfiguration = Utils.getConfigJson(configFile);
            JSONArray jsLatest = jsResultConfiguration.getJSONArray("latest");
            JSONArray jsHistory = jsResultConfiguration.getJSONArray("history");

            // Non-empty only while the first tab is written, which makes that tab the visible one.
            // It is cleared at the end of each pass over the map.
            String active = "active";
            String elementType = "";
            String executionType = "";
            String scenarioName = "";
            int historySize = jsHistory.length();
            String latestBuildVersion = "";
            boolean isLatest = false;
            for (int idxHistory = 0; idxHistory < historySize; idxHistory++) {

                // The same scenarioType test as on the main page decides the execution type.
                // Blueprint entries get an empty scenarioName, which isLatest does not compare for
                // blueprints.
                if (jsHistory.getJSONObject(idxHistory).has("scenarioType")) {
                    elementType = jsHistory.getJSONObject(idxHistory).getString("scenarioType") + " Scenario";
                    scenarioName = jsHistory.getJSONObject(idxHistory).getString("scenarioName");
                    executionType = "scenarios";
                } else {
                    elementType = jsHistory.getJSONObject(idxHistory).getString("type") + " Blueprint";

                    executionType = "blueprints";
                    scenarioName = "";
                }
                elementType = Util.capitalizeText(elementType);

                String aiqVersion = "";
                if (jsHistory.getJSONObject(idxHistory).has("aiqVersion")) {
                    aiqVersion = jsHistory.getJSONObject(idxHistory).getString("aiqVersion");
                }
                String buildVersion = jsHistory.getJSONObject(idxHistory).getString("buildVersion");

                // Computed before the row is built because the row's highlight and "(latest)"
                // prefix depend on it.
                isLatest = isLatest(jsLatest, buildVersion, executionType, scenarioName);
                elementType = Util.capitalizeText(elementType);

                // Same Web/Mobile label split as on the main page. Other labels use getRow with
                // "report" as the file name, and Web or Mobile labels use
                // ProductsDashboard.getRowBlueprint with "blueprintExecution".
                if (!elementType.contains("Web") && !elementType.contains("Mobile")) {

                    // The first row of a type creates its StringBuilder and later rows append to
                    // it, so rows keep history order within each tab.
                    if (executionTypeContent.containsKey(executionType)) {
                        executionTypeContent.get(executionType).append(
                                getRow(isLatest, buildVersion, product, environment, executionType, elementType,
                                        aiqVersion, "report", jsHistory.getJSONObject(idxHistory)));
                    } else {
                        executionTypeContent.put(
                                executionType,
                                new StringBuilder().append(getRow(isLatest, buildVersion, product, environment,
                                        executionType, elementType, aiqVersion, "report",
                                        jsHistory.getJSONObject(idxHistory))));
                    }
                } else {
                    if (executionTypeContent.containsKey(executionType)) {
                        executionTypeContent.get(executionType).append(
                                ProductsDashboard.getRowBlueprint(isLatest, buildVersion, product, environment,
                                        executionType, elementType, aiqVersion, "blueprintExecution",
                                        jsHistory.getJSONObject(idxHistory)));
                    } else {

                        executionTypeContent.put(executionType, new StringBuilder().append(ProductsDashboard
                                .getRowBlueprint(isLatest, buildVersion, product, environment, executionType,
                                        elementType, aiqVersion, "blueprintExecution",
                                        jsHistory.getJSONObject(idxHistory))));
                    }
                }

            }
            // HashMap iteration order is not specified, so insertion order does not decide which
            // tab comes first and is therefore active.
            Iterator<?> it = executionTypeContent.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<?, ?> pair = (Map.Entry<?, ?>) it.next();
                String key = pair.getKey().toString();
                String value = pair.getValue().toString();

                // Both templates are read again for every tab, so each tab starts from an unfilled
                // copy.
                String branchTemplate = StreamUtils.readStream(this.getClass().getResourceAsStream(
                        "/com/peldaria/resources/HistoryTableTemplate.html"));
                String branchScenarioTemplate = StreamUtils.readStream(this.getClass().getResourceAsStream(
                        "/com/peldaria/resources/HistoryTableScenarioTemplate.html"));

                // The scenarios tab uses the scenario table layout, which has the extra
                // scenario-type column that getRow adds for non-blueprint rows.
                if (key.equals("scenarios")) {
                    branchTemplate = branchScenarioTemplate;
                }
                // The first tab gets "in active show" so it is displayed on load. Later tabs get
                // an empty string.
                branchTemplate = branchTemplate.replace("SET_VISIBLE", active.isEmpty() ? "" : "in active show");
                branchTemplate = branchTemplate.replace("PROJECTNAME", "UNDEFINED_PARAMETER");
                branchTemplate = branchTemplate.replace("BRANCH_NAME", key);
                branchTemplate = branchTemplate.replace("TABLE_SCENARIOS", value);

                tables.append(branchTemplate);
                // Tab link for a key such as scenarios: id scenariosTab, href #scenarios,
                // aria-selected true only for the first tab, and a label from Util.capitalizeText.
                sbTabs.append("<a class=\"nav-item nav-link ").append(active).append("\" id=\"").append(key)
                        .append("Tab\" data-toggle=\"tab\" href=\"#").append(key)
                        .append("\" role=\"tab\" aria-controls=\"").append(key).append("\" aria-selected=\"")
                        .append(!active.isEmpty()).append("\">").append(Util.capitalizeText(key)).append("</a>");
                active = "";
            }
        } else {
            // Without a results file the page is still written, with TABS and TABLE_LIST replaced
            // by empty text.
            System.out.println("Configuration file was not found: " + configFile);
        }

        String dropDownTemplate = "";
        // A scenario dropdown is built only when scenarioNames has entries. Otherwise
        // FILTER_TO_SCENARIOS is replaced with an empty string.
        if (scenarioNames.size() >= 1) {
            dropDownTemplate = StreamUtils.readStream(this.getClass().getResourceAsStream(
                    "/com/peldaria/resources/DropDownTemplate.html"));

            StringBuilder filterScenarios = new StringBuilder();
            for (String scenarioName : scenarioNames) {
                // Option values are lower-cased and escaped, the same way createSelectHTML builds
                // the main page options.
                filterScenarios.append("<option value=\"").append(escapeHtml(scenarioName.toLowerCase())).append("\">")
                        .append(escapeHtml(scenarioName)).append("</option>");
            }
            dropDownTemplate = dropDownTemplate.replace("ALL_OPTIONS", filterScenarios);
            dropDownTemplate = dropDownTemplate.replace("DROPDOWN_TEXT", "Scenario");
        }

        String dashboarFrame = StreamUtils.readStream(this.getClass().getResourceAsStream(
                "/com/peldaria/resources/DashboarFrameHistoryTableContainerTabs.html"));
        dashboarFrame = dashboarFrame.replace("TABS", sbTabs);
        dashboarFrame = dashboarFrame.replace("FILTER_TO_SCENARIOS", dropDownTemplate);
        dashboarFrame = dashboarFrame.replace("TABLE_LIST", tables);
        dashboarFrame = dashboarFrame.replace("REPORT_TITLE", createBreadCrumb(environment));
        // History pages sit two folders below products, so ../../main.html reaches
        // products/main.html.
        dashboarFrame = dashboarFrame.replace("#REF_PAGE", "../../main.html");
        dashboarFrame = dashboarFrame.replace("DATE_TEXT", "Last updated: "
                + new DateTime().toString("YYYY/MM/dd HH:mm"));
        // Every CUSTOMER placeholder in the frame receives the customer attribute from execute.
        dashboarFrame = dashboarFrame.replace("CUSTOMER", customer);

        Utils.saveJSONTo(folder + "/" + "products" + "/" + product + "/" + environment + "/history.html",
                dashboarFrame);

    }

    /**
     * Returns two list items: the customer name linking back to ../../main.html, and the escaped
     * navigation text with a # link.
     */
    private String createBreadCrumb(String navigation) {
        StringBuilder sb = new StringBuilder();
        sb.append("<li><a href=\"../../main.html\">").append(customer).append("</a></li>");
        sb.append("<li><a href=\"#\"> ").append(escapeHtml(navigation)).append("</a></li>");

        return sb.toString();
    }

    /**
     * Builds one history-table row from a history entry. The column layout depends on whether
     * executionType contains "blueprint". Scenario rows show the scenario type, success and
     * failure buttons and then the rate. Blueprint rows show the rate, validator buttons, smart
     * tags, extractor buttons and slow and failed request buttons. Both layouts end with the
     * duration and a Quick View link, and reportFile names the page every button opens.
     */
    private String getRow(boolean isLatest, String theBuildVersion, String theProduct, String theEnvironment,
            String executionType, String elementType, String aiqversion, String reportFile, JSONObject obj)
            throws JSONException, ParseException {
        StringBuilder sb = new StringBuilder();

        // The latest build gets a blue, bold row and a "(latest) " prefix on its version.
        sb.append("<tr style=\"")
                .append(isLatest ? "background: #9dc0ff;font-weight: bold;  " : "")
                .append("cursor: default;\" >");
        sb.append("<td nowrap class=\"center\">").append(isLatest ? "(latest) " : "").append(escapeHtml(theBuildVersion))
                .append("</td>");

        // scenarioName is required even for blueprint rows. The build version and scenario name
        // are jsAttr-encoded once and reused in every onclick path below.
        String strScenarioName = obj.getString("scenarioName");
        String buildVersionPath = jsAttr(theBuildVersion);
        String scenarioNamePath = jsAttr(strScenarioName);
        String initialTime = "";

        try {
            initialTime = Util.parseDate(obj.getString("initialTime"));
        } catch (Exception e) {
            initialTime = obj.getString("initialTime");
        }

        // Defaults to "00:01" when the key is absent, and that default is shown as is because only
        // values read from the entry are formatted. If formatting throws, the raw string already
        // assigned stays.
        String totalDuration = "00:01";
        if (obj.has("totalDuration")) {
            try {
                totalDuration = obj.getString("totalDuration");
                totalDuration = getFormatedDuration(totalDuration);
            } catch (Exception e) {
            }
        }

        if (totalDuration.isEmpty()) {
            totalDuration = "1 min";
        }

        boolean isBlueprint = executionType.contains("blueprint");
        int failures = obj.has("failures") ? obj.getInt("failures") : 0;
        int success = obj.has("success") ? obj.getInt("success") : 0;

        // Combined counts: success plus successValidators, and failures plus failedValidations,
        // with missing keys counting 0. Example: success 8 and failures 2 with no validator keys
        // give 80 percent, info-yellow. The plain success and failures values still drive the
        // scenario buttons below.
        int successValidators = (obj.has("successValidators") ? obj.getInt("successValidators") : 0) + success;
        int failedValidators = (obj.has("failedValidations") ? obj.getInt("failedValidations") : 0) + failures;
        Pair<Integer, String> successDetails = getDetailFromSuccessFailures(successValidators, failedValidators);
        sb.append("<td nowrap class=\"center project link\" style=\"width: 25%;\">").append(escapeHtml(strScenarioName))
                .append("</td>");
        if (!isBlueprint) {
            // executionType is scenarios only for entries that had scenarioType, so this getString
            // finds the key. An empty type is shown as N/A.
            String scenarioType = obj.getString("scenarioType");
            if (scenarioType.isEmpty()) {
                scenarioType = "N/A";
            }
            sb.append("<td nowrap class=\"center\">").append(escapeHtml(scenarioType)).append("</td>");
        }
        sb.append("<td nowrap class=\"center\">").append(escapeHtml(initialTime)).append("</td>");

        if (isBlueprint) {

            sb.append("<td nowrap class=\"center ").append(successDetails.second).append("\"><span>")
                    .append(successDetails.first).append("%</span></td>");

            sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;'>");
            // A zero count renders a disabled button showing 0. A non-zero count calls showTable
            // with the report path, a table id and a dialog title.
            if (successValidators == 0) {
                sb.append("<button class=\"btn info-green\"  disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(successValidators)
                        .append("</span> </button>");
            } else {
                sb.append(
                        "<button title=\"Quick View\" class=\"btn info-green\" "
                                + "onclick=\"javascript:showTable('"
                                + executionType
                                + "/"
                                + buildVersionPath
                                + "/"
                                + reportFile
                                + ".html','tableValidatorSuccess','Validators Success Report');\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(successValidators)
                        .append("</span> </button>");
            }
            if (failedValidators == 0) {
                sb.append(
                        "<button class=\"btn  info-red\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa fa-minus-square\"></i><span> ").append(failedValidators)
                        .append("</span> </button></td>");
            } else {
                sb.append(
                        "<button title=\"Quick View\" class=\"btn  info-red\" "
                                + "onclick=\"javascript:showTable('"
                                + executionType
                                + "/"
                                + buildVersionPath
                                + "/"
                                + reportFile
                                + ".html','tableValidatorFailed','Validators Failed Report');\">")
                        .append("<i class=\"fa fa fa-minus-square\"></i><span> ").append(failedValidators)
                        .append("</span> </button></td>");
            }

        } else {
            sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;'>");
            if (success == 0) {
                sb.append("<button title=\"Quick View\" class=\"btn info-green\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(success)
                        .append("</span> </button>");
            } else {
                // Scenario buttons call showTableClass with a path that includes the scenario
                // name, for example scenarios/Login/1.4/report.html, plus a container class.
                sb.append(
                        "<button title=\"Quick View\" class=\"btn info-green\" "
                                + "onclick=\"javascript:showTableClass('")
                        .append(executionType)
                        .append("/")
                        .append(scenarioNamePath)
                        .append("/")
                        .append(buildVersionPath)
                        .append("/")
                        .append(reportFile)
                        .append(".html','success-container','Scenario Execution Success Report');\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(success)
                        .append("</span> </button>");
            }

            if (failures == 0) {
                sb.append("<button title=\"Quick View\" class=\"btn info-red\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa-minus-square\"></i><span> ").append(failures)
                        .append("</span> </button>");
            } else {
                sb.append(
                        "<button title=\"Quick View\" class=\"btn info-red\" "
                                + "onclick=\"javascript:showTableClass('")
                        .append(executionType)
                        .append("/")
                        .append(scenarioNamePath)
                        .append("/")
                        .append(buildVersionPath)
                        .append("/")
                        .append(reportFile)
                        .append(".html','failure-container','Scenario Execution Failure Report');\">")
                        .append("<i class=\"fa fa-minus-square\"></i><span> ").append(failures)
                        .append("</span> </button>");
            }
            // The scenario rate cell comes after the buttons, while blueprint rows place it before
            // their validator buttons.
            sb.append("</td><td nowrap class=\"center ").append(successDetails.second).append("\"><span>")
                    .append(successDetails.first).append("%</span></td>");

        }
        // Extra blueprint columns. The smart-tags cell is always clickable, while the extractor,
        // slow-request and failed-request buttons are disabled at zero. A non-zero slowRequests
        // count uses the red button style.
        if (isBlueprint) {
            int failedExtractors = obj.has("failedExtractors") ? obj.getInt("failedExtractors") : 0;
            int successExtractors = obj.has("successExtractors") ? obj.getInt("successExtractors") : 0;
            int slowRequests = obj.has("slowRequests") ? obj.getInt("slowRequests") : 0;
            int failedRequests = obj.has("failedRequests") ? obj.getInt("failedRequests") : 0;

            sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;' onclick=\"javascript:showTable('")
                    .append(executionType)
                    .append("/")
                    .append(buildVersionPath)
                    .append("/")
                    .append(reportFile)
                    .append(".html','tableSmarttags','Smart Tags Report');\"><button title=\"Quick View\" class=\"btn info-white\"><i class=\"fa fa-gear\"></i><span> Show</span> </button></td>");

            sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;'>");
            if (successExtractors == 0) {
                sb.append(
                        "<button class=\"btn info-green\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(successExtractors)
                        .append("</span> </button>");
            } else {
                sb.append(
                        "<button title=\"Quick View\" class=\"btn info-green\" "
                                + "onclick=\"javascript:showTable('"
                                + executionType
                                + "/"
                                + buildVersionPath
                                + "/"
                                + reportFile
                                + ".html','tableExtractorSuccess','Extractors Successful Report');\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(successExtractors)
                        .append("</span> </button>");
            }
            if (failedExtractors == 0) {
                sb.append("<button class=\"btn info-red\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa fa-minus-square\"></i><span > ").append(failedExtractors)
                        .append("</span> </button></td>");
            } else {
                sb.append("<button title=\"Quick View\" class=\"btn info-red\" "
                        + "onclick=\"javascript:showTable('").append(executionType).append("/").append(buildVersionPath)
                        .append("/").append(reportFile)
                        .append(".html','tableExtractorFailed','Extractors Failed Report');\">")
                        .append("<i class=\"fa fa fa-minus-square\"></i><span > ").append(failedExtractors)
                        .append("</span> </button></td>");
            }

            sb.append("<td nowrap class=\"center hasbtn\" style='cursor: pointer;width: 5%;'>");
            if (slowRequests == 0) {
                sb.append(
                        "<button class=\"btn info-green\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa-check-square-o\"></i><span> ").append(slowRequests)
                        .append("</span> </button>");
            } else {
                sb.append("<button title=\"Quick View\" class=\"btn info-red\" onclick=\"javascript:showTable('")
                        .append(executionType).append("/").append(buildVersionPath).append("/").append(reportFile)
                        .append(".html','tableApplicationWarning','Application Responsive Warning');\">")
                        .append("<i class=\"fa fa-minus-square\"></i><span> ").append(slowRequests)
                        .append("</span> </button>");
            }

            sb.append("</td><td nowrap class=\"center\" style='width: 5%;'>");

            if (failedRequests == 0) {
                sb.append(
                        "<button class=\"btn  info-red\" disabled=\"\" style=\"cursor: not-allowed;\">")
                        .append("<i class=\"fa fa fa-minus-square\"></i><span > ").append(failedRequests)
                        .append("</span> </button></td>");
            } else {

                sb.append(
                        "<button title=\"Quick View\" class=\"btn  info-red\" "
                                + "onclick=\"javascript:showTable('")
                        .append(executionType)
                        .append("/")
                        .append(buildVersionPath)
                        .append("/")
                        .append(reportFile)
                        .append(".html','tableApplicationFailure','Application Responsive Failures');\">")
                        .append("<i class=\"fa fa fa-minus-square\"></i><span > ").append(failedRequests)
                        .append("</span> </button></td>");
            }

        }
        sb.append("<td nowrap class=\"center\">").append(escapeHtml(totalDuration)).append("</td>");

        // Quick View target relative to history.html: scenarios/<scenario>/<build>/report.html for
        // scenarios, and <executionType>/<build>/blueprintExecution.html otherwise.
        if (executionType.equals("scenarios")) {
            sb.append("<td nowrap class=\"center\">")
                    .append("<button title=\"Quick View\" class=\"btn info-blue\" "
                            + "onclick=\"document.location='").append(executionType).append("/")
                    .append(scenarioNamePath).append("/").append(buildVersionPath).append("/").append("report.html'\";\">")
                    .append("<i class=\"fa fa-search\"></i><span > ").append("</span> </button></td>").append("</td>");
        } else {
            sb.append("<td nowrap class=\"center\">")
                    .append("<button title=\"Quick View\" class=\"btn info-blue\" "
                            + "onclick=\"document.location='").append(executionType).append("/").append(buildVersionPath)
                    .append("/").append("blueprintExecution.html'\";\">").append("<i class=\"fa fa-search\"></i><span > ")
                    .append("</span> </button></td>").append("</td>");
        }

        sb.append("</tr>").append("\n");

        return sb.toString();
    }

    /**
     * The rate is the truncated percentage of successes. total is a double, so the division is not
     * integer division, and the cast then drops the fraction. Bands: below 70 is info-red, 70 to
     * 79 info-orange, 80 to 94 info-yellow, and 95 or above info-green. Examples: 2 of 3 gives 66
     * and red, 19 of 20 gives 95 and green, and 0 of 0 gives 0 and red without dividing by zero.
     */
    private Pair<Integer, String> getDetailFromSuccessFailures(int success, int failures) {
        Pair<Integer, String> response = new Pair<Integer, String>(0, "");

        double total = success + failures;
        int successRate;
        if (total == 0) {
            successRate = 0;
        } else {
            successRate = (int) (success * 100 / total);
        }
        String color = "";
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
     * Builds a labelled dropdown for one filter. Options are sorted in natural String order, so
     * upper-case names come before lower-case ones. The first option is All with value all, and
     * each other value is the lower-cased, escaped name. The id appends an s, so identifier
     * Product gives select_Products.
     */
    private String createSelectHTML(String identifier, HashSet<String> options) {

        List<String> lsParams = new ArrayList<String>(options);
        Collections.sort(lsParams);

        StringBuilder selector = new StringBuilder();
        selector.append("<p style=\"font-weight: bold\">").append(identifier).append("</p>");
        selector.append("<select class=\"form-control input-round pull-left\" id=\"select_").append(identifier)
                .append("s\" style=\"height: 34px;width: 200px;\">");

        selector.append("<option value=\"all\">All").append("</option>");
        for (String option : lsParams) {
            selector.append("<option value=\"").append(escapeHtml(option.toLowerCase())).append("\">").append(escapeHtml(option))
                    .append("</option>");
        }
        selector.append("</select>");

        selector.append("<span style=\"margin-right: 50px;\"> </span>");

        return selector.toString();
    }

    /**
     * Replaces the five characters that are special in HTML text and quoted attributes with
     * entities, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null argument goes through
     * String.valueOf and prints as the text null.
     */
    private static String escapeHtml(String value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

    // Encodes a value for a single-quoted JavaScript string inside a double-quoted HTML attribute.
    private static String jsAttr(String value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
            case '\\': out.append("\\\\"); break;
            case '\'': out.append("\\'"); break;
            case '"': out.append("\\\""); break;
            default:
                if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
        }
        return escapeHtml(out.toString());
    }

    /**
     * Ant attribute setter for the base folder. execute appends /reports to it before any path is
     * built.
     */
    public void setFolder(String folder) {
        this.folder = folder;
    }
}
