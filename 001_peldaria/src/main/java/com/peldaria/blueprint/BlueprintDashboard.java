/*
 * An Ant task that renders HTML dashboards for blueprint executions from report files in an S3
 * bucket and uploads the pages back to it. execute checks the required attributes, loads AWS keys,
 * then runs prepareEnvironmentResultsFile and createBlueprintHistoryDashboard in that order. The
 * history step reads history.json to find build versions. For each build it reads execution.json,
 * renders and uploads a per-build page into that build's folder, and adds rows to a history table
 * that is uploaded to the execution-type folder. The metric fields are shared mutable state
 * written by both createHtmlReport and createMainDashboard, so each keeps the last value any build
 * or action wrote.
 */
package com.peldaria.blueprint;

import com.peldaria.ivy.S3Client;
import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Scanner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ant calls the setters from the task's XML attributes before execute. Object keys are built as
 * products/product/environment/executionType/buildVersion under bucketBase.
 */
public class BlueprintDashboard extends Task {

	/**
	 * First key segment under the bucket for every path this task reads or writes.
	 */
	public static final String Products = "products";
	/**
	 * Bucket used when no bucketBase attribute is given.
	 */
	public static final String DefaultBucket = "blueprint-report";
	public static final String Master = "master";

	/**
	 * Path of a properties file holding AWS_ACCESS_KEY_ID and AWS_SECRET_ACCESS_KEY, relative to
	 * the Ant project base directory.
	 */
	private String credentials;
	private String bucketBase;
	private String projectFolder;
	private String customer;
	private String product;
	private String environment;
	private String executionType;
	/**
	 * Assigned from sbMain after the history loop. sbMain is cleared after every build, so this
	 * ends up empty whenever history.json lists at least one result.
	 */
	private String mainDashboardHTML="";

	/**
	 * Placeholder metrics shown in the HTML until a JSON key supplies a value. They are never
	 * reset between builds, so a build whose JSON lacks a key shows the value left by an earlier
	 * build.
	 */
	String successfulValidations="0";
	/**
	 * Running totals summed over all actions of one build in createMainDashboard and set back to
	 * zero at the end of a successful call.
	 */
	int totalSuccessfulValidations=0;
	int totalSuccessfulExtractions=0;
	String failedValidations="0";
	int totalFailedValidations=0;
	/**
	 * Success percentage from execution.json; it picks the red, yellow or green cell class in the
	 * history table.
	 */
	int ratioValidations=0;
	String totalActions="0";
	String slowRequests="0";
	String failedRequests="0";
	String failedActions="0";
	String unusedSmartTags="0";
	String inconsistentActions="0";
	String uniqueFlows="-";
	String totalSteps="-";
	String uniqueActions="-";
	String uniquePages="-";
	String duration="-";
	String blueprintType="-";

	/**
	 * Product name, used as the second key segment and shown in each history row.
	 */
	public void setProduct(String theProduct){
		this.product = theProduct;
	}

	public void setEnvironment(String theEnvironment){
		this.environment=theEnvironment;
	}


	public void setExecutionType(String theExecutionType){
		this.executionType = theExecutionType;
	}

	public void setBucketBase(String theBucket) {
		this.bucketBase = theBucket;
	}

	public void setCredentials(String creds){
		this.credentials=creds;
	}

	public void setCustomer(String theProject){
		this.customer=theProject;
	}

	public void setProjectFolder(String projectFolder){
		this.projectFolder=projectFolder;
	}

	/**
	 * Validates inputs, builds the S3 client, then produces both the environment results file and
	 * the dashboards. Any exception becomes a BuildException that fails the build.
	 */
	public void execute() throws BuildException {
		if(customer==null)throw new BuildException("customer should not be null");
		// Ant leaves an undefined property reference as the literal text ${name}, so such a value
		// is treated the same as a missing one.
		if(customer.startsWith("${"))throw new BuildException("customer should not be null");

		if(product==null)throw new BuildException("product should not be null");
		if(product.startsWith("${"))throw new BuildException("product should not be null");		

		if(executionType==null)throw new BuildException("executionType should not be null");
		if(executionType.startsWith("${"))throw new BuildException("executionType should not be null");

		System.out.println("Customer Name: "+customer);

		// The bucket can be omitted and falls back to DefaultBucket.
		if(bucketBase==null){
			System.err.println("Bucket not set. Using default bucket");
			bucketBase=DefaultBucket;
		}		

		String baseDir="";			
		// The trailing slash lets credentials be a plain relative path. If credentials was never
		// set, the string concatenation ends in the text null, that file does not exist, and the
		// system-property branch runs.
		baseDir = getProject().getBaseDir().getAbsolutePath()+"/";

		String finalCredentials=baseDir+credentials;

		System.out.println("AWS credentials path: "+finalCredentials);			

		try{
			Properties creds;			
			if(finalCredentials!=null && new File(finalCredentials).exists()){
				creds = new Properties();
				FileInputStream fis= new FileInputStream(finalCredentials);
				creds.load(fis);
				fis.close();
			}else{
				// Without a credentials file, the keys are looked up among JVM system properties,
				// for example ones passed with -D on the Ant command line.
				creds=System.getProperties();
			}
			if(creds==null){
				System.out.println("ERROR: AWS Credentials are required");
			}
			String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
			String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
			
			S3Client s3 = new S3Client(accessKey, secretAccessKey);
			// Prepare or update the result file inside the environment folder.
			prepareEnvironmentResultsFile(s3);
			
			// Create the History Blueprint Dashboard and upload the result to s3.
			createBlueprintHistoryDashboard(s3);

		}catch(Exception e) {
			// The stack trace is printed here because the BuildException below keeps only the
			// message, not the cause.
			e.printStackTrace();
			throw new BuildException( e.getMessage() );
		}

	}
	
