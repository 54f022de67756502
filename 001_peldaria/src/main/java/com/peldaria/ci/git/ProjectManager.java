/*
 * An Ant task that checks its attributes, merges the per-branch history.json files under
 * reports/products/<product>/<environment> into one results.json, and for blueprint runs renders
 * HTML dashboards. execute validates, appends "/reports" to folder, writes results.json, then (for
 * "blueprints") walks history.json in the execution-type folder. For each history entry it reads
 * that build's execution.json, adds table rows, and writes a blueprintExecution.html into the
 * build folder; the table itself goes into one more blueprintExecution.html in the execution-type
 * folder. Many metric fields are instance state shared by createHtmlReport and
 * createMainDashboard. They are overwritten only when a key is present, so values carry over from
 * earlier entries and actions.
 */
package com.peldaria.ci.git;

import com.peldaria.enterprise.tool.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ant calls the setX method for each attribute x in the build file before calling execute, so
 * every setter below must have run for validation to pass.
 */
public class ProjectManager extends Task{
	
	/**
	 * Base output directory; execute appends "/reports" to it in place, and every path built later
	 * starts from that result.
	 */
	private String folder;
	private String customer;
	private String executionType;
	private String product;
	private String environment;
	private String buildVersion;
	/**
	 * Only inserted into the build path when executionType is "scenarios".
	 */
	private String projectName;
	
	/**
	 * Set at the end of createHtmlReport to whatever main-dashboard HTML is still buffered after
	 * the history loop.
	 */
	private String mainDashboardHTML = "";

	/**
	 * Metric values kept as strings so the "0" or "-" defaults can be written straight into HTML;
	 * createHtmlReport and createMainDashboard both read and overwrite them.
	 */
	String successfulValidations = "0";
	/**
	 * Running totals summed over all actions of one execution.json in createMainDashboard and
	 * reset to zero at its end.
	 */
	int totalSuccessfulValidations = 0;
	int totalSuccessfulExtractions = 0;
	String failedValidations = "0";
	int totalFailedValidations = 0;
	int ratioValidations = 0;
	String totalActions = "0";
	String slowRequests = "0";
	String failedRequests = "0";
	String failedActions = "0";
	String unusedSmartTags = "0";
	String inconsistentActions = "0";
	String uniqueFlows = "-";
	String totalSteps = "-";
	String uniqueActions = "-";
	String uniquePages = "-";
	String duration = "-";
	String blueprintType = "-";

	public void setBuildVersion(final String theScenario){
		this.buildVersion = theScenario;
	}
	
	public void setEnvironment(final String theEnvironment){
		this.environment = theEnvironment;
	}

	public void setProduct(final String theproduct) {
		this.product = theproduct;
	}

	public void setExecutionType(final String executionName) {
		this.executionType = executionName;
	}
	
	public void setCustomer(final String thencustomer) {
		this.customer = thencustomer;
	}

	/**
	 * Each check rejects null and any value starting with "${", which is what Ant leaves when a
	 * property reference was never defined.
	 */
	@Override
	public void execute() throws BuildException {
		if (product == null) {
			throw new BuildException("product has not been set properly.");
		}
		if (product.startsWith("${")) {
			throw new BuildException("product has not been set properly.");
		}
		if (environment == null) {
			throw new BuildException("environment has not been set properly.");
		}
		if (environment.startsWith("${")) {
			throw new BuildException("environment has not been set properly.");
		}
		if (buildVersion == null) {
			throw new BuildException("buildVersion has not been set properly.");
		}
		if (buildVersion.startsWith("${")) {
			throw new BuildException("buildVersion has not been set properly.");
		}
				
		// Turns slashes into dashes so the value fits one folder name, e.g. "release/1.2" becomes
		// "release-1.2".
		if (buildVersion.contains("/")){
			buildVersion = buildVersion.replace("/", "-");
		}
		
		if (executionType == null) {
			throw new BuildException("executionType has not been set properly.");
		}
		if (executionType.startsWith("${")) {
			throw new BuildException("executionType has not been set properly.");
		}
		if (customer == null) {
			throw new BuildException("customer has not been set properly.");
		}
		if (customer.startsWith("${")) {
			throw new BuildException("customer has not been set properly.");
		}
		// With folder "/data" every later path starts with "/data/reports".
		folder += "/reports";
		prepareEnvironmentResultsFile();

		// Dashboards are only produced for blueprint runs; other types just get the merged results
		// file.
		if (executionType.equals("blueprints")) {
			createBlueprintHistoryDashboard();
		}

	}

