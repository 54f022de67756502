/*
 * Builds the HTML body of a blueprint execution dashboard by filling text placeholders in a
 * template loaded from the classpath. A constructor stores the blueprint details and the optional
 * report from the execution JSON. getHtml then gathers counters from the details and renders two
 * setup panes from the report, using one layout for web and another for mobile. It also pulls
 * prepared HTML fragments from text and JSON files, read from a local directory or, when an S3
 * client was given, through that client. Every value reaches the page through literal string
 * replacement on the shared template field, so getHtml uses up the template it fills.
 */
package com.peldaria.util;

import com.peldaria.ci.git.Utils;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.ivy.S3Client;
import com.peldaria.enterprise.tool.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlueprintExecutionHtmlCreator {

	/**
	 * Template text loaded from the classpath. setParam and getHtml rewrite it in place, so after
	 * one getHtml call it no longer holds the placeholders. It stays null if loading failed, and
	 * then getHtml fails on its first replacement.
	 */
	String branchTemplate;
	/**
	 * The execution's blueprintDetails object; getHtml reads counters from the nested objects
	 * inside it and the layout from its blueprintType string.
	 */
	JSONObject abpDetails;
	/**
	 * The execution's report object, or null when the JSON has no report key; both setup renderers
	 * read its setup member.
	 */
	JSONObject abpSetup;
	String dateOfCreation;
	/**
	 * Folder that holds the report files. In S3 mode getHtml removes the bucket name plus a slash
	 * from it to build the object key it checks for.
	 */
	String path;
	String bucketBase;
	/**
	 * Null when the five-argument constructor is used, and that null makes getHtml read from the
	 * local file system.
	 */
	S3Client s3;
	String customer, environment;

	/**
	 * Local-file constructor; it leaves the S3 client and the bucket null. Failures are printed
	 * rather than thrown.
	 */
	public BlueprintExecutionHtmlCreator(JSONObject jsonExecutionDetails, String _path, String _customer,
			String _environment, String creation) {

		// Loading the template is in its own try, so a failed read still lets the JSON fields
		// below be stored.
		try {
			branchTemplate = StreamUtils
					.readStream(this.getClass().getResourceAsStream("/com/peldaria/ci/MainDashboardContentTemplate.html"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			dateOfCreation = creation;
			environment = _environment;
			customer = _customer;
			path = _path;
			// blueprintDetails is required: without it getJSONObject throws, the error is only
			// printed, abpDetails stays null, and getHtml then fails when it asks for its keys.
			abpDetails = jsonExecutionDetails.getJSONObject("blueprintDetails");
			// abp report
			if (jsonExecutionDetails.has("report")) {
				// Optional: without a report, abpSetup stays null and both setup panes come out
				// empty.
				abpSetup = jsonExecutionDetails.getJSONObject("report");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Same as the local constructor, but it also keeps the S3 client and the bucket name, which
	 * switches getHtml to reading its fragment files through the client.
	 */
	public BlueprintExecutionHtmlCreator(JSONObject jsonExecutionDetails, String _path, String _customer,
			String _environment, String creation, String _bucket, S3Client _s3) {

		try {
			branchTemplate = StreamUtils
					.readStream(this.getClass().getResourceAsStream("/com/peldaria/ci/MainDashboardContentTemplate.html"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			dateOfCreation = creation;
			environment = _environment;
			customer = _customer;
			
			s3 = _s3;
			bucketBase = _bucket;
			path = _path;
			abpDetails = jsonExecutionDetails.getJSONObject("blueprintDetails");
			// abp report
			if (jsonExecutionDetails.has("report")) {
				abpSetup = jsonExecutionDetails.getJSONObject("report");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Renders a mobile report's setup as two HTML lists, returned as a pair: first is the left
	 * pane and second is the right pane. Any exception is printed and the pair keeps what was set
	 * so far. A missing report leaves both empty strings, while a failure on the right side, such
	 * as a server without a capabilities object, leaves only the second empty.
	 */
	private Pair<String, String> getBlueprintMobileSetup() {

		Pair<String, String> response = new Pair<String, String>("", "");
		StringBuilder html = new StringBuilder();
		try {

			// Throws a NullPointerException when the execution JSON had no report; the catch below
			// turns that into two empty panes.
			JSONObject setupDetails = abpSetup.getJSONObject("setup");
			html.append("<ul id=\"myUL\"  style=\"float: left; width:50%;\">");
			// SETUP
			html.append("<li><span class=\"caret caret-down\" style=\"font-weight: bold;\">Setup:</span>");

			// main setup
			html.append("<ul class=\"nested active\">");

			// Each absent setup key shows as N/A instead of failing the page.
			String app = "N/A";
			if (setupDetails.has("app"))
				app = setupDetails.getString("app");

			String appPackage = "N/A";
			if (setupDetails.has("appPackage"))
				appPackage = setupDetails.getString("appPackage");

			String bundleId = "N/A";
			if (setupDetails.has("bundleId"))
				bundleId = setupDetails.getString("bundleId");

			String appActivity = "N/A";
			if (setupDetails.has("appActivity"))
				appActivity = setupDetails.getString("appActivity");

			String platformName = "N/A";
			if (setupDetails.has("platformName"))
				platformName = setupDetails.getString("platformName");

			String scanType = "N/A";
			if (setupDetails.has("scanType"))
				scanType = setupDetails.getString("scanType");

			String dplType = "N/A";
			if (setupDetails.has("dplType"))
				dplType = setupDetails.getString("dplType");

			String setupJS = "N/A";
			// A whitespace-only script counts as absent because it trims to zero length and falls
			// back to N/A; any other script is placed inside a scrollable textarea as raw text.
			if (setupDetails.has("setupJS")) {
				setupJS = setupDetails.getString("setupJS").trim();
				if (setupJS.length() > 0)
					setupJS = "<textarea  class=\"md-textarea form-control\" rows=\"3\" "
							+ "style=\" width: 300px;height: 300px;overflow: scroll;\">" + setupJS + "</textarea>";
				else
					setupJS = "N/A";
			}

			// Booleans are read with getBoolean and shown as Yes or No.
			String visualHints = "N/A";
			if (setupDetails.has("visualHints"))
				visualHints = (setupDetails.getBoolean("visualHints")) ? "Yes" : "No";

			String selfHealing = "N/A";
			if (setupDetails.has("selfHealing"))
				selfHealing = (setupDetails.getBoolean("selfHealing")) ? "Yes" : "No";

			String prune = "N/A";
			if (setupDetails.has("prune"))
				prune = (setupDetails.getBoolean("prune")) ? "Yes" : "No";

			html.append("<li ><span style=\"font-weight: 700;\">Application: </span>").append(app).append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Application Package: </span>").append(appPackage)
					.append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Bundled Id: </span>").append(bundleId).append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Application Activity: </span>").append(appActivity)
					.append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Pruning: </span>").append(prune).append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">PlatForm Name: </span>").append(platformName)
					.append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Sealf Healing: </span>").append(selfHealing)
					.append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Scan Type: </span>").append(scanType).append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">DPL Type: </span>").append(dplType).append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Visual Hints: </span>").append(visualHints)
					.append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Setup JS: </span>").append(setupJS).append("</li>");

			html.append("</ul>");
			html.append("</li>");
			html.append("</ul>");

			// The builder is emptied after the left pane is saved, so the same instance can
			// collect the right pane.
			response.first = html.toString();
			html.setLength(0);

			// RIGHT SIDE
			html.append("<ul id=\"myUL\" style=\"float: right; width:50%;\">");
			html.append("<li><span class=\"caret caret-down\" style=\"font-weight: bold;\">URLs:</span>");
			html.append("<ul class=\"nested active\">");

			// A files array that is present but empty adds no Files section at all.
			if (setupDetails.has("files")) {
				JSONArray jsFiles = setupDetails.getJSONArray("files");
				if (jsFiles.length() > 0) {
					html.append("<li><span class=\"caret caret-down\" style=\"font-weight: 700;\">Files:</span>");
					html.append("<ul class=\"nested active\">");
					// FILES
					for (int i = 0; i < jsFiles.length(); i++)
						html.append("<li>").append(jsFiles.getString(i)).append("</li>");
					html.append("</ul>");
					html.append("</li>");
				}
			}

			if (setupDetails.has("validDomains")) {
				String validDomains = setupDetails.getString("validDomains");
				if (validDomains.length() > 0) {
					// The comma list is split and each piece trimmed, so "a.com, b.com" lists two
					// entries, a.com and b.com. A trailing comma adds nothing, because split drops
					// trailing empty pieces, and an empty string skips the section.
					String domain[] = validDomains.split(",");
					html.append("<li><span class=\"caret caret-down\" style=\"font-weight: 700;\">Valid Domains:</span>");
					html.append("<ul class=\"nested active\">");
					// VALIDDOMAIN
					for (int i = 0; i < domain.length; i++) {
						String curDomain = domain[i].trim();
						html.append("<li>").append(curDomain).append("</li>");
					}
					html.append("</ul>");
					html.append("</li>");

				}
			}
			
			// Adds one nested list per server, headed by its serverURL. serverURL is read without
			// a has check, so a server lacking it aborts the right pane.
			if (setupDetails.has("servers")) {
				JSONArray servers = setupDetails.getJSONArray("servers");
				if (servers.length() > 0) {
					html.append("<li><span class=\"caret caret-down\" style=\"font-weight: 700;\">Capabilities</span>");

					// SERVERS ARRAY
					html.append("<ul class=\"nested active\">");
					for (int i = 0; i < servers.length(); i++) {
						JSONObject server = servers.getJSONObject(i);
						html.append("<li><span class=\"caret\" style=\"font-weight: 700;\">").append(server.getString("serverURL"))
								.append("</span>");

						// CAPABILITIES
						html.append("<ul class=\"nested\">");

						// Blank and absent proxy URLs both display as N/A.
						String proxyURL = "N/A";
						if (server.has("proxyURL")) {
							proxyURL = server.getString("proxyURL").trim();
							if (proxyURL.length() == 0)
								proxyURL = "N/A";
						}
						html.append("<li><span style=\"font-weight: 700;\">Proxy URL: ").append(proxyURL)
								.append("</span>");

						// CAPABILITIES DETAILS
						Iterator<String> keys = server.getJSONObject("capabilities").keys();
						// Each key of the server's capabilities object becomes one row with its
						// string value, and empty values show as N/A.
						while (keys.hasNext()) {
							String actionName = keys.next();
							String actionValue = server.getJSONObject("capabilities").getString(actionName);
							// might be empty => N/A
							if (actionValue.isEmpty())
								actionValue = "N/A";
							html.append("<li><span style=\"font-weight: 700;\">").append(actionName).append(
									": </span>").append(actionValue).append("</li>");
						}

						html.append("</ul>");
					}
					html.append("</ul>");
					html.append("</li>");
				}
			}

			html.append("</ul>");
			html.append("</li>");

			html.append("</ul>");

			// Assigned only after every section has rendered, so a failure anywhere on this side
			// leaves second at its empty default.
			response.second = html.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}

	/**
	 * Web counterpart of the mobile renderer, with the same pair layout and error behavior. Its
	 * left pane lists browser settings, and its right pane lists files, valid domains and ignored
	 * URLs instead of servers.
	 */
	private Pair<String, String> getBlueprintWebSetup() throws JSONException {
		Pair<String, String> response = new Pair<String, String>("", "");

		StringBuilder html = new StringBuilder();
		try {

			JSONObject setupDetails = abpSetup.getJSONObject("setup");
			html.append("<ul id=\"myUL\"  style=\"float: left; width:50%;\">");
			// SETUP
			html.append("<li><span class=\"caret caret-down\" style=\"font-weight: bold;\">Setup:</span>");

			// main setup
			html.append("<ul class=\"nested active\">");

			// Numeric settings are read with getInt and turned into text; absent ones show N/A.
			String maxBrowsers = "N/A";
			if (setupDetails.has("maxBrowsers"))
				maxBrowsers = String.valueOf(setupDetails.getInt("maxBrowsers"));

			String url = "N/A";
			if (setupDetails.has("url"))
				url = setupDetails.getString("url");

			String delay = "N/A";
			if (setupDetails.has("delay"))
				delay = String.valueOf(setupDetails.getInt("delay"));

			String browser = "N/A";
			if (setupDetails.has("browser"))
				browser = setupDetails.getString("browser");

			String prune = "N/A";
			if (setupDetails.has("prune"))
				prune = (setupDetails.getBoolean("prune")) ? "Yes" : "No";

			String selfHealing = "N/A";
			if (setupDetails.has("selfHealing"))
				selfHealing = (setupDetails.getBoolean("selfHealing")) ? "Yes" : "No";

			String visualHints = "N/A";
			if (setupDetails.has("visualHints"))
				visualHints = (setupDetails.getBoolean("visualHints")) ? "Yes" : "No";

			String scanType = "N/A";
			if (setupDetails.has("scanType"))
				scanType = setupDetails.getString("scanType");

			String dplType = "N/A";
			if (setupDetails.has("dplType"))
				dplType = setupDetails.getString("dplType");

			String setupJS = "N/A";
			if (setupDetails.has("setupJS")) {
				setupJS = setupDetails.getString("setupJS").trim();
				if (setupJS.length() > 0)
					setupJS = "<textarea  class=\"md-textarea form-control\" rows=\"3\" "
							+ "style=\" width: 300px;height: 300px;overflow: scroll;\">" + setupJS + "</textarea>";
				else
					setupJS = "N/A";
			}

			html.append("<li ><span style=\"font-weight: 700;\">Max Browsers: </span>").append(maxBrowsers)
					.append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Root URL: </span>").append(url).append("</li>");
			// The unit follows the value with no space, so a delay of 5 renders as "5seconds", and
			// an absent delay as "N/Aseconds".
			html.append("<li ><span style=\"font-weight: 700;\">Delay: </span>").append(delay).append("seconds</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Browser: </span>").append(browser).append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Pruning: </span>").append(prune).append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Sealf Healing: </span>").append(selfHealing)
					.append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Scan Type: </span>").append(scanType).append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">DPL Type: </span>").append(dplType).append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Visual Hints: </span>").append(visualHints)
					.append("</li>");
			html.append("<li ><span style=\"font-weight: 700;\">Setup JS: </span>").append(setupJS).append("</li>");

			html.append("</li>");
			html.append("</ul>");
			html.append("</ul>");

			response.first = html.toString();
			html.setLength(0);

			// RIGHT SIDE
			html.append("<ul id=\"myUL\" style=\"float: right; width:50%;\">");
			html.append("<li><span class=\"caret caret-down\" style=\"font-weight: bold;\">URLs:</span>");
			html.append("<ul class=\"nested active\">");

			if (setupDetails.has("files")) {
				JSONArray jsFiles = setupDetails.getJSONArray("files");
				if (jsFiles.length() > 0) {
					html.append("<li><span class=\"caret caret-down\" style=\"font-weight: 700;\">Files:</span>");
					html.append("<ul class=\"nested active\">");
					// FILES
					for (int i = 0; i < jsFiles.length(); i++)
						html.append("<li>").append(jsFiles.getString(i)).append("</li>");
					html.append("</ul>");
					html.append("</li>");
				}
			}

			if (setupDetails.has("validDomains")) {
				String validDomains = setupDetails.getString("validDomains");
				if (validDomains.length() > 0) {
					String domain[] = validDomains.split(",");
					html.append(
							"<li><span class=\"caret caret-down\" style=\"font-weight: 700;\">Valid Domains:</span>");
					html.append("<ul class=\"nested active\">");
					// VALIDDOMAIN
					for (int i = 0; i < domain.length; i++) {
						String curDomain = domain[i].trim();
						html.append("<li>").append(curDomain).append("</li>");
					}
					html.append("</ul>");
					html.append("</li>");

				}
			}

			// Uses the same comma splitting and trimming as valid domains, giving one row per
			// ignored URL.
			if (setupDetails.has("ignoreURLs")) {
				String ignoreURLs = setupDetails.getString("ignoreURLs");
				if (ignoreURLs.length() > 0) {
					String domain[] = ignoreURLs.split(",");
					html.append("<li><span class=\"caret caret-down\" style=\"font-weight: 700;\">Ignore URLs:</span>");
					html.append("<ul class=\"nested active\">");
					// IGNORE URLS
					for (int i = 0; i < domain.length; i++) {
						String curDomain = domain[i].trim();
						html.append("<li>").append(curDomain).append("</li>");
					}
					html.append("</ul>");
					html.append("</li>");

				}
			}

			html.append("</ul>");
			html.append("</li>");

			html.append("</ul>");

			response.second = html.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}

	/**
	 * Fills the template and returns it. It first collects counters from the JSON objects inside
	 * the details, then picks web or mobile by blueprintType and renders the setup panes. Next it
	 * loads the HTML fragments from local files or S3. Last it replaces each placeholder, either
	 * with a value or, for zero counts, by hiding the matching block. Duration parsing errors and
	 * JSON errors outside the setup renderers reach the caller.
	 */
	public String getHtml() throws Exception {

		// Keys of the details object; only keys whose values are JSON objects feed the counters.
		Iterator<String> keys = abpDetails.keys();

		String successValidators = "0";
		String failedValidators = "0";
		String successExtractors = "0";
		String failedExtractors = "0";
		String duration = "0";
		String totalValidators = "0";
		String uniqueActions = "0";

		int totalSuccessfulValidations = 0;
		int totalSuccessfulExtractions = 0;
		int totalFailedValidations = 0;
		String totalActions = "0";
		String slowRequests = "0";
		String failedRequests = "0";
		String blueprintType = "-";

		Pair<String, String> setup = new Pair<>("", "");

		String uniquePages = "0";
		int totalBrowsers = 0;

		int foundSmartTags = 0;
		int notFoundSmartTags = 0;

		// Plain values such as totalBrowsers, duration and the action, page and request counts are
		// overwritten for each visited object, so whichever object the iterator yields last
		// supplies them. Smart-tag counts keep adding up across all objects.
		while (keys.hasNext()) {

			String actionName = keys.next();

			Object jExecutionDetails = abpDetails.get(actionName);

			// An exact class check, so strings such as blueprintType, and any arrays among the
			// details, are skipped.
			if (jExecutionDetails.getClass().equals(JSONObject.class)) {

				JSONObject tmpJSONObject = (JSONObject) jExecutionDetails;

				// A details object without totalBrowsers counts as one browser, and one without
				// duration uses "00:01", which getFormatedDuration later shows as 1 min.
				if (tmpJSONObject.has("totalBrowsers"))
					totalBrowsers = tmpJSONObject.getInt("totalBrowsers");
				else
					totalBrowsers = 1;

				if (tmpJSONObject.has("duration"))
					duration = tmpJSONObject.getString("duration");
				else
					duration = "00:01";

				if (tmpJSONObject.has("actionsFound"))
					uniqueActions = String.valueOf(tmpJSONObject.getInt("actionsFound"));
				else
					uniqueActions = "0";

				if (tmpJSONObject.has("pagesFound"))
					uniquePages = String.valueOf(tmpJSONObject.getInt("pagesFound"));
				else
					uniquePages = "0";

				// Missing totals become "-". Further down, "-" hides the failed-requests block the
				// same way "0" does.
				if (tmpJSONObject.has("totalActions"))
					totalActions = String.valueOf(tmpJSONObject.getInt("totalActions"));
				else
					totalActions = "-";

				if (tmpJSONObject.has("slowRequests"))
					slowRequests = String.valueOf(tmpJSONObject.getInt("slowRequests"));
				else
					slowRequests = "-";

				if (tmpJSONObject.has("failedRequests"))
					failedRequests = String.valueOf(tmpJSONObject.getInt("failedRequests"));
				else
					failedRequests = "-";

				if (tmpJSONObject.has("successValidators")) {
					totalSuccessfulValidations += tmpJSONObject.getInt("successValidators");
					successValidators = String.valueOf(tmpJSONObject.getInt("successValidators"));
				} else {
					totalSuccessfulValidations = 0;
				}

				if (tmpJSONObject.has("failedValidators")) {
					totalFailedValidations += tmpJSONObject.getInt("failedValidators");
					failedValidators = String.valueOf(tmpJSONObject.getInt("failedValidators"));
				} else {
					totalFailedValidations = 0;
				}

				
				// Each smart tag with an empty urls array counts as not found, and every other one
				// as found; two tags with urls [] and ["x"] give one of each. A tag without a urls
				// array throws out of getHtml.
				if (tmpJSONObject.has("smartTags")) {// process smart tags summary
					JSONArray jsSmartTags = tmpJSONObject.getJSONArray("smartTags");
					int size = jsSmartTags.length();
					for (int idx = 0; idx < size; idx++) {
						JSONObject jsSmartTag = jsSmartTags.getJSONObject(idx);
						if (jsSmartTag.getJSONArray("urls").length() == 0)// so smarttag was not found
							notFoundSmartTags++;
						else// so smarttag was found
							foundSmartTags++;
					}

				}

				if (tmpJSONObject.has("successExtractors")) {
					totalSuccessfulExtractions += tmpJSONObject.getInt("successExtractors");
					successExtractors = String.valueOf(tmpJSONObject.getInt("successExtractors"));
				}

				if (tmpJSONObject.has("failedExtractors")) {
					totalFailedValidations += tmpJSONObject.getInt("failedExtractors");
					failedExtractors = String.valueOf(tmpJSONObject.getInt("failedExtractors"));
				}

			}
		}

		/// SETUP

		String blueprintSourceType = "Browsers";
		if (abpDetails.has("blueprintType")) {
			blueprintType = abpDetails.getString("blueprintType");
		} else {
			blueprintType = "Web";
		}

		// Only the first letter is raised, so "mobile" becomes "Mobile" and "web" becomes "Web".
		// "WEB" stays as it is, differs from "Web" and is handled as a device blueprint. An empty
		// string throws here.
		blueprintType = Character.toUpperCase(blueprintType.charAt(0)) + blueprintType.substring(1);
		if (!blueprintType.equals("Web"))
			blueprintSourceType = "Devices";

		// The same "Web" test also picks the browser tooltip and the icon further down.
		if (blueprintType.equals("Web"))
			setup = getBlueprintWebSetup();
		else
			setup = getBlueprintMobileSetup();

		// Each of these is set in both branches below: from the local directory when no S3 client
		// was given, and through the client otherwise.
		String extractorsFailed;
		String extractorsSuccess;
		String validatorsFailed;
		String requestsFailed;
		String requestsSlow;
		String smarttagsData;
		String smarttagsNoData;
		String validatorsSuccess;

		// local files
		if (s3 == null) {

			// SCAN VALIDATORS / EXTRACTORS
			String validationData = readValidationFile(path, "validation");
			// Both extractor sections and both validator sections come from one validation text
			// file, cut apart by section markers in readValidationsData.
			extractorsFailed = readValidationsData(validationData, "failedExtractorsInReport");
			extractorsSuccess = readValidationsData(validationData, "successesExtractorsInReport");

			// reading json-based validations
			String folderPath = path + "/ValidationsJson.json";
			File jsonFile = new File(folderPath);
			// A JSON validations file takes priority for failed validators. If its table comes
			// back empty, because no entry had scripts and detail or because reading failed, the
			// section from the text file is used instead.
			if (jsonFile.exists()) {
				validatorsFailed = readValidationFileJson(folderPath);
				if (validatorsFailed.isEmpty())
					validatorsFailed = readValidationsData(validationData, "failedValidatorsInReport");
			} else {
				validatorsFailed = readValidationsData(validationData, "failedValidatorsInReport");

			}

			String requestsData = readValidationFile(path, "requests");
			requestsFailed = readValidationsData(requestsData, "requestsFailure");
			requestsSlow = readValidationsData(requestsData, "requestsSlow");
			smarttagsData = readValidationFile(path, "smarttags");
			smarttagsNoData = readValidationFile(path, "smarttagsNo");
			validatorsSuccess = readValidationsData(validationData, "successesValidatorsInReport");

		} else {
			// SCAN VALIDATORS / EXTRACTORS
			String validationData = readValidationFile(s3, path, "validation");
			extractorsFailed = readValidationsData(validationData, "failedExtractorsInReport");
			extractorsSuccess = readValidationsData(validationData, "successesExtractorsInReport");

			// The bucket name plus a slash is removed from path to get the object key inside the
			// bucket; for example, bucket "b" and path "b/run1" test the key
			// "run1/ValidationsJson.json".
			if (s3.fileExists(bucketBase, path.replace(bucketBase + "/", "") + "/ValidationsJson.json")) {
				validatorsFailed = readValidationFileJson(s3, path);
				if (validatorsFailed.isEmpty())
					validatorsFailed = readValidationsData(validationData, "failedValidatorsInReport");
			} else {
				validatorsFailed = readValidationsData(validationData, "failedValidatorsInReport");
			}

			// Request failures and slow requests are two sections of one requests file, while the
			// two smart-tag fragments are whole files used as they are.
			String requestsData = readValidationFile(s3, path, "requests");
			requestsFailed = readValidationsData(requestsData, "requestsFailure");
			requestsSlow = readValidationsData(requestsData, "requestsSlow");
			smarttagsData = readValidationFile(s3, path, "smarttags");
			smarttagsNoData = readValidationFile(s3, path, "smarttagsNo");

			validatorsSuccess = readValidationsData(validationData, "successesValidatorsInReport");
		}

		// Always empty, which removes the coverage placeholder from the page.
		String coverage = "";

		if (blueprintType.equals("Web"))
			setParam("BROWSERTITLE", "title='Concurrent browsers consumed.'");
		else
			setParam("BROWSERTITLE", "title='Concurrent devices consumed.'");

		// setParam replaces every occurrence literally. A placeholder whose text occurs inside
		// another placeholder, or inside a value inserted earlier, is also replaced, so the order
		// of these calls matters whenever the template or the names change.
		setParam("LEFT_SETUP", setup.first);
		setParam("RIGHT_SETUP", setup.second);
		setParam("BLUEPRINTSOURCETYPE", blueprintSourceType);

		setParam("BPTEST_COVERAGE", coverage);

		// The customer name fills the project title, and the creation text fills the dashboard
		// info.
		setParam("PROJECTNAME", customer);
		setParam("DASHBOARDINFO", dateOfCreation);

		
		setParam("SLOWREQUESTS", slowRequests);
		setParam("FAILEDREQUESTS", failedRequests);

		setParam("UNIQUEPAGES", uniquePages);
		setParam("UNIQUEACTIONS", uniqueActions);
		setParam("TOTALACTIONS", totalActions);

		// Fixed relative link to the scripts archive.
		setParam("SCRIPT_PATH", "./scripts.zip");
		// The type label gets a Material icon in front: language for web and phone_android for
		// devices. "Mobile", for example, becomes an icon element followed by "Mobile".
		if (blueprintType.equals("Web")) {
			blueprintType = "<i class=\"material-icons\" title=\"" + blueprintType + "\">language</i>" + blueprintType;
			setParam("TOTALBROWSERS", String.valueOf(totalBrowsers));
		} else {
			blueprintType = "<i class=\"material-icons\" title=\"" + blueprintType + "\">phone_android</i>"
					+ blueprintType;
			setParam("TOTALBROWSERS", String.valueOf(totalBrowsers));
		}

		setParam("BLUEPRINTTYPE", blueprintType);
		// A duration of "00:00" formats to an empty string and is shown as 1 min instead.
		duration = getFormatedDuration(duration);
		if (duration.isEmpty())
			duration = "1 min";
		setParam("BLUEPRINTDURATION", duration);

		setParam("VALIDATORSFAILURES", validatorsFailed);
		setParam("EXTRACTORSFAILURES", extractorsFailed);

		setParam("VALIDATORSSUCCESS", validatorsSuccess);
		setParam("EXTRACTORSSUCCESS", extractorsSuccess);

		setParam("RESPONSIVEWARNING", requestsSlow);
		setParam("RESPONSIVEFAILURES", requestsFailed);
		setParam("SMARTTAGSDATA", smarttagsData);
		setParam("SMARTTAGSNOTFOUNDDATA", smarttagsNoData);
		setParam("NOTFOUNDSMARTTAGS", String.valueOf(notFoundSmartTags));
		setParam("FOUNDSMARTTAGS", String.valueOf(foundSmartTags));

		setParam("BRANCHNAME", environment);

		String totalFailedValidationsString = String.valueOf(totalFailedValidations);
		String totalSuccessValidationsString = String.valueOf(totalSuccessfulValidations);
		String totalSuccessExtractionsString = String.valueOf(totalSuccessfulExtractions);

		// Blocks for zero counts are hidden by turning their marker into the word hidden, here
		// when failed requests are "-" or "0". The marker is replaced before the value.
		if (failedRequests.equals("-") || failedRequests.equals("0"))
			branchTemplate = branchTemplate.replace("NOREQUFAIL", "hidden").replace("FAILEDREQUESTS", failedRequests);
		else
			branchTemplate = branchTemplate.replace("FAILEDREQUESTS", failedRequests);

		// The total is the sum of both smart-tag counters; for example, 3 found and 2 not found
		// give 5.
		branchTemplate = branchTemplate.replace("TOTALSMARTTAGS", String.valueOf(notFoundSmartTags + foundSmartTags));

		if (slowRequests.equals("0"))
			branchTemplate = branchTemplate.replace("NOREQUESLOW", "hidden").replace("SLOWREQUESTS", slowRequests);
		else
			branchTemplate = branchTemplate.replace("SLOWREQUESTS", slowRequests);

		// failed validations!
		if (totalFailedValidations == 0)
			branchTemplate = branchTemplate.replace("NOFAILEDVALIDATION", "hidden")
					.replace("FAILEDVALIDATIONS", totalFailedValidationsString)
					.replace("FAILEDVALIDATIONS", totalFailedValidationsString);
		else
			branchTemplate = branchTemplate.replace("FAILEDVALIDATIONS", totalFailedValidationsString);

		// These validator and extractor strings stay "0" when no details object carried the key,
		// which hides their blocks.
		if (failedValidators.equals("-") || failedValidators.equals("0"))
			branchTemplate = branchTemplate.replace("NOFAILEDVALIDATOR", "hidden").replace("FAILEDVALIDATORS",
					failedValidators);
		else
			branchTemplate = branchTemplate.replace("FAILEDVALIDATORS", failedValidators);

		if (failedExtractors.equals("-") || failedExtractors.equals("0"))
			branchTemplate = branchTemplate.replace("NOFAILEDEXTRACTOR", "hidden").replace("FAILEDEXTRACTORS",
					failedExtractors);
		else
			branchTemplate = branchTemplate.replace("FAILEDEXTRACTORS", failedExtractors);

		// successfull
		if (totalSuccessfulValidations == 0)
			branchTemplate = branchTemplate.replace("NOSUCCESSVALIDATION", "hidden")
					.replace("SUCCESSVALIDATIONS", totalSuccessValidationsString);
		else
			branchTemplate = branchTemplate.replace("SUCCESSVALIDATIONS", totalSuccessValidationsString);

		if (totalSuccessfulExtractions == 0)
			branchTemplate = branchTemplate.replace("NOSUCCESSEXTRACTORS", "hidden").replace("SUCCESSEXTRACTIONS",
					totalSuccessExtractionsString);
		else
			branchTemplate = branchTemplate.replace("SUCCESSEXTRACTIONS", totalSuccessExtractionsString);

		if (successValidators.equals("-") || successValidators.equals("0"))
			branchTemplate = branchTemplate.replace("NOSUCCESSVALIDATORS", "hidden").replace("SUCCESSVALIDATORS",
					successValidators);
		else
			branchTemplate = branchTemplate.replace("SUCCESSVALIDATORS", successValidators);

		if (successExtractors.equals("-") || successExtractors.equals("0"))
			branchTemplate = branchTemplate.replace("NOSUCCESSEXTRACTORS", "hidden").replace("SUCCESSEXTRACTORS",
					successExtractors);
		else
			branchTemplate = branchTemplate.replace("SUCCESSEXTRACTORS", successExtractors);

		totalFailedValidations = 0;
		totalSuccessfulValidations = 0;

		// Returns the filled template, which is also the field's new content.
		return branchTemplate;

	}

	/**
	 * Literal substitution of every occurrence on the shared template. A null value makes
	 * String.replace throw, so callers must pass non-null strings.
	 */
	private void setParam(String key, String value) {
		branchTemplate = branchTemplate.replace(key, value);
	}

	/**
	 * Collects the lines between an opening and a closing marker line for one section. A line
	 * containing the action starts capturing, and a line containing a slash plus the action stops
	 * it; marker lines are never kept. For the lines "<!--x-->", "<tr>A</tr>", "<tr>B</tr>" and
	 * "<!--/x-->" with action x, the result is "<tr>A</tr><tr>B</tr>", joined without line breaks
	 * and trimmed. A content line that merely contains the action text is treated as a marker.
	 */
	private String readValidationsData(String data, String action) {
		StringBuilder sb = new StringBuilder();
		try {
			@SuppressWarnings("resource")
			Scanner scanner = new Scanner(data);
			// Stays false until the first marker, so text before any section is dropped, and an
			// unclosed section runs to the end of the data.
			boolean running = false;
			while (scanner.hasNextLine()) {
				String str = scanner.nextLine();
				if (str.contains(action)) {
					running = true;
					if (str.contains("/" + action))
						running = false;
				} else {
					if (running)
						sb.append(str);
				}
			}
			scanner.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return sb.toString().trim();
	}

	/**
	 * Reads one fragment file through the S3 client and decodes it as UTF-8. validationsData is
	 * assigned only after the whole stream has been read, so the result is either the complete
	 * text or an empty string. Failures are printed, and the return inside finally also discards
	 * any error the catch does not handle.
	 */
	@SuppressWarnings("finally")
	private String readValidationFile(S3Client s3, String path, String type) throws IOException {
		String validationsData = "";
		InputStream is = null;
		String fileName = "ValidationsTxt.html";
		try {
			// The type picks the file name: requests, smarttags and smarttagsNo each have their
			// own file, and any other value, including validation, reads ValidationsTxt.html.
			if (type.equals("requests"))
				fileName = "RequestsTxt.html";
			else if (type.equals("smarttags"))
				fileName = "SmarttagsTxt.html";
			else if (type.equals("smarttagsNo"))
				fileName = "SmarttagsTxtnotFound.html";

			System.out.println("Reading S3 blueprint data: " + path + "/" + fileName);
			is = s3.getData(path, fileName);
			// Bytes are gathered in 1024-byte chunks and decoded once at the end, so a multi-byte
			// character split across two chunks still decodes correctly.
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1)
				result.write(buffer, 0, length);
			validationsData = result.toString("UTF-8");

		} catch (Exception e) {
			System.out.println("\nCould not read the file " + path + "/" + fileName);
			System.out.println(e.getMessage());
		} finally {
			if (is != null)
				is.close();
			// returns whatever was read, also when an error was raised
			return validationsData;
		}
	}

	/**
	 * Local-disk twin of the S3 reader; it opens the path, a slash and the file name directly and
	 * has the same empty-on-failure result.
	 */
	@SuppressWarnings("finally")
	private String readValidationFile(String path, String type) throws Exception {
		String validationsData = "";
		InputStream is = null;
		String fileName = "ValidationsTxt.html";
		try {

			if (type.equals("requests"))
				fileName = "RequestsTxt.html";
			else if (type.equals("smarttags"))
				fileName = "SmarttagsTxt.html";
			else if (type.equals("smarttagsNo"))
				fileName = "SmarttagsTxtnotFound.html";

			System.out.println("Reading blueprint data: " + path + "/" + fileName);
			is = new FileInputStream(path + "/" + fileName);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1)
				result.write(buffer, 0, length);
			validationsData = result.toString("UTF-8");

		} catch (Exception e) {
			System.out.println("\nCould not read the file " + path + "/" + fileName);
			System.out.println(e.getMessage());
		} finally {
			if (is != null)
				is.close();
			// returns whatever was read, also when an error was raised
			return validationsData;
		}
	}

	/**
	 * Turns the local ValidationsJson.json into table rows for failed validators. Every array
	 * entry needs a name, and entries that also have scripts and detail become one numbered row
	 * whose link toggles a hidden block listing each script. Any error, such as an entry without a
	 * name, makes the whole result empty, and getHtml then uses the text-file section instead.
	 */
	@SuppressWarnings("finally")
	private String readValidationFileJson(String path) {
		String validationsData = "";
		InputStream is = null;
		String fileName = "ValidationsJson.json";

		JSONArray jsData = null;

		try {

			System.out.println("Reading S3 blueprint data: " + path + "/ValidationsJson.json");

			// The full file path is passed, and the returned array is walked as the list of
			// validation entries.
			jsData = Utils.getConfigJsonArray(path);

			StringBuilder sb = new StringBuilder();
			int counter = 0;
			int size = jsData.length();
			for (int i = 0; i < size; i++) {

				String name = jsData.getJSONObject(i).getString("name");

				// Entries lacking either key are skipped without using up a row number, so the
				// numbering stays consecutive.
				if (jsData.getJSONObject(i).has("scripts") && jsData.getJSONObject(i).has("detail")) {
					counter++;
					sb.append("<tr class=\"mainRow\">");
					sb.append("<td class=\"center ths count\">").append(counter).append("</td>");
					sb.append("<td style=\"vertical-align: initial;padding: 5px 0px 0px 10px;\">").append(name)
							.append("</td>");

					sb.append("<td class=\"td-link\" style=\"word-wrap: break-word;\">");

					// The toggle id is the name's hash code followed by the entry index, both
					// written as decimal text. A name hashing to 1234 at index 2 gives the id
					// 12342 in the div and the same digits as the showHideAnchor argument, and the
					// index keeps entries with equal names apart.
					int hashCode = name.hashCode();
					sb.append("<a style=\"cursor: pointer;\" onclick=\"javascript:showHideAnchor(event,this,")
							.append(hashCode).append(i)
							.append(");\">").append(jsData.getJSONObject(i).getString("detail"))
							.append("</a>");

					// With no scripts, the link still appears but no hidden block is written for
					// it.
					int countScript = jsData.getJSONObject(i).getJSONArray("scripts").length();
					if (countScript > 0) {
						sb.append("<div id=\"").append(hashCode).append(i)
								.append("\" style=\"display: none;max-height: 450px;overflow: auto;\">");
						for (int idxScript = 0; idxScript < countScript; idxScript++) {
							sb.append(
									"<div style=\"border: 2px groove rgba(28,110,164,0.23);padding-left: 11px;overflow-y: inherit;height: 219px;\">");
							sb.append(
									"<i class=\"fa fa-copy ui-sortable-handle\" onclick=\"javascript:copyToClipBoard(this)\" style=\"float: right; margin: 10px 10px 0px 0px; display: none;\"></i>");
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
			validationsData = "";
			System.out.println("\nCould not read the file " + path + "/" + fileName);

		} finally {
			// returns whatever was built, also when an error was raised
			return validationsData;
		}
	}

	/**
	 * S3 version of the JSON reader. It reads the whole object as UTF-8, parses it and builds the
	 * same table rows, returning an empty string on any error.
	 */
	@SuppressWarnings("finally")
	private String readValidationFileJson(S3Client s3, String path) throws IOException {
		String validationsData = "";
		InputStream is = null;
		String fileName = "ValidationsJson.json";

		JSONArray jsData = null;

		try {

			System.out.println("Reading S3 blueprint data: " + path + "/ValidationsJson.json");
			is = s3.getData(path, "ValidationsJson.json");
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1)
				result.write(buffer, 0, length);
			validationsData = result.toString("UTF-8");

			// The text must be a top-level JSON array; any other content throws here and yields an
			// empty result.
			jsData = new JSONArray(validationsData);

			StringBuilder sb = new StringBuilder();
			int counter = 0;
			int size = jsData.length();
			for (int i = 0; i < size; i++) {

				String name = jsData.getJSONObject(i).getString("name");

				if (jsData.getJSONObject(i).has("scripts") && jsData.getJSONObject(i).has("detail")) {
					counter++;
					sb.append("<tr class=\"mainRow\">");
					sb.append("<td class=\"center ths count\">").append(counter).append("</td>");
					sb.append("<td style=\"vertical-align: initial;padding: 5px 0px 0px 10px;\">").append(name)
							.append("</td>");

					sb.append("<td class=\"td-link\" style=\"word-wrap: break-word;\">");

					// Here the toggle id is the name's hash code alone, so two entries with the
					// same name share one id.
					int hashCode = name.hashCode();
					sb.append("<a style=\"cursor: pointer;\" onclick=\"javascript:showHideAnchor(event,this,")
							.append(hashCode).append(");\">").append(jsData.getJSONObject(i).getString("detail"))
							.append("</a>");

					int countScript = jsData.getJSONObject(i).getJSONArray("scripts").length();
					if (countScript > 0) {
						sb.append("<div id=\"").append(hashCode)
								.append("\" style=\"display: none;max-height: 450px;overflow: auto;\">");
						for (int idxScript = 0; idxScript < countScript; idxScript++) {
							sb.append(
									"<div style=\"border: 2px groove rgba(28,110,164,0.23);padding-left: 11px;overflow-y: inherit;height: 219px;\">");
							sb.append(
									"<i class=\"fa fa-copy ui-sortable-handle\" onclick=\"javascript:copyToClipBoard(this)\" style=\"float: right; margin: 10px 10px 0px 0px; display: none;\"></i>");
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
			validationsData = "";
			System.out.println("\nCould not read the file " + path + "/" + fileName);

		} finally {
			if (is != null)
				is.close();
			// returns whatever was built, also when an error was raised
			return validationsData;
		}
	}

	/**
	 * Turns a colon-separated duration into words, reading the parts as hours, minutes and seconds
	 * and leaving out zero parts. "01:05:30" gives "1 hr 5 min 30 sec", "00:01" gives "1 min "
	 * with a trailing space, and "00:00" gives an empty string. Text without a colon, such as
	 * "90", is returned unchanged. A non-numeric part throws NumberFormatException to the caller.
	 */
	private String getFormatedDuration(String totalDuration) {

		if (totalDuration.contains(":")) {

			String parts[] = totalDuration.split(":");

			// The first part is always hours, so "05:30" reads as 5 hr 30 min, not as minutes and
			// seconds.
			int hours = Integer.valueOf(parts[0]);
			int minutes = 0;
			if (parts.length > 1)
				minutes = Integer.valueOf(parts[1]);
			int seconds = 0;
			if (parts.length > 2)
				seconds = Integer.valueOf(parts[2]);
			StringBuilder sbFormated = new StringBuilder();
			if (hours > 0)
				sbFormated.append(hours).append(" hr ");
			if (minutes > 0)
				sbFormated.append(minutes).append(" min ");
			if (seconds > 0)
				sbFormated.append(seconds).append(" sec");

			// Each part carries its own trailing space except seconds, so the result may end with
			// a space, while an all-zero duration yields an empty string.
			return sbFormated.toString();

		} else
			return totalDuration;

	}

}
