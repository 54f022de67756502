/*
 * Ant task that publishes test report files into a versioned tree under folder/reports. After
 * checking that each attribute is set and expanded, execute builds a destination path from
 * product, environment, executionType and, for "scenarios" runs, projectName. ExecutionStats then
 * empties the buildVersion and latest subfolders there and copies everything in reportFolder into
 * both, clearing reportFolder afterwards. Only for "scenarios" runs does it first generate an HTML
 * report and an execution.json with HtmlReportGenerator and empty the results folder.
 * deleteExistingFiles and removeProperties are helpers called only from ExecutionStats.
 */
package com.peldaria.ci.git;

import com.peldaria.ci.HtmlReportGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class GitReporter extends Task {

	private String folder;
	private String reportFolder;

	private String environment;

	private String executionType;

	private String projectName;

	private String buildVersion;

	private String product;

	private String resultsFolder;

	public void execute() throws BuildException {
		if (folder == null) {
			throw new BuildException("folder is not set.");
		}

		// A value starting with "$" is taken as an Ant property reference that was never expanded.
		if (folder.startsWith("$")) {
			throw new BuildException("folder is not asigned to a valid value.");
		}

		if (product == null) {
			throw new BuildException("product is not set.");
		}

		if (product.startsWith("$")) {
			throw new BuildException("product is not asigned to a valid value.");
		}

		if (environment == null) {
			throw new BuildException("environment is not set.");
		}

		if (environment.startsWith("$")) {
			throw new BuildException("environment is not asigned to a valid value.");
		}

		if (projectName == null) {
			throw new BuildException("projectName is not set.");
		}

		if (projectName.startsWith("$")) {
			throw new BuildException("projectName is not asigned to a valid value.");
		}

		if (executionType == null) {
			throw new BuildException("executionType is not set.");
		}

		if (executionType.startsWith("$")) {
			throw new BuildException("executionType is not asigned to a valid value.");
		}

		if (buildVersion == null) {
			throw new BuildException("buildVersion is not set.");
		}

		if (buildVersion.startsWith("$")) {
			throw new BuildException("buildVersion is not asigned to a valid value.");
		}

		if (reportFolder == null) {
			throw new BuildException("reportFolder is not set.");
		}

		if (reportFolder.startsWith("$")) {
			throw new BuildException("reportFolder is not asigned to a valid value.");
		}

		if (resultsFolder == null) {
			throw new BuildException("resultsFolder is not set.");
		}

		if (resultsFolder.startsWith("$")) {
			throw new BuildException("resultsFolder is not asigned to a valid value.");
		}


		String baseDir = "";
		try {
			baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		} catch (Exception ex) {
			baseDir = "";
		}

		// Example: product "p", environment "qa", executionType "scenarios", projectName "x" gives
		// "products/p/qa/scenarios/x/"; with executionType "api" the project segment is dropped,
		// giving "products/p/qa/api/".
		String curReportExecutionPath = "products/" + product + "/" + environment + "/" + executionType + "/"
				+ (executionType.equals("scenarios") ? projectName + "/" : "");

		// With folder "/repo" this becomes "/repo/reports/", so the target path is
		// "/repo/reports/products/p/qa/scenarios/x/".
		folder = folder + "/reports";

		if (!folder.endsWith("/")) {
			folder = folder + "/";
		}

		// reportFolder is made absolute here, and ExecutionStats reads, writes and clears it from
		// this path.
		reportFolder = baseDir + reportFolder;

		curReportExecutionPath = folder + curReportExecutionPath;

		// Prefix every results folder with the base dir; resultsFolder ends up as the first entry
		String[] folders = resultsFolder.split(",");
		// Walking backwards makes index 0 the last assignment: for "a,b" with base "/w/", folders
		// becomes ["/w/a","/w/b"] and resultsFolder "/w/a".
		for (int i = folders.length - 1; i >= 0; i--) {
			folders[i] = baseDir + folders[i];
			resultsFolder = folders[i];
		}

		ExecutionStats(curReportExecutionPath, environment, projectName, folders, reportFolder, resultsFolder);

	}

	private void ExecutionStats(String path, String environment, String projectName, String[] folders,
			String reportFolder, String resultsFolder) {
		try {

			// path always ends in "/", so plain concatenation gives sibling folders such as
			// ".../x/1.2" and ".../x/latest".
			Utils.createDirectory(path + buildVersion);
			Utils.createDirectory(path + "latest");

			System.out.println("Git Local path: " + path);
			if (executionType.equals("scenarios")) {
				HtmlReportGenerator htmlReport = new HtmlReportGenerator();

				// The HTML report is written straight into the buildVersion folder. The returned
				// JSON gets buildVersion and scenarioName added and is saved with 2-space
				// indentation into reportFolder, so the copy below publishes it.
				JSONObject obj = htmlReport.createReport(environment, projectName, folders, reportFolder, resultsFolder,
						path + buildVersion + "/report.html", null);

				FileOutputStream fos = new FileOutputStream(reportFolder + "/execution.json");
				obj.put("buildVersion", buildVersion);
				obj.put("scenarioName", projectName);
				fos.write(obj.toString(2).getBytes());
				fos.close();

				System.out.println("Deleting resultsFolder: " + resultsFolder);

				// An empty resultsFolder is skipped, and listFiles returns null when the path is
				// not a readable directory, which is reported instead.
				if (!resultsFolder.isEmpty()) {
					File[] files = new File(resultsFolder).listFiles();
					if (files != null) {
						for (File content : files) {
							System.out.println("To Delete: " + content.getAbsolutePath());
							if (content.isDirectory()) {
								// File.delete fails on a non-empty directory, so directories are
								// emptied first; any entry that still cannot be deleted is passed
								// to removeProperties.
								FileUtils.cleanDirectory(content);
							}
							boolean wasDeleted = content.delete();
							if (!wasDeleted) {
								removeProperties(content.getAbsolutePath());
							}
						}
					} else {
						System.out.println("No files were found.");
					}
				}

				File[] reportFiles = new File(reportFolder).listFiles();
				if (reportFiles != null) {

					// Both destinations are emptied before copying so files from an earlier run of
					// the same version or of latest do not remain.
					deleteExistingFiles(path + buildVersion);
					deleteExistingFiles(path + "latest/");

					for (File content : reportFiles) {
						String fileName = content.getName();
						if (content.isFile()) {
							com.peldaria.enterprise.util.FileUtils.copyFile(content,
									new File(path + buildVersion + "/" + fileName));
							com.peldaria.enterprise.util.FileUtils.copyFile(content,
									new File(path + "latest/" + fileName));
						} else {
							FileUtils.copyDirectory(content, new File(path + buildVersion + "/" + fileName));
							FileUtils.copyDirectory(content, new File(path + "/latest/" + fileName));
						}
					}
					try {
						// Top-level entries are deleted first, and cleanDirectory then removes
						// whatever remains, such as non-empty subfolders. Errors here are only
						// printed, so the published copies stand even if reportFolder is not
						// cleared.
						File[] processedFiles = new File(reportFolder).listFiles();

						for (File content : processedFiles) {
							if (content.exists()) {
								content.delete();
							}
						}
						FileUtils.cleanDirectory(new File(reportFolder));
					} catch (Exception e) {
						System.out.println("Unable to deleted report files.");
					}
				}
			} else {
				// Other execution types publish reportFolder unchanged, with no report generation
				// and no results cleanup.
				File[] reportFiles = new File(reportFolder).listFiles();
				if (reportFiles != null) {
					deleteExistingFiles(path + buildVersion);
					deleteExistingFiles(path + "latest/");
					for (File content : reportFiles) {
						String fileName = content.getName();
						if (content.isFile()) {
							com.peldaria.enterprise.util.FileUtils.copyFile(content,
									new File(path + buildVersion + "/" + fileName));
							com.peldaria.enterprise.util.FileUtils.copyFile(content,
									new File(path + "latest/" + fileName));
						} else {
							FileUtils.copyDirectory(content, new File(path + buildVersion + "/" + fileName));
							FileUtils.copyDirectory(content, new File(path + "/latest/" + fileName));

						}
					}
					try {
						File[] processedFiles = new File(reportFolder).listFiles();
						for (File content : processedFiles) {
							if (content.exists()) {
								content.delete();
							}
						}
						FileUtils.cleanDirectory(new File(reportFolder));
					} catch (Exception e) {
						System.out.println("Unable to deleted report files.");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException(e);
		}
	}

	/**
	 * Empties the directory but keeps the directory itself; a path that does not exist is left
	 * alone.
	 */
	private void deleteExistingFiles(String directoryName) throws IOException {
		File directory = new File(directoryName);
		if (directory.exists()) {
			FileUtils.cleanDirectory(new File(directoryName));
		}
	}

	/**
	 * Opening the FileOutputStream truncates the file at path, and the newly created Properties
	 * object is then stored there, replacing the previous contents.
	 */
	private void removeProperties(String path) {
		Properties resultsProperties = new Properties();
		OutputStream output = null;
		try {
			output = new FileOutputStream(path);
			resultsProperties.remove("initial");
			resultsProperties.remove("duration");
			resultsProperties.remove("adminDuration");
			resultsProperties.remove("fixedDuration");
			resultsProperties.store(output, null);
		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setReportFolder(String reportFolder) {
		this.reportFolder = reportFolder;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setExecutionType(String executionType) {
		this.executionType = executionType;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setBuildVersion(String buildVersion) {
		this.buildVersion = buildVersion;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setResultsFolder(String resultsFolder) {
		this.resultsFolder = resultsFolder;
	}
}