	/**
	 * Gets the merged results JSON for the environment folder from Util and writes it back as
	 * results.json, indented by two spaces. Note that synchResultsFile takes the bucket and key
	 * separately, while addReportFile takes one bucket-prefixed path.
	 */
	private void prepareEnvironmentResultsFile( S3Client s3 ) throws Exception {
		// Update the result json file.
		JSONObject jsResultFile = Util.synchResultsFile(s3, bucketBase, Products + "/" + product + "/"+environment);
		System.out.println("Updating: "+environment);
		Util.addReportFile(s3, bucketBase + "/" + Products + "/" + product + "/"+ environment, "results.json", jsResultFile.toString(2));
	}

	
	/**
	 * Loads the history table template from the classpath and fills it. The filled page is
	 * uploaded as blueprintExecution.html in the execution-type folder, one level above the
	 * per-build pages of the same name.
	 */
	private void createBlueprintHistoryDashboard(S3Client s3) throws Exception {
		
		String branchTemplate = StreamUtils.readStream(this.getClass().getResourceAsStream("/com/peldaria/resources/HistoryBlueprintTableTemplate.html"));				

		// A non-empty value turns the SET_VISIBLE placeholder into "in active show" in
		// createHtmlReport.
		String active="active";
		String history = createHtmlReport(branchTemplate, active,s3);
		createMaindDashboardAndUploadToS3(s3, bucketBase + "/" + Products + "/" + product + "/" + environment + "/" + executionType, history);
	}


	/**
	 * Builds two breadcrumb list items. The first links to main.html three folders up and shows
	 * the customer; the second is a non-navigating item labelled with navigation.
	 */
	private String createBreadCrumb(String navigation){
		StringBuilder sb = new StringBuilder();
		sb.append("<li><a href=\"../../../main.html\">").append(customer).append("</a></li>");		
		sb.append("<li><a href=\"#\"> ").append(navigation).append("</a></li>");
		return sb.toString();
	}

