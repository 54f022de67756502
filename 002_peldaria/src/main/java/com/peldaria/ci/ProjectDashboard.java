/*
 * Runs as an Ant task that keeps report files for one product and environment in an S3 bucket up
 * to date. execute rejects attributes that are null or still an unexpanded ${...} placeholder, and
 * turns slashes in buildVersion into dashes. It then builds an S3Client from a credentials file or
 * the system properties and calls prepareEnvironmentResultsFile, which writes results.json. The
 * class also holds HTML builders. createDashboardHTML reads page templates from the classpath and
 * adds one tab per environment folder, each filled by addBuildVersion. It then uploads
 * Dashboard.html. updateEnvironment turns history.json entries into table rows.
 */
package com.peldaria.ci;

import com.peldaria.ivy.S3Client;
import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectDashboard extends Task {

	/**
	 * These fields are all set through Ant attributes and are read by the S3 path builders below;
	 * execute validates all of them except credentials and projectFolder.
	 */
	private String credentials, bucketBase, projectFolder, customer, executionType, product, environment, buildVersion;
	/**
	 * Overwritten by execute with the absolute project base directory plus a slash.
	 */
	private String baseDir = "";

	public ProjectDashboard() {
	}

	public void setBuildVersion(String theBuildVersion) {

		buildVersion = theBuildVersion;
	}

	public void setEnvironment(String theEnvironment) {

		environment = theEnvironment;
	}

	public void setProduct(String theproduct) {

		product = theproduct;
	}

	public void setExecutionType(String executionName) {

		executionType = executionName;
	}

	public void setCustomer(String thencustomer) {

		customer = thencustomer;
	}

	public void setProjectFolder(String projectFolder) {
		this.projectFolder = projectFolder;
	}

	public void setCredentials(String prop) {
		credentials = prop;
	}

	public void setBucketBase(String theBucket) {
		bucketBase = theBucket;
	}

	/**
	 * Collects the folder names under products/ into a set, which removes duplicates; names are
	 * kept exactly as listFolders returns them.
	 */
	private HashSet<String> findProducts(S3Client s3) {

		HashSet<String> branches = new HashSet<>();
		for (String branch : s3.listFolders(bucketBase, "products/")) {

			branches.add(branch);

		}
		return branches;
	}

	private HashSet<String> findEnvironments(S3Client s3) throws Exception {

		return findEnvironmentBy(product, s3);
	}

	/**
	 * Environments are the folders under products/<product>/, reduced by nameOnly to their last
	 * segment.
	 */
	private HashSet<String> findEnvironmentBy(String product, S3Client s3) throws Exception {

		HashSet<String> environments = new HashSet<>();
		for (String environment : s3.listFolders(bucketBase, "products/" + product + "/")) {
			environments.add(nameOnly(environment));
		}
		return environments;
	}

	private ArrayList<String> findBuildVesions(String branch) throws Exception {

		if (bucketBase == null) {

			throw new BuildException("Bucket base has not been set properly.");
		}

		String baseDir = "";
		// Same credential lookup as in execute: a properties file relative to the project base
		// directory, else the system properties.
		baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String finalCredentials = baseDir + credentials;
		Properties creds;
		if (finalCredentials != null && new File(finalCredentials).exists()) {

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

		return findBuildVersion(branch, s3);
	}

	private ArrayList<String> findBuildVersion(String branch, S3Client s3) {

		ArrayList<String> versions = new ArrayList<>();
		for (String buildVersion : s3.listIvyFoldersByTime(bucketBase,
				"projects/" + executionType + "/" + branch + "/")) {

			versions.add(nameOnly(buildVersion));
		}
		return versions;
	}

	/**
	 * Expects a path ending in a separator, for example "products/p/dev/" becomes "dev"; an empty
	 * string makes substring throw.
	 */
	private String nameOnly(String nameOnly) {
		nameOnly = nameOnly.substring(0, nameOnly.length() - 1);
		nameOnly = nameOnly.substring(nameOnly.lastIndexOf("/") + 1);
		return nameOnly;
	}

	/**
	 * Reads environment.json from the product folder and emits one table row per entry in its
	 * results array, then fills the branch template placeholders.
	 */
	private String addBuildVersion(String branchTemplate, String active, String branch, S3Client s3) throws Exception {

		StringBuilder sb = new StringBuilder();

		JSONObject jsEnvironment = Util.getReportConfiguration(s3, bucketBase, "products/" + product + "/",
				"environment.json");

		JSONArray results = jsEnvironment.getJSONArray("results");
		int size = results.length();
		for (int i = 0; i < size; i++) {

			// The row's folder comes from the task fields (product, environment, executionType,
			// buildVersion), not from branch or the result entry; a row is emitted only if that
			// object exists.
			String awsPath = "products/" + product + "/" + environment + "/" + executionType + "/" + buildVersion;
			String html = awsPath + "/report.html";
			if (s3.fileExists(bucketBase, awsPath)) {

				sb.append("<tr onclick=\"document.location = '").append(html).append("';\">");
				sb.append("<td class='center'>").append(product).append("</td>").append("\n");
				sb.append("<td class='center'>").append(branch).append("</td>");
				int success = results.getJSONObject(i).getInt("success");
				int failures = results.getJSONObject(i).getInt("failures");
				sb.append("<td class='center'>").append(success).append("</td>").append("\n");
				sb.append("<td class='center'>").append(failures).append("</td>").append("\n");
				// total is a double, so the division is floating point before truncation: 2
				// successes and 1 failure give 200/3.0 = 66.67, stored as 66.
				double total = success + failures;
				int successRate;
				if (total == 0) {

					successRate = 0;

				} else {

					successRate = (int) ((success * 100) / total);
				}

				// Bands are red below 33, yellow from 33 to 65 and green from 66 up; a total of
				// zero yields 0% and therefore red.
				String color = "";
				if (successRate < 33) {

					color = "info-red";
				}

				if (successRate >= 33 && successRate < 66) {

					color = "info-yellow";
				}

				if (successRate >= 66) {

					color = "info-green";
				}

				sb.append("<td class='center ").append(color).append("'>").append(successRate).append("%")
						.append("</td>").append("\n");
				// Entries without initialTime leave the cell empty; likewise duration stays 0
				// without totalDuration.
				String time = new String();
				if (results.getJSONObject(i).has("initialTime")) {

					time = Util.parseDate(results.getJSONObject(i).getString("initialTime"));
				}

				sb.append("<td class='center'>").append(time).append("</td>").append("\n");
				int duration = 0;
				if (results.getJSONObject(i).has("totalDuration")) {

					duration = results.getJSONObject(i).getInt("totalDuration");
				}
				sb.append("<td class='center'>").append(duration).append("</td>").append("\n");

				// The Show link appears only when report.html exists; otherwise an empty cell
				// keeps the column count.
				if (s3.fileExists(bucketBase, html)) {

					sb.append("<td class='center'>").append("<a class='link' href='").append(html).append("'>Show")
							.append("</a>").append("</td>").append("\n");

				} else {

					sb.append("<td class='center'>").append("</td>").append("\n");
				}

				sb.append("</tr>").append("\n");
			}

		}

		// Only a non-empty active marks this table as the visible one; PROJECTNAME is filled with
		// a fixed literal rather than a field.
		branchTemplate = branchTemplate.replace("SET_VISIBLE", active.isEmpty() ? "" : "in active show");
		branchTemplate = branchTemplate.replace("PROJECTNAME", "UNDEFINED_PARAMETER");
		branchTemplate = branchTemplate.replace("BRANCH_NAME", branch);
		branchTemplate = branchTemplate.replace("TABLE_SCENARIOS", sb.toString());
		return branchTemplate;
	}

	/**
	 * Builds history rows from history.json under the product/environment/executionType prefix and
	 * fills the template with environment as the tab name.
	 */
	private String updateEnvironment(String htmlTemplate, String active, S3Client s3) throws Exception {

		StringBuilder sb = new StringBuilder();

		JSONObject jsEnvironment = Util.getReportConfiguration(s3, bucketBase,
				"products/" + product + "/" + environment + "/" + executionType + "/", "history.json");

		// A history file without a results key yields a table with no rows.
		if (jsEnvironment.has("results")) {
			JSONArray results = jsEnvironment.getJSONArray("results");
			int size = results.length();
			for (int i = 0; i < size; i++) {
				JSONObject result = results.getJSONObject(i);
				String configuredBuildVersion = result.getString("buildVersion");
				String aiqVersion = result.getString("aiqVersion");
				String html = "products/" + product + "/" + environment + "/" + executionType + "/"
						+ configuredBuildVersion + "/report.html";

				String clickableExecutionReport = "";
				// The onclick target is relative (<buildVersion>/report.html) and is only added
				// when the report object exists in the bucket.
				if (s3.fileExists(bucketBase, html)) {

					clickableExecutionReport = " onclick=\"document.location ='" + configuredBuildVersion
							+ "/report.html';\" title=\"Click to Show Execution Report\"";
				}
				sb.append("<tr ").append(clickableExecutionReport).append(">");
				sb.append("<td class='center'>").append(configuredBuildVersion).append("</td>");
				sb.append("<td class='center'>").append(product).append("</td>");
				sb.append("<td class='center'>").append(environment).append("</td>");
				sb.append("<td class='center'>").append(Util.capitalizeText(result.getString("scenarioType")))
						.append("</td>");
				sb.append("<td class='center'>").append(result.getString("scenarioName")).append("</td>");
				String time = new String();
				if (results.getJSONObject(i).has("initialTime")) {

					time = Util.parseDate(result.getString("initialTime"));
				}
				sb.append("<td class='center'>").append(time).append("</td>").append("\n");
				int success = result.getInt("success");
				int failures = result.getInt("failures");
				sb.append("<td class='center'>").append(success).append("</td>");
				sb.append("<td class='center'>").append(failures).append("</td>");
				double total = success + failures;
				int successRate;
				if (total == 0) {

					successRate = 0;

				} else {

					successRate = (int) ((success * 100) / total);
				}

				String color = "";
				if (successRate < 33) {

					color = "info-red";
				}

				if (successRate >= 33 && successRate < 66) {

					color = "info-yellow";
				}

				if (successRate >= 66) {

					color = "info-green";
				}

				sb.append("<td class='center ").append(color).append("'>").append(successRate).append("%")
						.append("</td>").append("\n");

				// adminDuration, when present, replaces totalDuration; both are read as strings.
				String duration = "";
				if (result.has("totalDuration")) {

					duration = result.getString("totalDuration");
				}

				if (result.has("adminDuration")) {

					duration = result.getString("adminDuration");
					System.out
							.println("adminDuration: " + duration + "/" + result.getString("adminDuration"));
				}
				sb.append("<td class='center' onclick='showTable('" + configuredBuildVersion + "/report.html');'>")
						.append(duration).append("</td>").append("\n");

				sb.append("<td class='center'>").append(duration).append("</td>").append("\n");
				sb.append("<td class='center'>").append(aiqVersion).append("</td>").append("\n");
				sb.append("</tr>");

			}
		}
		// Same visibility and placeholder replacement as addBuildVersion, except BRANCH_NAME
		// becomes the environment.
		htmlTemplate = htmlTemplate.replace("SET_VISIBLE", active.isEmpty() ? "" : "in active show");
		htmlTemplate = htmlTemplate.replace("BRANCH_NAME", environment);
		htmlTemplate = htmlTemplate.replace("TABLE_SCENARIOS", sb.toString());
		return htmlTemplate;
	}

	/**
	 * Lists the subfolders under the task's product/environment/executionType prefix, which is
	 * built from the fields.
	 */
	private HashSet<String> getFoldersFrom(S3Client s3, String path) {

		return s3.listFolders(bucketBase,
				"products/" + product + "/" + environment + "/" + executionType + "/");

	}

	private void prepareEnvironmentResultsFile(S3Client s3) throws Exception {

		// Util.synchResultsFile builds the combined results for products/<product>/<environment>;
		// toString(2) pretty-prints it with two-space indentation.
		JSONObject jsResultFile = Util.synchResultsFile(s3, bucketBase, "products/" + product + "/" + environment);

		System.out.println("Updating: " + environment);
		// Here the bucket and object path are joined into one string and passed first, with the
		// file name separate.
		Util.addReportFile(s3, bucketBase + "/" + "products" + "/" + product + "/" + environment, "results.json",
				jsResultFile.toString(2));
	}

	/**
	 * Assembles and uploads the product dashboard page by nesting filled templates: tab links go
	 * into TabsTemplate, which together with the tables goes into the tabs container, then the
	 * table container, then the outer frame.
	 */
	private void createDashboardHTML(S3Client s3) throws Exception {

		StringBuilder sbTabs = new StringBuilder();
		String branchTemplate = StreamUtils.readStream(
				getClass().getResourceAsStream("/com/peldaria/resources/HistoryTableTemplate.html"));
		StringBuilder tables = new StringBuilder();
		// The first tab written gets the active class and aria-selected true; clearing active
		// after each tab leaves all later tabs unselected.
		String active = "active";

		HashSet<String> environments = findEnvironments(s3);

		// Should show MASTER
		if (environments.contains("master")) {

			sbTabs.append("<a class=\"nav-item nav-link " + active + "\" id=\"").append("master")
					.append("Tab\" data-toggle=\"tab\" href=\"#").append("master")
					.append("\" role=\"tab\" aria-controls=\"").append("master")
					.append("\" aria-selected=\"" + !active.isEmpty() + "\">").append("master").append("</a>");

			tables.append(addBuildVersion(branchTemplate, active, "master", s3));
			active = "";
			// master and dev are removed once handled so the sorted loop below does not add them a
			// second time.
			environments.remove("master");
		}

		// Should show Dev
		if (environments.contains("dev")) {

			sbTabs.append("<a class=\"nav-item nav-link " + active + "\" id=\"").append("dev")
					.append("Tab\" data-toggle=\"tab\" href=\"#").append("dev")
					.append("\" role=\"tab\" aria-controls=\"").append("dev")
					.append("\" aria-selected=\"" + !active.isEmpty() + "\">").append("dev").append("</a>");

			tables.append(addBuildVersion(branchTemplate, active, "dev", s3));
			active = "";
			environments.remove("dev");
		}

		ArrayList<String> branchesList = new ArrayList<>();
		branchesList.addAll(environments);
		// Remaining environments are sorted alphabetically, so tab order is master, dev, then the
		// rest A to Z.
		Collections.sort(branchesList);

		for (String branch : branchesList) {

			sbTabs.append("<a class=\"nav-item nav-link ").append(active).append("\" id=\"").append(branch)
					.append("Tab\" data-toggle=\"tab\" href=\"#").append(branch)
					.append("\" role=\"tab\" aria-controls=\"").append(branch).append("\" aria-selected=\"")
					.append(!active.isEmpty()).append("\">").append(branch).append("</a>");
			String tableContent = addBuildVersion(branchTemplate, active, branch, s3);
			active = "";
			tables.append(tableContent);
		}

		String tabsTemplate = StreamUtils
				.readStream(getClass().getResourceAsStream("/com/peldaria/resources/TabsTemplate.html"));
		// TAB_LIST receives all tab anchors; CONTENT later receives the concatenated tables in the
		// same order.
		tabsTemplate = tabsTemplate.replace("TAB_LIST", sbTabs);

		String dashboardFrameTableContainerTabs = StreamUtils.readStream(getClass()
				.getResourceAsStream("/com/peldaria/resources/DashboarFrameHistoryTableContainerTabs.html"));

		String dashboardFrameTableContainer = StreamUtils.readStream(
				getClass().getResourceAsStream("/com/peldaria/resources/DashboardFrameTableContainer.html"));

		String dashboarFrame = StreamUtils
				.readStream(getClass().getResourceAsStream("/com/peldaria/resources/DashboardFrame.html"));

		dashboardFrameTableContainerTabs = dashboardFrameTableContainerTabs.replace("TABS", tabsTemplate);
		dashboardFrameTableContainerTabs = dashboardFrameTableContainerTabs.replace("CONTENT", tables);

		dashboardFrameTableContainer = dashboardFrameTableContainer.replace("PROJECT_NAME", "");
		dashboardFrameTableContainer = dashboardFrameTableContainer.replace("BRANCH_NAME", "");
		// Stamps the page with the time of generation in the JVM's default time zone.
		dashboardFrameTableContainer = dashboardFrameTableContainer.replace("DATE_DEF",
				new DateTime().toString("YYYY/MM/dd HH:mm zzz"));
		dashboardFrameTableContainer = dashboardFrameTableContainer.replace("REPORT_TITLE",
				Util.getNavBackButton("../history.html", customer + " - " + environment + " Report"));
		dashboardFrameTableContainer = dashboardFrameTableContainer.replace("TARGET_MAIN", "../Dashboard.html");
		dashboardFrameTableContainer = dashboardFrameTableContainer.replace("TABLE_CONTENT",
				dashboardFrameTableContainerTabs);
		dashboarFrame = dashboarFrame.replace("CONTENTTEMPLATE", dashboardFrameTableContainer);
		dashboarFrame = dashboarFrame.replace("PROJECTNAME", customer);

		// The page is written to a temporary file, using the platform default charset for
		// getBytes, uploaded as Dashboard.html into the product folder, then deleted.
		File temp = File.createTempFile("temp", ".html");

		FileOutputStream fos = new FileOutputStream(temp);
		fos.write(dashboarFrame.toString().getBytes());
		fos.close();

		s3.addFile(bucketBase + "/" + "products" + "/" + product, temp, "Dashboard.html");
		temp.delete();
		temp.deleteOnExit();
	}

	@Override
	public void execute() throws BuildException {

		// baseDir is stored in the field before validation so the credential path below can use
		// it.
		baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String finalCredentials = baseDir + credentials;

		if (bucketBase == null) {

			throw new BuildException("bucketBase has not been set properly.");
		}

		if (product == null) {

			throw new BuildException("product base has not been set properly.");
		}

		// Ant leaves a reference to an undefined property as literal ${name} text, so values
		// starting with ${ are refused like nulls.
		if (product.startsWith("${")) {

			throw new BuildException("product base has not been set properly.");
		}

		if (environment == null) {

			throw new BuildException("environment base has not been set properly.");
		}

		if (environment.startsWith("${")) {

			throw new BuildException("environment base has not been set properly.");
		}

		if (buildVersion == null) {

			throw new BuildException("buildVersion base has not been set properly.");
		}

		if (buildVersion.startsWith("${")) {

			throw new BuildException("buildVersion base has not been set properly.");
		}

		// Turns slashes into dashes so the version stays one path segment, for example release/1.2
		// becomes release-1.2.
		if (buildVersion.contains("/")) {
			buildVersion = buildVersion.replace("/", "-");
		}

		if (executionType == null) {

			throw new BuildException("executionType base has not been set properly.");
		}

		if (executionType.startsWith("${")) {

			throw new BuildException("executionType base has not been set properly.");
		}

		if (customer == null) {

			throw new BuildException("customer base has not been set properly.");
		}

		if (customer.startsWith("${")) {

			throw new BuildException("customer base has not been set properly.");
		}

		try {
			Properties creds;
			// An unset credentials attribute becomes the text null in the path; a file that does
			// not exist falls back to the AWS keys in the system properties.
			if (finalCredentials != null && new File(finalCredentials).exists()) {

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

			// Writing results.json is the only S3 step execute performs; any exception in it or in
			// loading credentials is rethrown as a BuildException.
			prepareEnvironmentResultsFile(s3);

		} catch (Exception e) {

			throw new BuildException(e);
		}
	}

}
