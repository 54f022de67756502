/*
 * An Ant task that builds an HTML dashboard for every project and branch kept in an S3 bucket,
 * then uploads it to that bucket. execute reads AWS keys, then calls findBranches(S3Client) to
 * gather the branch names that appear under any project folder below "projects/". It then calls
 * addBranch for master, then dev, then the other branches in sorted order. Each call returns a
 * scenario-table fragment and a blueprint-table fragment. The fragments are appended in that
 * order, placed into three classpath HTML templates, written to a temporary file and uploaded as
 * Dashboard.html.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.joda.time.DateTime;
import org.json.JSONObject;

public class Dashboard extends Task {

	private String credentials;
	private String bucketBase;
	@SuppressWarnings("unused")
	private String projectFolder;
	private String customer;

	DateFormat newFormatTime = new SimpleDateFormat("MM/dd/yyyy HH:mm");

	public void setCustomer(String customerName) {
		this.customer = customerName;
	}

	public void setCredentials(String prop) {
		this.credentials = prop;
	}

	public void setProjectFolder(String projectFolder) {
		this.projectFolder = projectFolder;
	}

	public void setBucketBase(String theBucket) {
		this.bucketBase = theBucket;
	}

	/**
	 * Public entry point that loads credentials the same way execute does and builds its own
	 * S3Client; it fails with BuildException when bucketBase was never set.
	 */
	public HashSet<String> findBranches() throws Exception {

		if (bucketBase == null) {
			throw new BuildException("Bucket base has not been set properly.");
		}
		// The credentials path is resolved against the Ant project's base directory; when no file
		// exists there, the keys are read from JVM system properties instead.
		String baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String finalCredentials = baseDir + this.credentials;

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
		return findBranches(s3);
	}

	/**
	 * Lists each project folder again to get its branch folders; the HashSet merges names, so a
	 * branch such as dev found under two projects appears once.
	 */
	private HashSet<String> findBranches(S3Client s3) {
		HashSet<String> branches = new HashSet<String>();
		HashSet<String> projects = s3.listFolders(this.bucketBase, "projects/");
		for (String project : projects) {
			HashSet<String> theBranches = s3.listFolders(this.bucketBase, project);
			for (String branch : theBranches) {
				branches.add(nameOnly(branch));
			}
		}
		return branches;
	}

	/**
	 * Expects folder keys ending in a slash: the last character is dropped, then the text after
	 * the last slash is kept, e.g. "projects/app/dev/" becomes "projects/app/dev", then "dev".
	 */
	private String nameOnly(String nameOnly) {
		nameOnly = nameOnly.substring(0, nameOnly.length() - 1);
		nameOnly = nameOnly.substring(nameOnly.lastIndexOf("/") + 1);
		return nameOnly;
	}

	/**
	 * Project keys keep their trailing slash, so appending the branch gives paths like
	 * "projects/app/" + "dev" + "/latest/report.json"; projects are visited in sorted key order,
	 * and the pair holds scenario rows first and blueprint rows second.
	 */
	private Pair<String, String> addBranch(String branch, S3Client s3) throws Exception {

		StringBuilder sb = new StringBuilder();
		StringBuilder sbBlueprint = new StringBuilder();

		HashSet<String> projectsUnsorted = s3.listFolders(this.bucketBase, "projects/");
		ArrayList<String> projectsSorted = new ArrayList<String>();
		projectsSorted.addAll(projectsUnsorted);
		Collections.sort(projectsSorted);
		for (String project : projectsSorted) {
			String nameOnly = nameOnly(project);
			String file = project + branch + "/latest/report.json";
			String configFile = project + branch + "/latest/configFile.json";
			String html = project + branch + "/latest/report.html";

			// Both tables open a row for every project, so a project with neither file for this
			// branch still adds an empty row to each table.
			sb.append("<tr>");
			sbBlueprint.append("<tr>");

			String aiqVersion = "";

			// configFile.json takes precedence: when it exists, report.json is not read, and that
			// project's scenario row stays empty.
			if (s3.fileExists(this.bucketBase, configFile)) {

				String content = getFileConfiguration(configFile, s3);
				JSONObject jabp = new JSONObject(content);
				String time = new String();
				String buildVersion = "";

				if (jabp.has("buildVersion")) {
					buildVersion = jabp.getString("buildVersion");
				}
				
				if (jabp.has("aiqVersion")) {
					aiqVersion = jabp.getString("aiqVersion");
				}

				if (jabp.has("created")) {
					time = Util.parseDate(jabp.getString("created"));
				}

				// getJSONObject throws when blueprintDetails is absent, and execute turns that
				// into a BuildException.
				JSONObject blueprintDetails = jabp.getJSONObject("blueprintDetails");
				Iterator<String> keys = blueprintDetails.keys();
				boolean firstAction = true;

				while (keys.hasNext()) {
					String actionName = keys.next();
					Object jExecutionDetails = blueprintDetails.get(actionName);
					// Only JSONObject values make rows; every action after the first closes the
					// current row and opens another, so one project can give several blueprint
					// rows repeating its project, branch and time cells.
					if (jExecutionDetails.getClass().equals(JSONObject.class)) {
						JSONObject tmpJSONObject = (JSONObject) jExecutionDetails;
						if (!firstAction) {
							sbBlueprint.append("</tr><tr>");
						}
						firstAction = false;
						sbBlueprint.append("<td class='left link'>").append("<a class='link' href='")
								.append(nameOnly).append("/Dashboard.html'>").append(nameOnly).append("</a></td>");
						sbBlueprint.append("<td class='link'>").append(branch).append("</td>");
						sbBlueprint.append("<td class='center'>").append(time).append("</td>");

						String duration = new String();
						int totalBrowsers = 0;
						int pagesFound = 0;
						int actionsFound = 0;

						if (tmpJSONObject.has("duration")) {
							duration = tmpJSONObject.getString("duration");
						}

						if (tmpJSONObject.has("totalBrowsers")) {
							totalBrowsers = tmpJSONObject.getInt("totalBrowsers");
						}

						if (tmpJSONObject.has("actionsFound")) {
							actionsFound = tmpJSONObject.getInt("actionsFound");
						}

						if (tmpJSONObject.has("pagesFound")) {
							pagesFound = tmpJSONObject.getInt("pagesFound");
						}

						sbBlueprint.append("<td class='center'>").append(duration).append("</td>");
						sbBlueprint.append("<td class='center'>").append(totalBrowsers).append("</td>");
						sbBlueprint.append("<td class='center'>").append(actionsFound).append("</td>");
						sbBlueprint.append("<td class='center'>").append(pagesFound).append("</td>");
						sbBlueprint.append("<td class='center'>").append(aiqVersion).append("</td>");
					}
				}

			} else if (s3.fileExists(this.bucketBase, file)) {

				String content = getFileConfiguration(file, s3);
				JSONObject obj = new JSONObject(content);

				sb.append("<td class='left link'>").append("<a class='link' href='").append(nameOnly)
						.append("/Dashboard.html'>").append(nameOnly).append("</a></td>");
				sb.append("<td class='link'>").append(branch).append("</td>");

				String time = new String();
				if (obj.has("initialTime")) {
					time = Util.parseDate(obj.getString("initialTime"));
				}
				
				if (obj.has("aiqVersion")) {
					aiqVersion = obj.getString("aiqVersion");
				}

				sb.append("<td class='center'>").append(time).append("</td>");

				String duration = "";
				if (obj.has("totalDuration")) {
					duration = obj.getString("totalDuration");
				}

				// success and failures are required keys; getInt throws when either is missing.
				int success = obj.getInt("success");
				int failures = obj.getInt("failures");

				// The rate is computed in double and truncated, e.g. 2 successes and 1 failure
				// give 200 / 3.0 = 66.67, stored as 66 and shown green; zero runs give 0.
				double total = (double) (success + failures);
				int successRate;
				if (total == 0) {
					successRate = 0;
				} else {
					successRate = (int) ((success * 100) / total);
				}

				sb.append("<td class='center'>").append(duration).append("</td>");
				sb.append("<td class='center'>").append(success).append("</td>");
				sb.append("<td class='center'>").append(failures).append("</td>");
				String color = "";
				// Bands: below 33 is red, 33 to 65 yellow, 66 and above green.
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
						.append("</td>");
				String buildVersion = "";

				if (obj.has("buildNumber")) {
					buildVersion = String.valueOf(obj.get("buildNumber"));
				}

				sb.append("<td class='center'>").append(aiqVersion).append("</td>");
			}

			sb.append("</tr>");
			sbBlueprint.append("</tr>");
		}

		return new Pair<String, String>(sb.toString(), sbBlueprint.toString());
	}

	/**
	 * Downloads the key into a temporary file, reads it into a string and deletes it; deleteOnExit
	 * adds a second deletion attempt at JVM exit.
	 */
	private String getFileConfiguration(String file, S3Client s3) throws Exception {
		File tempFile = File.createTempFile("tepm", ".json");

		s3.getFile(this.bucketBase, file, tempFile);

		String content = StreamUtils.readStream(tempFile);
		tempFile.delete();
		tempFile.deleteOnExit();
		return content;
	}

	/**
	 * Validates settings before reading any credentials; none of the work below starts unless
	 * bucketBase and customer are set.
	 */
	public void execute() throws BuildException {

		String baseDir = "";
		baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String finalCredentials = baseDir + this.credentials;

		if (bucketBase == null) {
			throw new BuildException("Bucket base has not been set properly.");
		}

		if (customer == null) {
			throw new BuildException("customer has not been set properly.");
		}

		// A value starting with "${" is an Ant property reference that was left unexpanded, so it
		// is rejected like a missing customer.
		if (customer.startsWith("${")) {
			throw new BuildException("customer has not been set properly.");
		}

		try {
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

			StringBuilder sb = new StringBuilder();
			StringBuilder sbBlueprint = new StringBuilder();

			// master and dev are removed once added, so the sorted loop below does not render them
			// a second time.
			HashSet<String> branches = findBranches(s3);
			if (branches.contains("master")) {
				Pair<String, String> stream = addBranch("master", s3);
				sb.append(stream.first);
				sbBlueprint.append(stream.second);
				branches.remove("master");
			}

			if (branches.contains("dev")) {
				Pair<String, String> stream = addBranch("dev", s3);
				sb.append(stream.first);
				sbBlueprint.append(stream.second);
				branches.remove("dev");
			}

			ArrayList<String> branchesList = new ArrayList<String>();
			branchesList.addAll(branches);
			Collections.sort(branchesList);
			for (String branch : branchesList) {
				Pair<String, String> stream = addBranch(branch, s3);
				sb.append(stream.first);
				sbBlueprint.append(stream.second);
			}

			String dashboardFrameTableContainerTabs = StreamUtils
					.readStream(this.getClass().getResourceAsStream("/com/peldaria/resources/DashboarFrameTableContainerTabs.html"));
			String dashboardFrameTableContainer = StreamUtils
					.readStream(this.getClass().getResourceAsStream("/com/peldaria/resources/DashboardFrameTableContainer.html"));
			String dashboarFrame = StreamUtils.readStream(this.getClass().getResourceAsStream("/com/peldaria/resources/DashboardFrame.html"));

			// String.replace swaps every literal occurrence. The two tables go into the tabs
			// template, which goes into TABLE_CONTENT, which goes into CONTENTTEMPLATE. The later
			// replacements run after the rows are inserted, so they also affect matching text
			// inside rows.
			dashboardFrameTableContainerTabs = dashboardFrameTableContainerTabs.replace("TABLE_SCENARIOS",
					sb.toString());
			dashboardFrameTableContainerTabs = dashboardFrameTableContainerTabs.replace("TABLE_BLUEPRINTS",
					sbBlueprint.toString());
			dashboardFrameTableContainer = dashboardFrameTableContainer.replace("TABLE_CONTENT",
					dashboardFrameTableContainerTabs);
			dashboardFrameTableContainer = dashboardFrameTableContainer.replace("REPORT_DEF", "Main Dashboard Report");
			dashboardFrameTableContainer = dashboardFrameTableContainer.replace("PROJECT_NAME", "");
			dashboardFrameTableContainer = dashboardFrameTableContainer.replace("BRANCH_NAME", "");
			dashboardFrameTableContainer = dashboardFrameTableContainer.replace("DATE_DEF",
					new DateTime().toString("YYYY/MM/dd HH:mm zzz"));
			dashboardFrameTableContainer = dashboardFrameTableContainer.replace("CUSTOMER_NAME", customer);
			dashboardFrameTableContainer = dashboardFrameTableContainer.replace("TARGET_MAIN", "#");

			dashboarFrame = dashboarFrame.replace("CONTENTTEMPLATE", dashboardFrameTableContainer);

			dashboarFrame = dashboarFrame.replace("PROJECTNAME", customer);

			// getBytes uses the platform default charset; the temporary path is printed before the
			// upload, which passes the folder bucketBase/projects and the name Dashboard.html.
			File temp = File.createTempFile("temp", ".html");
			FileOutputStream fos = new FileOutputStream(temp);
			fos.write(dashboarFrame.getBytes());
			fos.close();
			System.out.println(temp.getAbsolutePath());
			s3.addFile(bucketBase + "/" + "projects", temp, "Dashboard.html");

			temp.delete();
			temp.deleteOnExit();

		} catch (Exception e) {
			throw new BuildException(e);
		}
	}

}