	/**
	 * Merges every branch history under the environment folder and writes it pretty-printed with
	 * two-space indent; any failure becomes a BuildException carrying only the message, which
	 * fails the build.
	 */
	private void prepareEnvironmentResultsFile() {
		try {
			final JSONObject jsResultFile = synchResultsFile(folder + "/" + "products" + "/" + product + "/" + environment);
			System.out.println("Updating: " + environment);
			Utils.saveJSONTo(folder + "/" + "products" + "/" + product + "/" + environment + "/results.json", jsResultFile.toString(2));
		} catch (Exception ex) {
			throw new BuildException(ex.getMessage());
		}
	}
    
    /**
     * Loads the history table template from the classpath, fills it with "active" so the tab is
     * rendered visible, and writes it to the execution-type folder. Exceptions are printed and not
     * rethrown, so the build still succeeds.
     */
    private void createBlueprintHistoryDashboard(){
		try{
			String branchTemplate = StreamUtils.readStream(getClass().getResourceAsStream("/com/peldaria/resources/HistoryBlueprintTableTemplate.html"));
			final String active = "active";
			String history = createHtmlReport(branchTemplate, active);
			createMaindDashboard(folder + "/" + "products" + "/" + product + "/" + environment + "/" + executionType, history);
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    /**
     * Builds table rows from every history entry and, as a side effect, writes one dashboard page
     * per build version. The returned string is the filled table template; reading history.json or
     * a missing "results" array throws to the caller.
     */
    private String createHtmlReport(String branchTemplate, final String active) throws Exception{
		final StringBuilder sb = new StringBuilder();
		String abpString = "";
		final StringBuilder sbMain = new StringBuilder();
		String[] versions = null;
			
			final String historyPath = folder + "/" + "products" + "/" + product + "/" + environment + "/" + executionType + "/";
			System.out.println("Reading " + historyPath +"history.json ");
			final JSONObject jsHistory = Utils.getConfigJson(historyPath +"history.json");
			final JSONArray results = jsHistory.getJSONArray("results");
			
			final int size = results.length();
			for (int i=0; i < size; i++) {
				final JSONObject configFileJson = results.getJSONObject(i);
				// Shadows the field of the same name; each entry's own version drives its row link
				// and folder.
				final String buildVersion = configFileJson.getString("buildVersion");
				
				sb.append("<tr onclick=\"document.location = '").append(buildVersion).append("/blueprintExecution.html';\">");

				// With folder "/data/reports", product "p", environment "qa", type "blueprints"
				// and version "1.0" this is "/data/reports/products/p/qa/blueprints/1.0".
				final String path = folder + "/" + "products" + "/" + product + "/" + environment + "/" + executionType + "/" + (executionType.equals("scenarios") ? (projectName + "/") : "") + buildVersion;
				
				final JSONObject blueprintDetailsData = Utils.getConfigJson(path + "/execution.json");
				
				String cfgBuildVersion = blueprintDetailsData.has("buildVersion") ? blueprintDetailsData.getString("buildVersion") : "-";
				
				if (!blueprintDetailsData.has("buildVersion")){
					System.out.println("Warning, config file " + path + " does not contain build version data");
					cfgBuildVersion = "-";
				}
				
				String aiqVersion = "";
				if (blueprintDetailsData.has("aiqVersion")){
					aiqVersion = blueprintDetailsData.getString("aiqVersion");
				}
				
				String dateOfCreation;
				if (blueprintDetailsData.has("created")){
					dateOfCreation = blueprintDetailsData.getString("created");
				} else {
					System.out.println("Warning, config file " + path + " does not contain created date data");
					dateOfCreation = "-";
				}
				
				// The type is capitalised for display, e.g. "web" becomes "Web"; an empty string
				// would throw StringIndexOutOfBoundsException out of this method.
				if (blueprintDetailsData.has("blueprintDetails")) {

					final JSONObject blueprintDetails = blueprintDetailsData.getJSONObject("blueprintDetails");
					if (blueprintDetails.has("blueprintType")) {
						if (blueprintDetails.has("blueprintType")) {
							blueprintType = blueprintDetails.getString("blueprintType");
						} else {
							blueprintType = "Web";
						}
						blueprintType = Character.toUpperCase(blueprintType.charAt(0)) + blueprintType.substring(1);
					}

					abpString = blueprintDetailsData.getJSONObject("blueprintDetails").toString();
				
				} else {
					System.out.println("ERROR, config file " + path + " does not contain blueprintDetails data:\n" + blueprintDetailsData.toString(2));
					// A placeholder whose single key maps to an empty object, so the row loop
					// below still emits one row with action name "NO DATA" using the current field
					// values.
					abpString = "{ \"NO DATA\": {} }";
				}
 
				// Each top-level key of the details object is treated as one action.
				final JSONObject jabp = new JSONObject(abpString);
				
				// Runs before the row loop, so fields it updates from this entry (uniqueActions,
				// uniquePages, request counts, raw duration) are already current when the rows are
				// written.
				sbMain.append(createMainDashboard(jabp, dateOfCreation, path));
				
				final Iterator<String> keys = jabp.keys();
				while (keys.hasNext()) {
					final String actionName = keys.next();
					final Object jExecutionDetails = jabp.get(actionName);
					// Exact class comparison: only plain JSONObject values become rows; numbers,
					// strings and arrays under a key are skipped.
					if (jExecutionDetails.getClass().equals(JSONObject.class)) {
						final JSONObject tmpJSONObject = (JSONObject) jExecutionDetails;

						boolean isRunning = false;
						if (tmpJSONObject.has("isRunning"))
							isRunning = tmpJSONObject.getBoolean("isRunning");
						
						// E.g. "01:05:00" is stored as "1 hr 5 min ".
						if (tmpJSONObject.has("duration"))
							duration = getBlueprintFormatedDuration(tmpJSONObject.getString("duration"));
						
						
						// When both keys exist, totalSteps is assigned last and its value wins.
						if (tmpJSONObject.has("totalBrowsers"))
							totalSteps = String.valueOf(tmpJSONObject.getInt("totalBrowsers"));

						if (tmpJSONObject.has("totalSteps"))
							totalSteps = String.valueOf(tmpJSONObject.getInt("totalSteps"));

						if (tmpJSONObject.has("actionsFound"))
							uniqueActions = String.valueOf(tmpJSONObject.getInt("actionsFound"));
						
						if (tmpJSONObject.has("pagesFound"))
							uniquePages = String.valueOf(tmpJSONObject.getInt("pagesFound"));

						if (tmpJSONObject.has("unusedSmartTags"))
							unusedSmartTags = String.valueOf(tmpJSONObject.getInt("unusedSmartTags"));
						
						if (tmpJSONObject.has("successfulValidations"))
							successfulValidations = String.valueOf(tmpJSONObject.getInt("successfulValidations"));
						
						if (tmpJSONObject.has("failedValidations"))
							failedValidations = String.valueOf(tmpJSONObject.getInt("failedValidations"));
						
						if (tmpJSONObject.has("ratioValidations"))
							ratioValidations = tmpJSONObject.getInt("ratioValidations");
						
						if (tmpJSONObject.has("failedRequests"))
							failedRequests = String.valueOf(tmpJSONObject.getInt("failedRequests"));
						
						if (tmpJSONObject.has("slowRequests"))
							slowRequests = String.valueOf(tmpJSONObject.getInt("slowRequests"));
						
						
						sb.append("<td class='center'>").append(buildVersion).append("</td>");
						sb.append("<td class='center'>").append(product).append("</td>");
						sb.append("<td class='center'>").append(environment).append("</td>");
						sb.append("<td class='center'>").append(blueprintType).append("</td>");
						sb.append("<td class='center'>").append(actionName).append("</td>");
						sb.append("<td class='center'>").append(dateOfCreation).append("</td>");
						
						sb.append("<td class='center'>").append(totalSteps).append("</td>");
						sb.append("<td class='center'>").append(uniqueActions).append("</td>");
						sb.append("<td class='center'>").append(uniquePages).append("</td>");
						
						sb.append("<td class='center'>").append(slowRequests).append("</td>");
						sb.append("<td class='center'>").append(failedRequests).append("</td>");
						
						// Ratio thresholds: 20 gives info-red, 50 gives info-yellow, 66 or more
						// gives info-green; a missing or zero ratio stays red.
						String color = "";
						if (ratioValidations < 33)
							color = "info-red";
						if (ratioValidations >= 33 && ratioValidations < 66)
							color = "info-yellow";
						if (ratioValidations >= 66)
							color = "info-green";

						sb.append("<td class='center " + color + "'>");
						
						// The cell shows the failure count only when it is not "0" and the ratio
						// only when it is non-zero, so it can be an empty coloured cell.
						if (!"0".equals(failedValidations))
							sb.append(failedValidations).append(" failures, ");
						
						if (ratioValidations != 0)
							sb.append("Success Ratio ").append(ratioValidations).append("%");
						
						
						sb.append("</td>");
						 
						sb.append("<td class='center'>").append(duration).append("</td>");
						sb.append("<td class='center'>").append(aiqVersion).append("</td>");

						sb.append("</tr>");
					}

				}

				
				// Writes this entry's main dashboard into its own build folder, then clears the
				// buffer so the next entry starts empty.
				if (executionType.equals("blueprints")) {
					
					createMaindDashboard(folder + "/" + "products" + "/" + product + "/" + environment + "/" + executionType + "/" + buildVersion, sbMain.toString());
					
					sbMain.setLength(0);
				}
				
			}
			// For blueprint runs the buffer was cleared after every entry, so this stores an empty
			// string.
			mainDashboardHTML = sbMain.toString();
			
			// String.replace swaps every occurrence, so each placeholder may appear several times
			// in the template.
			branchTemplate = branchTemplate.replace("SET_VISIBLE", active.isEmpty() ? "" : "in active show");
			branchTemplate = branchTemplate.replace("PROJECTNAME", customer);
			branchTemplate = branchTemplate.replace("BRANCH_NAME", environment);
			branchTemplate = branchTemplate.replace("TABLE_SCENARIOS",sb.toString());
			
		return branchTemplate;
		
	}

    /**
     * Splits on ":" and prints non-zero parts, e.g. "2:30" gives "2 hr 30 min " and "0:00:45"
     * gives "45 sec ". With four or more parts the input is appended unchanged and no parts are
     * added, so "1:2:3:4" comes back as is. Non-numeric parts throw NumberFormatException; input
     * without a colon is returned unchanged, and "0:00" yields an empty string.
     */
    public static String getBlueprintFormatedDuration(String input){
    	if (input.contains(":")){
	    	String[] content = input.split(":");
	    	
	    	int hours=0;
	    	int minutes=0;
	    	int seconds=0;
	    	
	    	StringBuilder sb = new StringBuilder();
	    	
	    	switch (content.length) {
			case 2:
		    	hours = Integer.valueOf(content[0]);
				minutes = Integer.valueOf(content[1]);
				break;
			case 3:
		    	hours = Integer.valueOf(content[0]);
				minutes = Integer.valueOf(content[1]);
				seconds = Integer.valueOf(content[2]);
				break;
			default:
				sb.append(input);
				break;
			}
	    	
	    	if (hours > 0)
	    		sb.append(hours).append(" hr ");
	    	
	    	if (minutes > 0)
	    		sb.append(minutes).append(" min ");
	    	
	    	if (seconds > 0)
	    		sb.append(seconds).append(" sec ");
	    	
	    	return sb.toString();
    	}
    	return input;
    }
	
    /**
     * Scans every action object of one execution, updating shared fields and local counters. It
     * reads the four text fragments next to execution.json and fills the content template. Any
     * exception is printed and an error message is returned in place of HTML, so the page is still
     * written.
     */
    private String createMainDashboard(JSONObject abpDetails, String dateOfCreation, String path){
    	
    	StringBuilder sb = new StringBuilder();
    	
    	try{
			final Iterator<String> keys = abpDetails.keys();
			String branchTemplate = StreamUtils.readStream(getClass().getResourceAsStream("/com/peldaria/ci/MainDashboardContentTemplate.html"));
			
			String successValidators = "0";
			String failedValidators = "0";
			String successExtractors = "0";
			String failedExtractors = "0";
			
			// Local default that shadows the field of the same name; only an action with
			// "totalActions" replaces it.
			String totalActions = "00:01";
			int totalBrowsers = 0;
			int foundSmartTags = 0;
			int notFoundSmartTags = 0;
			
			while (keys.hasNext()) {
				final String actionName = keys.next();
				final Object jExecutionDetails = abpDetails.get(actionName);
				if (jExecutionDetails.getClass().equals(JSONObject.class)) {
					final JSONObject tmpJSONObject = (JSONObject) jExecutionDetails;
					
					if (tmpJSONObject.has("duration"))
						duration = tmpJSONObject.getString("duration");
					
					if (tmpJSONObject.has("totalBrowsers"))
						totalBrowsers = tmpJSONObject.getInt("totalBrowsers");
					
					if (tmpJSONObject.has("actionsFound"))
						uniqueActions = String.valueOf(tmpJSONObject.getInt("actionsFound"));
					
					if (tmpJSONObject.has("pagesFound"))
						uniquePages = String.valueOf(tmpJSONObject.getInt("pagesFound"));

					if (tmpJSONObject.has("totalActions"))
						totalActions = String.valueOf(tmpJSONObject.getInt("totalActions"));

					if (tmpJSONObject.has("inconsistentActions"))
						inconsistentActions = "0";
					
					if (tmpJSONObject.has("unusedSmartTags"))
						unusedSmartTags = String.valueOf(tmpJSONObject.getInt("unusedSmartTags"));
					
					if (tmpJSONObject.has("failedActions"))
						failedActions = String.valueOf(tmpJSONObject.getInt("failedActions"));

					if (tmpJSONObject.has("ratioValidations"))
						ratioValidations = tmpJSONObject.getInt("ratioValidations");

					if (tmpJSONObject.has("slowRequests"))
						slowRequests = String.valueOf(tmpJSONObject.getInt("slowRequests"));
					
					if (tmpJSONObject.has("failedRequests"))
						failedRequests = String.valueOf(tmpJSONObject.getInt("failedRequests"));

					
					// These totals add across all actions, while the per-action strings keep only
					// the last action's value.
					if (tmpJSONObject.has("successValidators")){
						totalSuccessfulValidations += tmpJSONObject.getInt("successValidators");
						successValidators  = String.valueOf(tmpJSONObject.getInt("successValidators"));
					}
					
					if (tmpJSONObject.has("failedValidators")){
						totalFailedValidations += tmpJSONObject.getInt("failedValidators");
						failedValidators = String.valueOf(tmpJSONObject.getInt("failedValidators"));
					}
					
					if (tmpJSONObject.has("successExtractors")){
						successExtractors = String.valueOf(tmpJSONObject.getInt("successExtractors"));
					}
					
					if (tmpJSONObject.has("failedExtractors")){
						failedExtractors = String.valueOf(tmpJSONObject.getInt("failedExtractors"));
					}
					
					
					// Each tag whose "urls" array is empty counts as not found. For tags with url
					// lengths 0, 2 and 1 this gives one not found, two found and TOTALSMARTTAGS 3;
					// a tag without "urls" throws and the error text is returned.
					if (tmpJSONObject.has("smartTags")){
						JSONArray jsSmartTags = tmpJSONObject.getJSONArray("smartTags");
						
						int size = jsSmartTags.length();
						for (int idx=0; idx<size; idx++){
							JSONObject jsSmartTag = jsSmartTags.getJSONObject(idx);
							
							if (jsSmartTag.getJSONArray("urls").length() == 0){
								notFoundSmartTags++;
							} else {
								foundSmartTags++;
							}
						}
						
					}
					
					// The successful extraction total is accumulated only here.
					if (tmpJSONObject.has("successExtractors")){
						totalSuccessfulExtractions += tmpJSONObject.getInt("successExtractors");
						successExtractors = String.valueOf(tmpJSONObject.getInt("successExtractors"));
					}
					
					if (tmpJSONObject.has("failedExtractors")){
						totalFailedValidations += tmpJSONObject.getInt("failedExtractors");
						failedExtractors = String.valueOf(tmpJSONObject.getInt("failedExtractors"));
					}
				}
			}
			
			// The dashboard info block holds just the creation date.
			sb.append(dateOfCreation);
			
			final String dashboardInfo = sb.toString();
			
			// A missing fragment file yields "", so every section read from it becomes an empty
			// string in the template.
			String validationData = readValidationFile(path, "validation");
			String tmpTxtVar = readValidationsData(validationData, "failedActionsInReport");
			tmpTxtVar = readValidationsData(validationData, "successesActionsInReport");

			tmpTxtVar = readValidationsData(validationData, "failedExtractorsInReport");
			final String extractorsFailed = tmpTxtVar;

			tmpTxtVar = readValidationsData(validationData, "successesExtractorsInReport");
			final String extractorsSuccess = tmpTxtVar;

			tmpTxtVar = readValidationsData(validationData, "failedValidatorsInReport");
			final String validatorsFailed = tmpTxtVar;

			tmpTxtVar = readValidationsData(validationData, "successesValidatorsInReport");
			final String validatorsSuccess = tmpTxtVar;
			
			String requestsData = readValidationFile(path, "requests");
			tmpTxtVar = readValidationsData(requestsData, "requestsFailure");
			final String requestsFailed = tmpTxtVar;
			
			tmpTxtVar = readValidationsData(requestsData, "requestsSlow");
			final String requestsSlow = tmpTxtVar;
			
			String smarttagsData = readValidationFile(path, "smarttags");
			final String smarttagsFoundData = smarttagsData;
			
			String smarttagsNoData = readValidationFile(path, "smarttagsNo");
			final String smarttagsNotFoundData = smarttagsNoData;

			// Order matters because replace works on substrings: NOTFOUNDSMARTTAGS must be
			// replaced before FOUNDSMARTTAGS, and each NO... marker before the shorter name it
			// contains, e.g. NOSUCCESSEXTRACTORS before SUCCESSEXTRACTORS.
			branchTemplate = branchTemplate.replace("PROJECTNAME", customer);
			branchTemplate = branchTemplate.replace("DASHBOARDINFO",dashboardInfo);
			branchTemplate = branchTemplate.replace("SLOWREQUESTS",slowRequests);
			branchTemplate = branchTemplate.replace("FAILEDREQUESTS",failedRequests);
			branchTemplate = branchTemplate.replace("UNIQUEPAGES",uniquePages);
			branchTemplate = branchTemplate.replace("UNIQUEACTIONS",uniqueActions);
			branchTemplate = branchTemplate.replace("VALIDATORSFAILURES", validatorsFailed);
			branchTemplate = branchTemplate.replace("EXTRACTORSFAILURES",extractorsFailed);
			branchTemplate = branchTemplate.replace("VALIDATORSSUCCESS", validatorsSuccess);
			branchTemplate = branchTemplate.replace("EXTRACTORSSUCCESS",extractorsSuccess);
			branchTemplate = branchTemplate.replace("RESPONSIVEWARNING",requestsSlow);
			branchTemplate = branchTemplate.replace("RESPONSIVEFAILURES",requestsFailed);
			branchTemplate = branchTemplate.replace("SMARTTAGSDATA",smarttagsFoundData);
			branchTemplate = branchTemplate.replace("BRANCHNAME",environment);
			branchTemplate = branchTemplate.replace("SMARTTAGSDATA",smarttagsFoundData);
			branchTemplate = branchTemplate.replace("SMARTTAGSNOTFOUNDDATA",smarttagsNotFoundData);
			branchTemplate = branchTemplate.replace("TOTALACTIONS",totalActions);
			branchTemplate = branchTemplate.replace("SCRIPT_PATH","./scripts.zip");
			branchTemplate = branchTemplate.replace("NOTFOUNDSMARTTAGS",String.valueOf(notFoundSmartTags));
			branchTemplate = branchTemplate.replace("FOUNDSMARTTAGS",String.valueOf(foundSmartTags));
			
			branchTemplate = branchTemplate.replace("TOTALBROWSERS",String.valueOf(totalBrowsers));
			branchTemplate = branchTemplate.replace("BLUEPRINTTYPE",blueprintType);
			// The field may still be "-" from its default, which passes through unchanged.
			branchTemplate = branchTemplate.replace("BLUEPRINTDURATION",getFormatedDuration(duration));
			
			
			// Captured before the counters are reset below, so the template shows this execution's
			// totals.
			String totalFailedValidationsString = String.valueOf(totalFailedValidations);
			String totalSuccessValidationsString = String.valueOf(totalSuccessfulValidations);
			String totalSuccessExtractionsString = String.valueOf(totalSuccessfulExtractions);
			
			//FAILED REQUESTS
			if (failedRequests.equals("-") || failedRequests.equals("0"))
				branchTemplate = branchTemplate.replace("NOREQUFAIL", "hidden").replace("FAILEDREQUESTS",failedRequests);
			else
				branchTemplate = branchTemplate.replace("FAILEDREQUESTS",failedRequests);
			
			branchTemplate = branchTemplate.replace("TOTALSMARTTAGS",String.valueOf(notFoundSmartTags + foundSmartTags));
			
			//SLOW REQUESTS
			if (slowRequests.equals("0"))
				branchTemplate = branchTemplate.replace("NOREQUESLOW", "hidden").replace("SLOWREQUESTS",slowRequests);
			else
				branchTemplate = branchTemplate.replace("SLOWREQUESTS",slowRequests);
			
			//FAILED VALIDATIONS
			if (totalFailedValidations == 0)
				branchTemplate = branchTemplate.replace("NOFAILEDVALIDATION", "hidden").replace("FAILEDVALIDATIONS",totalFailedValidationsString).replace("FAILEDVALIDATIONS",totalFailedValidationsString);
			else
				branchTemplate = branchTemplate.replace("FAILEDVALIDATIONS",totalFailedValidationsString);
			
			if (failedValidators.equals("-") || failedValidators.equals("0"))
				branchTemplate = branchTemplate.replace("NOFAILEDVALIDATOR", "hidden").replace("FAILEDVALIDATORS",failedValidators);
			else
				branchTemplate = branchTemplate.replace("FAILEDVALIDATORS",failedValidators);
			
			if (failedExtractors.equals("-") || failedExtractors.equals("0"))
				branchTemplate = branchTemplate.replace("NOFAILEDEXTRACTOR", "hidden").replace("FAILEDEXTRACTORS",failedExtractors);
			else
				branchTemplate = branchTemplate.replace("FAILEDEXTRACTORS",failedExtractors);
			
			
			//SUCCESSVALIDATION
			if (totalSuccessfulValidations == 0)
				branchTemplate = branchTemplate.replace("NOSUCCESSVALIDATION", "hidden").replace("SUCCESSVALIDATIONS",totalSuccessValidationsString);
			else
				branchTemplate = branchTemplate.replace("SUCCESSVALIDATIONS",totalSuccessValidationsString);
			
			//SUCCESSEXTRACTION
			if (totalSuccessfulExtractions == 0)
				branchTemplate = branchTemplate.replace("NOSUCCESSEXTRACTORS", "hidden").replace("SUCCESSEXTRACTIONS",totalSuccessExtractionsString);
			else
				branchTemplate = branchTemplate.replace("SUCCESSEXTRACTIONS",totalSuccessExtractionsString);
			
			if (successValidators.equals("-") || successValidators.equals("0"))
				branchTemplate = branchTemplate.replace("NOSUCCESSVALIDATORS", "hidden").replace("SUCCESSVALIDATORS",successValidators);
			else
				branchTemplate = branchTemplate.replace("SUCCESSVALIDATORS",successValidators);
			
			if (successExtractors.equals("-") || successExtractors.equals("0"))
				branchTemplate = branchTemplate.replace("NOSUCCESSEXTRACTORS", "hidden").replace("SUCCESSEXTRACTORS",successExtractors);
			else
				branchTemplate = branchTemplate.replace("SUCCESSEXTRACTORS",successExtractors);
			
			
			// Resets the totals so the next history entry starts at zero; the string fields are
			// not reset and keep their last values.
			totalFailedValidations = 0;
			totalSuccessfulValidations = 0;
			totalSuccessfulExtractions = 0;

			return branchTemplate;
    	}catch(Exception e){
    		e.printStackTrace();
    		return "Error creating your main dashboard";
    	}
    }
    
    /**
     * Unlike getBlueprintFormatedDuration it accepts any number of parts and uses the first three,
     * so "1:2:3:4" gives "1 hr 2 min 3 sec", and "5:" splits to one part giving "5 hr ". No
     * trailing space follows "sec".
     */
    private String getFormatedDuration(String totalDuration){
    	
    	if (totalDuration.contains(":")){
    		String[] parts = totalDuration.split(":");
    		
    		int hours = Integer.valueOf(parts[0]);
    		int minutes = 0;
    		if (parts.length > 1) minutes = Integer.valueOf(parts[1]);
    		int seconds = 0;
    		if (parts.length > 2) seconds = Integer.valueOf(parts[2]);
    		
    		StringBuilder sbFormated = new StringBuilder();
        	
        	if (hours > 0) sbFormated.append(hours).append(" hr ");
        	
        	if (minutes > 0) sbFormated.append(minutes).append(" min ");
        	
        	if (seconds > 0) sbFormated.append(seconds).append(" sec");
        	
        	return sbFormated.toString();
    		    		
    	}else{
    		return totalDuration;
    	}
    }
    
	// Collects the lines between the marker line containing the action and the one containing "/" + action
	public static String readValidationsData(String data, String action) {
		// Marker lines themselves are never captured, captured lines are joined without
		// separators, and the result is trimmed. For action "requestsSlow", the lines
		// "<!--requestsSlow-->", "<tr>1</tr>", "<!--/requestsSlow-->" give "<tr>1</tr>". Any line
		// merely containing the action text also starts capture.
		StringBuilder sb = new StringBuilder();
		try {
			Scanner scanner;
			try {
				scanner = new Scanner(data);
				boolean running = false;
				while (scanner.hasNextLine()) {
					String line = scanner.nextLine();
					// A closing marker also contains the action text, so it enters this branch and
					// the inner check switches capture off.
					if (line.contains(action)) {
						running = true;
						if (line.contains("/" + action)) {
							running = false;
						}
					} else {
						if (running) {
							sb.append(line);
						}
					}
				}
				scanner.close();

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return sb.toString().trim();
	}    
    
	/**
	 * Maps the type to a fragment file in the build folder; any type not listed, such as
	 * "validation", reads ValidationsTxt.html. The whole file is read in 1 KB chunks and decoded
	 * as UTF-8.
	 */
	private String readValidationFile(String path, String type) throws Exception {

		String validationsData = "";

		InputStream is = null;
		String fileName = "ValidationsTxt.html";
		try {
			if (type.equals("requests")) {
				fileName = "RequestsTxt.html";
			} else if (type.equals("smarttags")) {
				fileName = "SmarttagsTxt.html";
			} else if (type.equals("smarttagsNo")) {
				fileName = "SmarttagsTxtnotFound.html";
			}
			System.out.println("Reading blueprint data: " + path + "/" + fileName);
			is = new FileInputStream(path + "/" + fileName);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int length; (length = is.read(buffer)) != -1;) {
				result.write(buffer, 0, length);
			}
			validationsData = result.toString("UTF-8");
		} catch (Exception e) {
			System.out.println("\nCould not read the file " + path + "/" + fileName);
			System.out.println(e.getMessage());
		} finally {
			if (is != null)
				is.close();
		}

		return validationsData;
	}
	
	/**
	 * Wraps content in the outer dashboard template and overwrites blueprintExecution.html in
	 * path. The folder must already exist or FileOutputStream fails; that error is only printed.
	 */
	private void createMaindDashboard(String path, String content) {
		
		StringBuilder sb = new StringBuilder();
        
		try{
			sb.append(mainDashboardHTML);
			
			String template = StreamUtils.readStream(getClass().getResourceAsStream("/com/peldaria/ci/MainDashboardTemplate.html"));
			
			template = template.replace("CONTENTTEMPLATE", content);
			template = template.replace("PROJECTNAME", customer);
			
			File temp = new File(path + "/blueprintExecution.html");
			FileOutputStream fos= new FileOutputStream(temp);
			// getBytes without a charset encodes with the platform default charset.
			fos.write(template.getBytes());
			fos.close();
			System.out.println("Upload blueprintExecution.html to:" + path + "/blueprintExecution.html");
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a fresh object with empty "history" and "latest" arrays. It appends every "latests"
	 * entry and every "results" entry from each branch's history.json. Branches come from a
	 * HashSet, so their order in the output is not fixed; a file lacking "results" throws.
	 */
	private JSONObject synchResultsFile(final String path) throws Exception {
		final HashSet<String> branches = Utils.findFoldersFrom(path);
		JSONObject jsResultFile = new JSONObject();
		jsResultFile.put("history", new JSONArray());
		jsResultFile.put("latest", new JSONArray());

		for (String branch : branches) {
			JSONObject jsFile = Utils.getConfigJson(branch + "/history.json");
			// Branches whose history.json could not be loaded are skipped.
			if (jsFile != null) {
				if (jsFile.has("latests")) {
					JSONArray allLatestDetails = jsFile.getJSONArray("latests");
					for (int i=0; i < allLatestDetails.length(); i++) {
						jsResultFile.getJSONArray("latest").put(allLatestDetails.get(i));
					}
				}
				
				JSONArray stories = jsFile.getJSONArray("results");
				for (int i=0; i < stories.length(); i++) {
					jsResultFile.getJSONArray("history").put(stories.getJSONObject(i));
				}
			}
		}
		return jsResultFile;
	}
	
	/**
	 * Must be called before execute; a null folder would be concatenated as the text "null".
	 */
	public void setFolder(final String folder) {
		this.folder = folder;
	}
	
	/**
	 * Only needed when executionType is "scenarios".
	 */
	public void setProjectName(final String projectName) {
		this.projectName = projectName;
	}
}