	/**
	 * Walks the builds listed in history.json. For each build it reads execution.json, renders and
	 * uploads that build's main dashboard, and appends history cells for every action object. It
	 * then returns the filled history template.
	 */
	private String createHtmlReport(String branchTemplate, String active, S3Client s3) throws Exception {

		StringBuilder sb= new StringBuilder();
		String abpString="";
		StringBuilder sbMain = new StringBuilder();
		
		String[] versions=null;
		
		String historyPath = Products+"/" + product +"/"+environment + "/"+executionType + "/";

		System.out.println("Reading " + historyPath  + "history.json " + " in bucket " + bucketBase);

		// history.json must hold a results array whose entries each have a buildVersion. Otherwise
		// the JSON getters throw, and execute fails the build.
		JSONObject jsHistory  = Util.getReportConfiguration(s3, bucketBase, historyPath, "history.json");

			JSONArray results = jsHistory.getJSONArray("results");
			int size = results.length();
			for (int i = 0; i < size; i++) {
					JSONObject configFileJson = results.getJSONObject(i);
					String buildVersion = configFileJson.getString("buildVersion");
					// The row's click target is relative to the history page and points at the
					// buildVersion subfolder, which is where the per-build page is uploaded after
					// this loop body.
					sb.append("<tr onclick=\"document.location = '").append(buildVersion).append("/blueprintExecution.html';\">");
					
					// Construct path to the build version folder.
					String path = bucketBase + "/" + Products + "/" + product +"/" + environment + 
										"/" + executionType + "/" + buildVersion;
					
					// Unlike history.json, this read takes a single bucket-prefixed path.
					JSONObject blueprintDetailsData = Util.getConfigJson(s3, path, "execution.json");
					String cfgBuildVersion;
					if (blueprintDetailsData.has("buildVersion")){
						cfgBuildVersion = blueprintDetailsData.getString("buildVersion");
					} else {
						System.out.println("Warning, config file " + path + " does not contain build version data");
						cfgBuildVersion = "-";
					}
					
					// Left blank in the history row when execution.json has no aiqVersion.
					String aiqVersion = "";
					if (blueprintDetailsData.has("aiqVersion")){
						aiqVersion = blueprintDetailsData.getString("aiqVersion");
					}
					
					String dateOfCreation;
					
					if (blueprintDetailsData.has("created")){
						dateOfCreation = "Last updated: " + blueprintDetailsData.getString("created");
					} else {
						System.out.println("Warning, config file " + path + " does not contain created date data");
						dateOfCreation = "-";
					}

					// If blueprintDetails has no blueprintType, the field keeps the value set by
					// an earlier build, or "-" at first.
					if (blueprintDetailsData.has("blueprintDetails")){
						JSONObject blueprintDetails = blueprintDetailsData.getJSONObject("blueprintDetails"); 
						if (blueprintDetails.has("blueprintType")){
							if (blueprintDetails.has("blueprintType")){
								this.blueprintType=blueprintDetails.getString("blueprintType");
							}else{
								this.blueprintType="Web";
							}

							// Capitalises the first letter, so "mobile" becomes "Mobile". An empty
							// string would make charAt(0) throw and fail the build.
							this.blueprintType = Character.toUpperCase(this.blueprintType.charAt(0)) + this.blueprintType.substring(1);
						} 
						abpString = blueprintDetailsData.getJSONObject("blueprintDetails").toString();
					} else {
						System.out.println("ERROR, config file " + path + " does not contain blueprintDetails data:\n" + blueprintDetailsData.toString(2));
						// This placeholder is an object with one key whose value is an empty
						// object. The action loop therefore still emits a row named "NO DATA"
						// filled with the carried-over metrics.
						abpString = "{ \"NO DATA\": {} }";
					}
					
					// Parsed again from text so both branches give a JSONObject keyed by action
					// name.
					JSONObject jabp = new JSONObject(abpString);

					// Create the Main Dashboard content for this build version
					sbMain.append(createMainDashboard(jabp,dateOfCreation, path, s3));

				// Each key of blueprintDetails is an action name. Only values whose class is
				// exactly JSONObject produce cells; arrays and primitive values are skipped.
				Iterator<String> keys = jabp.keys();
				while(keys.hasNext()) {
					String actionName = keys.next();
					Object jExecutionDetails = jabp.get(actionName);
					
						Class<?> c = jExecutionDetails.getClass();
						if (c.equals(JSONObject.class)){
							JSONObject tmpJSONObject = (JSONObject)jExecutionDetails;

							boolean isRunning = false;
							
							if (tmpJSONObject.has("isRunning")){
								isRunning = tmpJSONObject.getBoolean("isRunning"); 
							} 
							
							// Stored already formatted. When the key is missing, the raw value
							// left by createMainDashboard (for example "00:01") appears in the row
							// unformatted.
							if (tmpJSONObject.has("duration")){
								this.duration = getBlueprintFormatedDuration(tmpJSONObject.getString("duration")); 
							} 
							
							// When both keys are present, totalSteps overrides totalBrowsers
							// because it is read second.
							if (tmpJSONObject.has("totalBrowsers")){
								this.totalSteps = String.valueOf(tmpJSONObject.getInt("totalBrowsers"));
							} 
							if (tmpJSONObject.has("totalSteps")){
								this.totalSteps = String.valueOf(tmpJSONObject.getInt("totalSteps"));
							} 
							if (tmpJSONObject.has("actionsFound")){
								this.uniqueActions = String.valueOf(tmpJSONObject.getInt("actionsFound"));
							}
							if (tmpJSONObject.has("pagesFound")){
								this.uniquePages = String.valueOf(tmpJSONObject.getInt("pagesFound"));
							}
							if (tmpJSONObject.has("unusedSmartTags")){
								this.unusedSmartTags = String.valueOf(tmpJSONObject.getInt("unusedSmartTags"));
							}
							if (tmpJSONObject.has("successfulValidations")){
								this.successfulValidations = String.valueOf(tmpJSONObject.getInt("successfulValidations"));
							}
							if (tmpJSONObject.has("failedValidations")){
								this.failedValidations = String.valueOf(tmpJSONObject.getInt("failedValidations"));
							}
							if (tmpJSONObject.has("totalActions")){
								this.totalActions = String.valueOf(tmpJSONObject.getInt("totalActions"));
							}
							if (tmpJSONObject.has("ratioValidations")){
								this.ratioValidations = tmpJSONObject.getInt("ratioValidations");
							}
							if (tmpJSONObject.has("failedRequests")){
								this.failedRequests = String.valueOf(tmpJSONObject.getInt("failedRequests"));
							}
							if (tmpJSONObject.has("slowRequests")){
								this.slowRequests = String.valueOf(tmpJSONObject.getInt("slowRequests"));
							}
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
							// The three ranges do not overlap, so exactly one class applies. For
							// example, 20 gives red, 50 gives yellow and 66 gives green.
							String color="";
							if(this.ratioValidations <33){
								color="info-red";
							}
							if(this.ratioValidations >=33&& this.ratioValidations <66){
								color="info-yellow";
							}
							if(this.ratioValidations >=66){
								color="info-green";
							}
							sb.append("<td class='center ").append(color).append("'>");

							// With failedValidations "3" and ratioValidations 75, the cell reads
							// "3 failures, Success Ratio 75%". With a ratio of 0 only "3 failures,
							// " remains.
							if(!"0".equals(failedValidations)){
								sb.append(failedValidations).append(" failures, ");
							}
							
							if(this.ratioValidations != 0){
								sb.append("Success Ratio ").append(this.ratioValidations).append("%");
							}
							sb.append("</td>");
							sb.append("<td class='center'>").append(duration).append("</td>");
							sb.append("<td class='center'>").append(aiqVersion).append("</td>");
							sb.append("</tr>");
					}

				}
				// Upload the generated main dashboard to s3.
				createMaindDashboardAndUploadToS3(s3, bucketBase + "/" + Products + "/" + product +"/" + environment + 
								"/" + executionType + "/" + buildVersion, sbMain.toString() );
				// Cleared so the next build's page holds only its own dashboard content.
				sbMain.setLength(0);
			} // End of for (versions)
			
					
		mainDashboardHTML= sbMain.toString();
				
		// String.replace substitutes every occurrence of each placeholder in the template.
		branchTemplate = branchTemplate.replace("SET_VISIBLE", (active.isEmpty()?"":"in active show"));
		branchTemplate = branchTemplate.replace("PROJECTNAME",customer);
		branchTemplate = branchTemplate.replace("BRANCH_NAME", environment);
		branchTemplate = branchTemplate.replace("TABLE_SCENARIOS", sb.toString());
		
		return branchTemplate;
	}
	
