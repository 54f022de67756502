/*
 * Publishes one build's test-report files to an S3 bucket from an Ant task, then rebuilds a
 * history index for the same product, environment and execution type. execute checks the required
 * attributes, loads AWS keys from a properties file or from system properties, and adds a report
 * URL to execution.json. It then uploads execution.json and a fixed set of report files twice,
 * under the build-version folder and under a "latest" folder. Next it calls
 * prepareExecutionTypeReportFile, which walks every stored build folder, deletes folders whose
 * execution.json is missing or has no blueprintDetails, and writes the collected summaries to
 * history.json. Both methods share the attribute fields that Ant sets before execute runs, plus
 * bucketBase, which execute may replace with the default bucket first.
 */
package com.peldaria.blueprint;

import com.peldaria.enterprise.util.FileUtils;
import com.peldaria.ivy.MD5Checksum;
import com.peldaria.ivy.S3Client;
import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadReportToS3 extends Task {
	/**
	 * First segment of every object key written here, so a build lands under
	 * <bucket>/products/<product>/<environment>/<executionType>/.
	 */
	public final static String Products = "products";
	/**
	 * Bucket used when no bucketBase attribute is given, as execute prints a warning and falls
	 * back to it.
	 */
	public final static String DefaultBucket = "blueprint-report";
	public final static String Master = "master";
	/**
	 * Path of a properties file relative to the Ant project's base directory; execute turns it
	 * into an absolute path before trying to open it.
	 */
	private String credentials;
	private String file;
	private String branch;
	private String folder;
	private String smokeTestReport;
	private String responseTimeReport;
	private String validationReport;
	private String reportFolder;
	private String projectFolder;
	private String product;
	private String environment;
	private String executionType;
	private String dir;
	private String buildVersion;
	/**
	 * Serves both as the bucket name in upload paths and as the host prefix of the public report
	 * URL written into execution.json.
	 */
	private String bucketBase;

	/**
	 * Attribute buildVersion
	 *
	 * @param theVersion String
	 */
	public void setBuildVersion(String theVersion) {
		this.buildVersion = theVersion;
	}

	/**
	 * Attribute product
	 *
	 * @param theProduct String
	 */
	public void setProduct(String theProduct) {
		this.product = theProduct;
	}

	/**
	 * Attribute environment
	 *
	 * @param theEnvironment String
	 */
	public void setEnvironment(String theEnvironment) {
		this.environment = theEnvironment;
	}

	/**
	 * Attribute executionType
	 *
	 * @param theType String
	 */
	public void setExecutionType(String theType) {
		this.executionType = theType;
	}

	public String getValidationReport() {
		return validationReport;
	}

	/**
	 * Attribute validationReport
	 *
	 * @param validationReport String
	 */
	public void setValidationReport(String validationReport) {
		this.validationReport = validationReport;
	}

	public String getReportFolder() {
		return reportFolder;
	}

	/**
	 * Attribute reportFolder
	 *
	 * @param reportFolder String
	 */
	public void setReportFolder(String reportFolder) {
		this.reportFolder = reportFolder;
	}

	/**
	 * Attribute projectFolder
	 *
	 * @param projectFolder String
	 */
	public void setProjectFolder(String projectFolder) {
		this.projectFolder = projectFolder;
	}

	/**
	 * Attribute folder
	 *
	 * @param theFolder String
	 */
	public void setFolder(String theFolder) {
		this.folder = theFolder;
	}

	/**
	 * Attribute bucketBase
	 *
	 * @param theBucket String
	 */
	public void setBucketBase(String theBucket) {
		this.bucketBase = theBucket;
	}

	/**
	 * Attribute credentials
	 *
	 * @param prop String
	 */
	public void setCredentials(String prop) {
		this.credentials = prop;
	}

	/**
	 * Attribute smokeTestReport
	 *
	 * @param theRes String
	 */
	public void setsmokeTestReport(String theRes) {
		// Ant lower-cases the name after "set" when mapping attributes, so this setter still binds
		// the smokeTestReport attribute despite the lower-case s.
		this.smokeTestReport = theRes;
	}

	/**
	 * Attribute responseTimeReport
	 *
	 * @param theRes String
	 */
	public void setResponseTimeReport(String theRes) {
		this.responseTimeReport = theRes;
	}

	/**
	 * Attribute file
	 *
	 * @param theFile String
	 */
	public void setFile(String theFile) {
		this.file = theFile;
	}

	/**
	 * Attribute dir
	 *
	 * @param dir String
	 */
	public void setDir(String dir) {
		this.dir = dir;
	}

	/**
	 * Walks theFile depth-first, uploading each regular file through addIfRequired with its MD5,
	 * and appends one "path=value" line per entry to sb. Directories get the value "/" and pass
	 * their own name plus "/" down as the child prefix. For example, directory "r" holding "a.txt"
	 * with path "" appends "r=/" and then "r/a.txt=<md5>".
	 */
	private void addFiles(S3Client s3, File theFile, StringBuilder sb, String path) throws Exception {
		if (theFile.isFile()) {
			String md5 = MD5Checksum.getMD5Checksum(theFile.getPath());
			s3.addIfRequired(bucketBase, theFile, md5);
			String dependency = path + theFile.getName() + "=" + md5 + "\n";
			sb.append(dependency);
		}
		if (theFile.isDirectory()) {
			String newPath = path + theFile.getName();
			sb.append(newPath).append("=").append("/\n");
			for (File childFile : theFile.listFiles()) {
				addFiles(s3, childFile, sb, newPath + "/");
			}
		}
	}

	/**
	 * Fails the build on a missing attribute before any network work, then uploads execution.json,
	 * refreshes history.json and uploads the report files, in that order.
	 */
	public void execute() throws BuildException {

		if (buildVersion == null) {
			throw new BuildException("buildVersion should not be null");
		}
		// A value still starting with "${" is an Ant property reference that was never expanded
		// because the property is undefined, so it counts as missing.
		if (buildVersion.startsWith("${")) {
			throw new BuildException("buildVersion should not be null");
		}
		if (reportFolder == null) {
			throw new BuildException("Missing reportFolder");
		}
		if (reportFolder.startsWith("${")) {
			throw new BuildException("Missing reportFolder");
		}

		if (environment == null) {
			throw new BuildException("environment should not be null");
		}
		if (environment.startsWith("${")) {
			throw new BuildException("environment should not be null");
		}

		if (product == null) {
			throw new BuildException("product should not be null");
		}
		if (product.startsWith("${")) {
			throw new BuildException("product should not be null");
		}

		if (executionType == null) {
			throw new BuildException("executionType should not be null");
		}
		if (executionType.startsWith("${")) {
			throw new BuildException("executionType should not be null");
		}

		if (bucketBase == null) {
			System.err.println("bucketBase not set. Using default bucket");
			bucketBase = DefaultBucket;
		}

		String baseDir = "";
		// Every relative input path below, including credentials and reportFolder, is joined onto
		// this absolute base directory, which ends with a slash.
		baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String fileName = "";
		credentials = baseDir + credentials;
		try {

			Properties creds;
			// When the resolved credentials path does not exist on disk, the keys come from JVM
			// system properties instead, e.g. -DAWS_ACCESS_KEY_ID=... on the command line.
			if (credentials == null || !new File(credentials).exists()) {
				creds = System.getProperties();
			} else {
				creds = new Properties();
				FileInputStream fis = new FileInputStream(credentials);
				creds.load(fis);
				fis.close();
			}

			String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
			String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
			S3Client s3 = new S3Client(accessKey, secretAccessKey);

			// Example: bucket "blueprint-report", product "shop", environment "qa" and type
			// "smoke" give "blueprint-report/products/shop/qa/smoke/", and each upload appends
			// either buildVersion or "latest".
			String fullpath = bucketBase + "/" + Products + "/" + product + "/" + environment + "/" + executionType
					+ "/";
			System.out.println("s3 Target: [" + fullpath + "]");

			// execution.json must already exist in the report folder; otherwise the
			// FileInputStream throws, and the catch at the end fails the build before anything is
			// uploaded.
			String configFile = baseDir + reportFolder + "/execution.json";
			
			String configContent = StreamUtils.readStream(new FileInputStream(configFile));
			JSONObject jsConfigurationFile = new JSONObject(configContent);
			jsConfigurationFile.put("url", "https://" + bucketBase + ".s3.amazonaws.com/" + Products + "/" + product + "/"
					+ environment + "/" + executionType + "/" + buildVersion + "/blueprintExecution.html");
			// Overwrites the local execution.json in place, indented by two spaces, so the
			// uploaded copy carries the new url key.
			FileOutputStream outFile = new FileOutputStream(configFile);
			outFile.write(jsConfigurationFile.toString(2).getBytes());
			outFile.close();

			File configurationFile = new File(configFile);
			System.out.println("Config File: " + configurationFile);
			// The same file goes to the version folder and to "latest", so "latest" always mirrors
			// the most recent build uploaded by this task.
			s3.addFile(fullpath + buildVersion, configurationFile, "execution.json");
			s3.addFile(fullpath + "latest", configurationFile, "execution.json");
			System.out.println("Info: Configuration file for " + buildVersion + " added.");

			// Runs after execution.json has been stored under both folders, so the folder listing
			// in the history pass can already see this build.
			prepareExecutionTypeReportFile(s3);

			if (reportFolder != null) {

				// Each report is looked up by a fixed file name inside reportFolder and uploaded
				// to both the version and the "latest" folders, in the same pattern as
				// execution.json.
				String scriptBlueprint = baseDir + reportFolder + "/scripts.zip";
				File scriptFile = new File(scriptBlueprint);
				s3.addFile(fullpath + buildVersion, scriptFile, "scripts.zip");
				s3.addFile(fullpath + "latest", scriptFile, "scripts.zip");
				System.out.println("Info: scripts.zip file for " + buildVersion + " added.");

				String validationReportHtml = baseDir + reportFolder + "/ValidationReport.html";

				File ValidationReport = new File(validationReportHtml);
				s3.addFile(fullpath + buildVersion, ValidationReport, "ValidationReport.html");
				s3.addFile(fullpath + "latest", ValidationReport, "ValidationReport.html");
				System.out.println("Info: ValidationReport.html file for " + buildVersion + " added.");

				String ValidationsJson = baseDir + reportFolder + "/ValidationsJson.json";
				File ValidationReportJson = new File(ValidationsJson);
				s3.addFile(fullpath + buildVersion, ValidationReportJson, "ValidationsJson.json");
				s3.addFile(fullpath + "latest", ValidationReportJson, "ValidationsJson.json");
				System.out.println("Info: ValidationsJson.json file for " + buildVersion + " added.");

				String smokeTestReportHtml = baseDir + reportFolder + "/SmokeTestReport.html";
				File SmokeTestReport = new File(smokeTestReportHtml);
				s3.addFile(fullpath + buildVersion, SmokeTestReport, "SmokeTestReport.html");
				s3.addFile(fullpath + "latest", SmokeTestReport, "SmokeTestReport.html");
				System.out.println("Info: SmokeTestReport.html file for " + buildVersion + " added.");

				String SmartTagReportHtml = baseDir + reportFolder + "/SmartTagReport.html";
				File SmartTagReport = new File(SmartTagReportHtml);
				s3.addFile(fullpath + buildVersion, SmartTagReport, "SmartTagReport.html");
				s3.addFile(fullpath + "latest", SmartTagReport, "SmartTagReport.html");
				System.out.println("Info: SmartTagReport.html file for " + buildVersion + " added.");

				String ValidationsReportHtml = baseDir + reportFolder + "/ValidationsTxt.html";
				File ValidationsTxt = new File(ValidationsReportHtml);
				s3.addFile(fullpath + buildVersion, ValidationsTxt, "ValidationsTxt.html");
				s3.addFile(fullpath + "latest", ValidationsTxt, "ValidationsTxt.html");
				System.out.println("Info: ValidationsTxt.html file for " + buildVersion + " added.");

				String SmarttagsNotFoundReportHtml = baseDir + reportFolder + "/SmarttagsTxtnotFound.html";
				File SmarttagsTxtNotFound = new File(SmarttagsNotFoundReportHtml);
				s3.addFile(fullpath + buildVersion, SmarttagsTxtNotFound, "SmarttagsTxtnotFound.html");
				s3.addFile(fullpath + "latest", SmarttagsTxtNotFound, "SmarttagsTxtnotFound.html");
				System.out.println("Info: SmarttagsTxtnotFound.html file for " + buildVersion + " added.");

				String SmarttagsReportHtml = baseDir + reportFolder + "/SmarttagsTxt.html";
				File SmarttagsTxt = new File(SmarttagsReportHtml);
				s3.addFile(fullpath + buildVersion, SmarttagsTxt, "SmarttagsTxt.html");
				s3.addFile(fullpath + "latest", SmarttagsTxt, "SmarttagsTxt.html");
				System.out.println("Info: SmarttagsTxt.html file for " + buildVersion + " added.");

				String RequestsReportHtml = baseDir + reportFolder + "/RequestsTxt.html";
				File RequestsTxt = new File(RequestsReportHtml);
				s3.addFile(fullpath + buildVersion, RequestsTxt, "RequestsTxt.html");
				s3.addFile(fullpath + "latest", RequestsTxt, "RequestsTxt.html");
				System.out.println("Info: RequestsTxt.html file for " + buildVersion + " added.");

				String responseTimeReportHtml = baseDir + reportFolder + "/ResponseTimeReport.html";
				File ResponseTimeReport = new File(responseTimeReportHtml);
				s3.addFile(fullpath + buildVersion, ResponseTimeReport, "ResponseTimeReport.html");
				s3.addFile(fullpath + "latest", ResponseTimeReport, "ResponseTimeReport.html");
				System.out.println("Info: ResponseTimeReport.html file for " + buildVersion + " added.");
			} else {
				System.err.println("Info: ResponseTimeReport.html file for " + buildVersion + " not added.");
			}

		} catch (Exception e) {
			// Any failure, whether an unreadable file, bad JSON or an S3 error, is wrapped so that
			// the Ant target fails with the original cause attached.
			throw new BuildException(e);
		}
	}

	// Rebuilds history.json from the execution.json of every stored build folder,
	// deleting folders whose execution.json is missing or has no blueprintDetails.
	private void prepareExecutionTypeReportFile(S3Client s3) {
		// Folder under the bucket where history.json is written, e.g. products/shop/qa/smoke.
		String synchronizedReport = Products + "/" + product + "/" + environment + "/" + executionType;
		String historyReport = Products + "/" + product + "/" + environment + "/" + executionType + "/latest";
		String reportFile = "/execution.json";
		// Reassigned for each folder in the loop; the blueprintDetails check reads whichever file
		// was loaded last for the current folder.
		JSONObject awsReportFile = null;
		try {

			JSONArray results = new JSONArray();
			JSONArray latests = new JSONArray();
			// Each entry is used as a folder key ending in "/", e.g. products/shop/qa/smoke/1.4/.
			// The code appends "execution.json" to it directly and strips the final character when
			// it needs the folder path itself.
			HashSet<String> stories = Util.findFoldersFrom(s3, bucketBase, Products + "/" + product + "/"
					+ environment + "/" + executionType);
			
			JSONObject awsSyncFile = new JSONObject();

			for (String story : stories) {

				System.out.println("Path to history: " + story);
				// A folder without execution.json is deleted and skipped; a failed delete is only
				// printed, so the scan carries on.
				if (!s3.fileExists(bucketBase, story + "execution.json")) {

					try {
						System.out.println("Deleting corrupted: " + bucketBase + "/" + story + "execution.json");
						s3.deleteFolder(bucketBase, story.substring(0, story.length() - 1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				} else {
					System.out.println("Reading: " + bucketBase + "/" + story + "execution.json");
					awsReportFile = Util.getConfigJson(s3, bucketBase + "/" + story.substring(0, story.length() - 1),
							"execution.json");
				}
				
				// Folders whose execution.json has no blueprintDetails are deleted in the else
				// branch instead of being summarised.
				if(awsReportFile.has("blueprintDetails")) {
					JSONObject info = awsReportFile.getJSONObject("blueprintDetails");
					
					String blueprintType;
					// A report that does not name its type is treated as "Web".
					if (info.has("blueprintType")) {
						blueprintType = info.getString("blueprintType");
					}else {
						blueprintType = "Web";
					}
					// awsScenarioType starts as "mobile", so any type other than Web or Mobile,
					// e.g. "Desktop", is recorded as mobile. A missing "created" key throws here
					// and ends the whole history pass.
					String awsScenarioType = "mobile", created = awsReportFile.getString("created"),
							scenarioType = "type";
	
					// Capitalises only the first letter, so "web" becomes "Web" and matches the
					// switch, while "WEB" stays "WEB" and falls to the default case. An empty type
					// throws StringIndexOutOfBoundsException.
					blueprintType = Character.toUpperCase(blueprintType.charAt(0)) + blueprintType.substring(1);
					String aiqVersion = "";
					if (awsReportFile.has("aiqVersion")) {
						aiqVersion = awsReportFile.getString("aiqVersion");
					}
	
					switch (blueprintType) {
					case "Web":
						awsScenarioType = "web";
						break;
					case "Mobile":
						awsScenarioType = "mobile";
						break;
					default:
						break;
					}
	
					// Test suite specific execution details
					JSONObject blueprintDetails = awsReportFile.getJSONObject("blueprintDetails");
					// Iterate over executions by name
					for (Iterator<String> keys = blueprintDetails.keys(); keys.hasNext();) {
						String executionName = keys.next();
						Object jExecutionDetails = blueprintDetails.get(executionName);
						// Only object-valued entries under blueprintDetails become history rows;
						// entries of any other value type are skipped.
						if (jExecutionDetails.getClass().equals(JSONObject.class)) {
							JSONObject tmpJSONObject = (JSONObject) jExecutionDetails;
							JSONObject syncFile = new JSONObject();
	
							final String failedValidations = "failedValidations",
									successfulValidations = "successfulValidations",
									successAutoValidations = "successAutoValidations",
									successValidators = "successValidators", successExtractors = "successExtractors",
									failedExtractors = "failedExtractors", failedRequests = "failedRequests",
									slowRequests = "slowRequests", totalBrowsers = "totalBrowsers",
									pagesFound = "pagesFound", inconsistentActionsSmartTags = "inconsistentActionsSmartTags",
									actionsFound = "actionsFound", totalActions = "totalActions", smartTags = "smartTags",
									project = "project", scenarioName = "scenarioName", testcases = "testcases";
	
							// Takes the version from the last folder segment:
							// "products/shop/qa/smoke/1.4/" loses its trailing slash and yields
							// "1.4".
							String paramBuildVersion = story;
	
							if(paramBuildVersion.endsWith("/"))
								paramBuildVersion = paramBuildVersion.substring(0, paramBuildVersion.length()-1);
	
							String usedVersion = paramBuildVersion
									.substring(paramBuildVersion.lastIndexOf("/") + 1);
	
							// Rows from the "latest" folder are labelled with the version
							// currently being uploaded rather than with the word "latest".
							if (usedVersion.equals("latest")) {
								usedVersion = buildVersion;
							}
	
							// From here on, getInt and getString on required keys such as
							// actionsFound, pagesFound, totalBrowsers or scenarioName throw if the
							// key is absent. No inner catch covers them, so one incomplete
							// execution makes the outer catch skip the history.json upload.
							syncFile.put("buildVersion", usedVersion);
							syncFile.put("aiqVersion", aiqVersion);
	
							try {
								// Appends a seconds field, so a duration "01:23" is stored as
								// "01:23:00"; a missing or non-string duration is recorded as
								// "00:01:00".
								syncFile.put("totalDuration", tmpJSONObject.getString("duration")+":00");
							} catch (Exception e) {
								System.out.println("Total Duration was not recovered");
								syncFile.put("totalDuration", "00:01:00");
								e.printStackTrace();
							}
							// Add test execution report from a specific suite
							// case
							syncFile.put("initialTime", created);
							syncFile.put("executionName", executionName);
							syncFile.put(scenarioType, awsScenarioType);
							// Get actions found
							syncFile.put(actionsFound, tmpJSONObject.getInt(actionsFound));
	
							// Get total actions, falling back to actions found
							if (!tmpJSONObject.has(totalActions))
								syncFile.put(totalActions, tmpJSONObject.getInt(actionsFound));
							else
								syncFile.put(totalActions, tmpJSONObject.getInt(totalActions));
	
							// Get unique inconsistent action with locator (smarttag)
							syncFile.put(inconsistentActionsSmartTags,
									tmpJSONObject.getInt(inconsistentActionsSmartTags));
	
							// Get pages found
							syncFile.put(pagesFound, tmpJSONObject.getInt(pagesFound));
	
							// Get extracted smartTags per execution
							if (tmpJSONObject.has(smartTags)) {
								// Always present in each row, as an empty array when the execution
								// lists no smartTags.
								syncFile.put(smartTags, tmpJSONObject.getJSONArray(smartTags));
							} else {
								syncFile.put(smartTags, new JSONArray());
							}
	
							// Get total browsers extracted
							syncFile.put(totalBrowsers, tmpJSONObject.getInt(totalBrowsers));
	
							// Get total slow requests for a specific case
							syncFile.put(slowRequests, tmpJSONObject.getInt(slowRequests));
	
							// Get total error requests for a specific case
							syncFile.put(failedRequests, tmpJSONObject.getInt(failedRequests));
	
							// Get total extractors failures by case
							syncFile.put(failedExtractors, tmpJSONObject.getInt(failedExtractors));
	
							// Get total extractors success by case
							syncFile.put(successExtractors, tmpJSONObject.getInt(successExtractors));
	
							// Get total validators success
							syncFile.put(successValidators, tmpJSONObject.getInt(successValidators));
	
							// Get total validations failed
							syncFile.put(failedValidations, tmpJSONObject.getInt(failedValidations));
	
							// Get total validations success
							if (tmpJSONObject.has(successfulValidations)) {
								// Optional counters are copied only when present, so a row may
								// lack successfulValidations or successAutoValidations entirely.
								syncFile.put(successfulValidations, tmpJSONObject.getInt(successfulValidations));
							}
	
							// Get total automatic validations successful
							if (tmpJSONObject.has(successAutoValidations)) {
								syncFile.put(successAutoValidations, tmpJSONObject.getInt(successAutoValidations));
							}
	
							syncFile.put(scenarioName, awsReportFile.getString(scenarioName));
	
							// Written as an empty array in every row; no test cases are copied
							// from the source report.
							syncFile.put(testcases, new JSONArray());
							// At most one row ever goes into latests: the first execution met in a
							// "latest" folder. Further executions, even from the same latest
							// folder, go into results, so with executions A and B in latest, A
							// lands in latests and B in results.
							if (story.endsWith("latest/") && latests.length() == 0) {
								latests.put(syncFile);
							} else
								results.put(syncFile);
						}
	
					}
				} else {
					try {
						System.out.println("Deleting corrupted: " + bucketBase + "/" + story + "execution.json found: " 
											+ awsReportFile.has("blueprintDetails"));
												
						s3.deleteFolder(bucketBase, story.substring(0, story.length() - 1));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// history.json holds two arrays: results for the version rows and latests for the
			// single row taken from the latest folder.
			awsSyncFile.put("results", results);
			awsSyncFile.put("latests", latests);
			// Stored under the execution-type folder, e.g.
			// blueprint-report/products/shop/qa/smoke/history.json.
			Util.addReportFile(s3, bucketBase + "/" + synchronizedReport, "history.json", awsSyncFile.toString());
		} catch (Exception e) {
			// Errors are only printed, so a failed history rebuild does not stop execute from
			// uploading the report files that follow.
			e.printStackTrace();
		}

	}

	/**
	 * Reads the JSON file at path and returns the value of key. Any failure, such as a missing
	 * file, bad JSON or an absent key, returns "-" instead of throwing.
	 */
	private String getConfigValue(String path, String key) {
		String response = "";
		try {
			File output = new File(path);
			JSONObject jsonFile = new JSONObject(FileUtils.readFile(output.getPath()));
			response = jsonFile.getString(key);
		} catch (Exception e) {
			response = "-";
			e.printStackTrace();
		}
		return response;
	}

	private void updateHTMLFile(String htmlPath, String find, String replacement) throws Exception {
		String template = StreamUtils.readStream(htmlPath);
		// String.replace matches find literally rather than as a regex, and it replaces every
		// occurrence.
		template = template.replace(find, replacement);

		// The edited text goes to a newly created file in the system temp directory, named with
		// the prefix "temp" and the suffix ".html".
		File temp = File.createTempFile("temp", ".html");

		FileOutputStream fos = new FileOutputStream(temp);
		// getBytes with no argument encodes using the platform default charset.
		fos.write(template.getBytes());
		fos.close();
	}
}