	/**
	 * Turns "h:m:s" or "h:m" into words and drops zero parts. "01:02:03" becomes "1 hr 2 min 3 sec
	 * " with a trailing space, "00:05" becomes "5 min ", and "00:00:00" becomes an empty string.
	 * Text without a colon is returned unchanged. Four or more parts copy the input into the
	 * result, and a non-numeric part throws NumberFormatException to the caller.
	 */
	public static String getBlueprintFormatedDuration(String input){
		if(input.contains(":")){
			String[] content = input.split(":");

			int hours=0;
			int minutes=0;
			int seconds=0;

			StringBuilder sb= new StringBuilder();
			switch (content.length) {
			case 3 :
				hours = Integer.valueOf(content[0]);
				minutes = Integer.valueOf(content[1]);
				seconds = Integer.valueOf(content[2]);
				break;
			case 2 :
				hours = Integer.valueOf(content[0]);
				minutes = Integer.valueOf(content[1]);
				break;
			default:
				sb.append(input);
				break;
			}

			if(hours>0){
				sb.append(hours).append(" hr ");
			}

			if(minutes>0){
				sb.append(minutes).append(" min ");
			}			

			if(seconds>0){
				sb.append(seconds).append(" sec ");
			}
			return sb.toString();
		}else{
			return input;
		}
	}

	/**
	 * Fills the main content template for one build. It reads every action object in
	 * blueprintDetails and then the text and JSON report files in the build folder at path. When a
	 * build has several actions, scalar metrics come from the last one read, while validator and
	 * extractor counts are also summed. On any exception it returns a fixed error string, so a
	 * broken build shows that text instead of stopping the run.
	 */
	private String createMainDashboard(JSONObject abpDetails, String dateOfCreation,
			String path, S3Client s3) {

		StringBuilder sb= new StringBuilder();

		try{
			Iterator<String> keys = abpDetails.keys();
			JSONObject tmpJSONObject=null;

			int totalBrowsers=0;
			String branchTemplate = StreamUtils.readStream(this.getClass().getResourceAsStream("/com/peldaria/ci/MainDashboardContentTemplate.html"));
			String successValidators="0";
			String failedValidators="0";
			String successExtractors="0";
			String failedExtractors="0";
			int foundSmartTags=0;
			int notFoundSmartTags=0;
			while(keys.hasNext()) {
				String actionName = keys.next();
				Object jExecutionDetails = abpDetails.get(actionName);

					Class<?> c = jExecutionDetails.getClass();
					if (c.equals(JSONObject.class)){
						tmpJSONObject = (JSONObject)jExecutionDetails;

						if (tmpJSONObject.has("totalBrowsers")){
							totalBrowsers = tmpJSONObject.getInt("totalBrowsers");
						} 
						// A missing duration becomes "00:01", which getFormatedDuration below
						// renders as "1 min ".
						if (tmpJSONObject.has("duration")){
							duration = tmpJSONObject.getString("duration"); 
						}else{
							duration = "00:01";
						}
						if (tmpJSONObject.has("actionsFound")){
							this.uniqueActions = String.valueOf(tmpJSONObject.getInt("actionsFound"));
						}
						if (tmpJSONObject.has("pagesFound")){
							this.uniquePages = String.valueOf(tmpJSONObject.getInt("pagesFound"));
						}
						if (tmpJSONObject.has("inconsistentActions")){
							this.inconsistentActions = "0";
						}
						if (tmpJSONObject.has("unusedSmartTags")){
							this.unusedSmartTags = String.valueOf(tmpJSONObject.getInt("unusedSmartTags"));
						}
						if (tmpJSONObject.has("failedActions")){
							this.failedActions = String.valueOf(tmpJSONObject.getInt("failedActions"));
						}
						if (tmpJSONObject.has("totalActions")){
							this.totalActions = String.valueOf(tmpJSONObject.getInt("totalActions"));
						}

						if (tmpJSONObject.has("ratioValidations")){
							this.ratioValidations = tmpJSONObject.getInt("ratioValidations");
						}


						if (tmpJSONObject.has("slowRequests")){
							this.slowRequests = String.valueOf(tmpJSONObject.getInt("slowRequests"));
						}

						if (tmpJSONObject.has("failedRequests")){
							this.failedRequests = String.valueOf(tmpJSONObject.getInt("failedRequests"));
						}

						// The string holds the current action's count for the per-action
						// placeholders. The int total sums across actions for the overall
						// placeholders.
						if (tmpJSONObject.has("successValidators")){
							totalSuccessfulValidations+=tmpJSONObject.getInt("successValidators");
							successValidators = String.valueOf(tmpJSONObject.getInt("successValidators"));
						}

						if (tmpJSONObject.has("failedValidators")){
							totalFailedValidations+=tmpJSONObject.getInt("failedValidators");
							failedValidators =  String.valueOf(tmpJSONObject.getInt("failedValidators"));
						}

						// Each smart tag must carry a urls array. For example, tags with url
						// counts 0, 2 and 1 give one not-found and two found.
						if (tmpJSONObject.has("smartTags")){
							JSONArray jsSmartTags = tmpJSONObject.getJSONArray("smartTags"); 
							int size = jsSmartTags.length();
							for(int idx=0; idx < size ; idx++){
								JSONObject jsSmartTag = jsSmartTags.getJSONObject(idx);
								if(jsSmartTag.getJSONArray("urls").length()==0){
									notFoundSmartTags++;
								}else{
									foundSmartTags++;
								}
							}
						}

						if (tmpJSONObject.has("successExtractors")){
							totalSuccessfulExtractions+=tmpJSONObject.getInt("successExtractors");
							successExtractors = String.valueOf(tmpJSONObject.getInt("successExtractors"));
						}

						if (tmpJSONObject.has("failedExtractors")){
							// Failed extractors are added to totalFailedValidations, so the
							// FAILEDVALIDATIONS figure counts failed validators and failed
							// extractors together.
							totalFailedValidations+=tmpJSONObject.getInt("failedExtractors");							
							failedExtractors = String.valueOf(tmpJSONObject.getInt("failedExtractors"));
						}
						
					}
			}// End of while keys.hasNext()

			// The dashboard info line is just the "Last updated" text, or "-".
			sb.append(dateOfCreation);
			String dashboardInfo = sb.toString();


			// readValidationFile returns an empty string when the file cannot be read. The section
			// reads below then also yield empty strings, and their placeholders are blanked.
			String validationData = readValidationFile(s3, path, "validation");

			String successes = readValidationsData(validationData, "successesActionsInReport"); // Extractors+Validators
			String extractorsFailed= readValidationsData(validationData, "failedExtractorsInReport");
			String extractorsSuccess= readValidationsData(validationData, "successesExtractorsInReport");
			String validatorsFailed;
			// fileExists takes a key without the bucket. For example,
			// "blueprint-report/products/p/e/t/1.0" becomes
			// "products/p/e/t/1.0/ValidationsJson.json". When that JSON exists, it takes priority
			// over the failedValidatorsInReport text section.
			if(s3.fileExists(bucketBase, path.replace(bucketBase+"/", "")+"/ValidationsJson.json")){
				validatorsFailed = readValidationFileJson(s3, path);
			}else{
				validatorsFailed = readValidationsData(validationData, "failedValidatorsInReport");				
			}
			String validatorsSuccess=readValidationsData(validationData, "successesValidatorsInReport");

			String requestsData = readValidationFile(s3, path, "requests");
			String requestsFailed=readValidationsData(requestsData, "requestsFailure");
			String requestsSlow=readValidationsData(requestsData, "requestsSlow");

			String smarttagsData = readValidationFile(s3, path, "smarttags");
			String smarttagsNoData = readValidationFile(s3, path, "smarttagsNo");

			branchTemplate = branchTemplate.replace("PROJECTNAME",customer);
			branchTemplate = branchTemplate.replace("DASHBOARDINFO", dashboardInfo);
			branchTemplate = branchTemplate.replace("SLOWREQUESTS", slowRequests);
			branchTemplate = branchTemplate.replace("FAILEDREQUESTS", failedRequests);
			branchTemplate = branchTemplate.replace("UNIQUEPAGES", uniquePages);
			branchTemplate = branchTemplate.replace("UNIQUEACTIONS", uniqueActions);
			branchTemplate = branchTemplate.replace("TOTALACTIONS", totalActions);
			branchTemplate = branchTemplate.replace("SCRIPT_PATH", "./scripts.zip");

			branchTemplate = branchTemplate.replace("TOTALBROWSERS",String.valueOf(totalBrowsers));
			branchTemplate = branchTemplate.replace("BLUEPRINTTYPE",this.blueprintType);
			// Only the type "Web" is labelled as browsers. Any other value, including "-", is
			// labelled as devices.
			branchTemplate = branchTemplate.replace("BLUEPRINTSOURCETYPE", this.blueprintType.equals("Web") ? "Browsers" : "Devices");
			branchTemplate = branchTemplate.replace("BROWSERTITLE", this.blueprintType.equals("Web") ? "title='Concurrent browsers consumed.'" : "title='Concurrent devices consumed.'");
			// These placeholders are always cleared to empty text.
			branchTemplate = branchTemplate.replace("BPTEST_COVERAGE", "").replace("LEFT_SETUP", "").replace("RIGHT_SETUP", "");
			branchTemplate = branchTemplate.replace("BLUEPRINTDURATION", getFormatedDuration(duration));
			branchTemplate = branchTemplate.replace("VALIDATORSFAILURES", validatorsFailed);
			branchTemplate = branchTemplate.replace("EXTRACTORSFAILURES", extractorsFailed);
			branchTemplate = branchTemplate.replace("VALIDATORSSUCCESS", validatorsSuccess);
			branchTemplate = branchTemplate.replace("EXTRACTORSSUCCESS", extractorsSuccess);
			branchTemplate = branchTemplate.replace("RESPONSIVEWARNING", requestsSlow);
			branchTemplate = branchTemplate.replace("RESPONSIVEFAILURES", requestsFailed);
			branchTemplate = branchTemplate.replace("SMARTTAGSDATA", smarttagsData);
			branchTemplate = branchTemplate.replace("SMARTTAGSNOTFOUNDDATA", smarttagsNoData);
			// NOTFOUNDSMARTTAGS must be replaced before FOUNDSMARTTAGS. The shorter name is a
			// substring of the longer one and would otherwise corrupt it.
			branchTemplate = branchTemplate.replace("NOTFOUNDSMARTTAGS", String.valueOf(notFoundSmartTags));
			branchTemplate = branchTemplate.replace("FOUNDSMARTTAGS", String.valueOf(foundSmartTags));
			branchTemplate = branchTemplate.replace("BRANCHNAME", environment);

			String totalFailedValidationsString = String.valueOf(totalFailedValidations);
			String totalSuccessValidationsString = String.valueOf(totalSuccessfulValidations);
			String totalSuccessExtractionsString = String.valueOf(totalSuccessfulExtractions);

			// A NO-prefixed placeholder becomes the CSS word "hidden" when its count is "-" or
			// zero, which hides that block of the template.
			if(!failedRequests.equals("-")&& !failedRequests.equals("0")){
				branchTemplate = branchTemplate.replace("FAILEDREQUESTS", failedRequests);
			}else{
				branchTemplate = branchTemplate.replace("NOREQUFAIL", "hidden").replace("FAILEDREQUESTS", failedRequests);
			}

			branchTemplate = branchTemplate.replace("TOTALSMARTTAGS", String.valueOf(notFoundSmartTags+foundSmartTags));

			if(slowRequests.equals("0")){
				branchTemplate = branchTemplate.replace("NOREQUESLOW", "hidden").replace("SLOWREQUESTS", slowRequests);
			}else{
				branchTemplate = branchTemplate.replace("SLOWREQUESTS", slowRequests);
			}

			if(totalFailedValidations==0){
				branchTemplate = branchTemplate.replace("NOFAILEDVALIDATION","hidden").replace("FAILEDVALIDATIONS",totalFailedValidationsString).replace("FAILEDVALIDATIONS", totalFailedValidationsString);
			}else{
				branchTemplate = branchTemplate.replace("FAILEDVALIDATIONS", totalFailedValidationsString);
			}

			if(failedValidators.equals("-") || failedValidators.equals("0")){
				branchTemplate = branchTemplate.replace("NOFAILEDVALIDATOR","hidden").replace("FAILEDVALIDATORS",failedValidators);
			}else{
				branchTemplate = branchTemplate.replace("FAILEDVALIDATORS",failedValidators);
			}
			
			if(failedExtractors.equals("-") || failedExtractors.equals("0")){
				branchTemplate = branchTemplate.replace("NOFAILEDEXTRACTOR","hidden").replace("FAILEDEXTRACTORS",failedExtractors);
			}else{
				branchTemplate = branchTemplate.replace("FAILEDEXTRACTORS",failedExtractors);
			}

			if(totalSuccessfulValidations==0){
				branchTemplate = branchTemplate.replace("NOSUCCESSVALIDATION","hidden").replace("SUCCESSVALIDATIONS",totalSuccessValidationsString);
			}else{
				branchTemplate = branchTemplate.replace("SUCCESSVALIDATIONS",totalSuccessValidationsString);
			}

			if(totalSuccessfulExtractions==0){
				branchTemplate = branchTemplate.replace("NOSUCCESSEXTRACTORS","hidden").replace("SUCCESSEXTRACTIONS",totalSuccessExtractionsString);
			}else{
				branchTemplate = branchTemplate.replace("SUCCESSEXTRACTIONS",totalSuccessExtractionsString);
			}

			// Each NO placeholder is replaced before its unprefixed counterpart because it
			// contains that counterpart as a substring; for example, NOSUCCESSVALIDATORS contains
			// SUCCESSVALIDATORS.
			if(successValidators.equals("-") || successValidators.equals("0")){
				branchTemplate = branchTemplate.replace("NOSUCCESSVALIDATORS","hidden").replace("SUCCESSVALIDATORS",successValidators);
			}else{
				branchTemplate = branchTemplate.replace("SUCCESSVALIDATORS",successValidators);
			}

			if(successExtractors.equals("-") || successExtractors.equals("0")){
				branchTemplate = branchTemplate.replace("NOSUCCESSEXTRACTORS","hidden").replace("SUCCESSEXTRACTORS",successExtractors);
			}else{
				branchTemplate = branchTemplate.replace("SUCCESSEXTRACTORS",successExtractors);
			}
			// Resetting here keeps the next build's totals from including this one. If an
			// exception is thrown earlier, no reset happens and the totals carry over.
			totalFailedValidations=0;
			totalSuccessfulValidations=0;
			totalSuccessfulExtractions=0;

			return branchTemplate;

		}catch(Exception e){
			e.printStackTrace();
			return "Error creating your main dashboard" ;
		}

	}

	/**
	 * Same word formatting as getBlueprintFormatedDuration, with some differences. Parts after the
	 * third are ignored, and no space follows "sec". A value without a colon is returned
	 * unchanged, so "0:0:45" gives "45 sec" and "00:01" gives "1 min ".
	 */
	private String getFormatedDuration(String totalDuration) {
		if(totalDuration.contains(":")){

			String[] parts = totalDuration.split(":");
			int hours = Integer.valueOf(parts[0]);
			int minutes=0;

			if(parts.length>1){
				minutes=Integer.valueOf(parts[1]);
			}

			int seconds=0;

			if(parts.length>2){
				seconds=Integer.valueOf(parts[2]);
			}

			StringBuilder sbFormated = new StringBuilder();

			if(hours>0){
				sbFormated.append(hours).append(" hr ");
			}

			if(minutes>0){
				sbFormated.append(minutes).append(" min ");
			}

			if(seconds>0){
				sbFormated.append(seconds).append(" sec");
			}

			return sbFormated.toString();

		}else{
			return totalDuration;
		}
	}

	/**
	 * Wraps content in the page template and uploads it as blueprintExecution.html under path,
	 * which must include the bucket. Failures are only printed, so a failed upload does not fail
	 * the build.
	 */
	private void createMaindDashboardAndUploadToS3(S3Client s3, String path, String content) {

		StringBuilder sb = new StringBuilder();

		try {

			sb.append(mainDashboardHTML);
			String template = StreamUtils.readStream(this.getClass().getResourceAsStream("/com/peldaria/ci/MainDashboardTemplate.html"));

			template = template.replace("CONTENTTEMPLATE", content);
			template = template.replace("PROJECTNAME", this.customer);
			// Removes these icon class strings from the template before upload.
			template = template.replace("fa fa-exclamation fa-minus", "");
			template = template.replace("fa fa-ban", "");


			File temp = File.createTempFile("temp", ".html");
			FileOutputStream fos = new FileOutputStream(temp);
			// getBytes without a charset encodes the page with the platform default charset.
			fos.write(template.getBytes());


			System.out.println("Upload blueprintExecution.html to s3:" + path);
			
			s3.addFile(path, temp, "blueprintExecution.html");
			
			// deleteOnExit acts as a fallback in case the immediate delete fails.
			temp.delete();
			temp.deleteOnExit();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the lines between a marker line containing action and a closing line containing "/"
	 * plus action. Marker lines are excluded, and the kept lines are joined without newlines and
	 * trimmed. For example, the lines "<x>", "a", "b", "</x>" yield "ab". A single line holding
	 * both markers yields nothing.
	 */
	private String readValidationsData(String data, String action){
		StringBuilder sb = new StringBuilder();

		try{
			Scanner scanner = new Scanner(data);
			boolean running=false;
			while (scanner.hasNextLine()) {
				String str=scanner.nextLine();
				if(str.contains(action)){
					running=true;
					if(str.contains("/" +action)){
						running=false;
					}

					continue;
				}
				if(running){
					sb.append(str);
				}
			}
			scanner.close();

		}catch(Exception e){
			System.out.println(e.getMessage());
		}

		return sb.toString().trim();

	}

	/**
	 * Renders ValidationsJson.json, an array of objects with name, detail and scripts, as table
	 * rows. Only entries having both scripts and detail get a row, numbered from 1. Any parse
	 * error is caught and printed, and the method then returns the raw file text read so far, or
	 * an empty string if nothing was read.
	 */
	private String readValidationFileJson(S3Client s3, String path) throws IOException {

		String validationsData = "";
		InputStream is = null;
		String fileName = "ValidationsJson.json";
		JSONArray jsData = null;
		try {
			System.out.println("Reading S3 blueprint data: " + path + "/" + "ValidationsJson.json" );		
			is = s3.getData(path, "ValidationsJson.json");
			
	        ByteArrayOutputStream result = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	        int length;
	        while ((length = is.read(buffer)) != -1) {
	            result.write(buffer, 0, length);
	        }
	        
	        validationsData = result.toString("UTF-8");

			jsData = new JSONArray(validationsData);
			StringBuilder sb = new StringBuilder();
			
			int size = jsData.length();
			String name;
			int counter=0;
			for(int i = 0; i < size; i++){
				// Read before the scripts/detail check, so an entry without a name throws, and the
				// raw file text is returned.
				name= jsData.getJSONObject(i).getString("name");
				if(jsData.getJSONObject(i).has("scripts") && jsData.getJSONObject(i).has("detail")){
					counter=counter+1;
					
					sb.append("<tr class=\"mainRow\">");

					sb.append("<td class=\"center ths count\">").append(counter).append("</td>");

					sb.append("<td style=\"vertical-align: initial;padding: 5px 0px 0px 10px;\">").append(name).append("</td>");

					sb.append("<td class=\"td-link\" style=\"word-wrap: break-word;\">");
					
					// The name's hash code, possibly negative, links the anchor to its hidden
					// script container. Two names with the same hash would share one element id.
					int hashCode = name.hashCode();
					sb.append("<a style=\"cursor: pointer;\" onclick=\"javascript:showHideAnchor(event,this,").append(hashCode).append(");\">").append(jsData.getJSONObject(i).getString("detail")).append("</a>");
					
					int countScript = jsData.getJSONObject(i).getJSONArray("scripts").length();
					if(countScript>0){
						sb.append("<div id=\"").append(hashCode).append("\" style=\"display: none;max-height: 450px;overflow: auto;\">");

						for(int idxScript=0;idxScript<countScript;idxScript++){
							sb.append("<div style=\"border: 2px groove rgba(28,110,164,0.23);padding-left: 11px;overflow-y: inherit;height: 219px;\">");
							sb.append("<i class=\"fa fa-copy ui-sortable-handle\" onclick=\"javascript:copyToClipBoard(this)\" style=\"float: right; margin: 10px 10px 0px 0px; display: none;\"></i>");
							sb.append(jsData.getJSONObject(i).getJSONArray("scripts").getString(idxScript));
							sb.append("</div>");
						}
						sb.append("</div>");
					}
					sb.append("</td>");

					sb.append("</tr>");
	
				}
			}
			
	        validationsData = sb.toString();

		} catch (Exception e) {
			System.out.println("\n**Could not read the file " + path + "/" + fileName);
			System.out.println(e.getMessage());
		}
		finally {
			if (is != null)
				is.close();
		}

		return validationsData;
	
	}	
	
	/**
	 * Maps type to a file in the build folder. "requests", "smarttags" and "smarttagsNo" select
	 * their own files, and any other type, such as "validation", reads ValidationsTxt.html. Read
	 * errors give an empty string, but an error while closing the stream still propagates as
	 * IOException.
	 */
	private String readValidationFile(S3Client s3, String path, String type) throws IOException {

		String validationsData = "";
		InputStream is = null;
		String fileName = "ValidationsTxt.html";
		try {
			if(type.equals("requests")){
				fileName = "RequestsTxt.html";
			}else if(type.equals("smarttags")){
				fileName = "SmarttagsTxt.html";
			}else if(type.equals("smarttagsNo")){
				fileName = "SmarttagsTxtnotFound.html";
			}
		
			System.out.println("Reading S3 blueprint data: " + path + "/" + fileName );		
			is = s3.getData(path, fileName);
			
	        ByteArrayOutputStream result = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	        int length;
	        while ((length = is.read(buffer)) != -1) {
	            result.write(buffer, 0, length);
	        }
	        
	        validationsData = result.toString("UTF-8");


		} catch (Exception e) {
			System.out.println("\nCould not read the file " + path + "/" + fileName);
			System.out.println(e.getMessage());
		}
		finally {
			if (is != null)
				is.close();
		}

		return validationsData;
	
	}	


	/**
	 * Drops the last character and keeps the text after the final slash, so "a/b/c/" gives "c". An
	 * empty string makes the first substring call throw.
	 */
	private String nameOnly(String nameOnly){
		String name = nameOnly.substring(0,nameOnly.length()-1);
		name = name.substring(name.lastIndexOf("/")+1);
		return name;
	}

}
