/*
 * Part of the AIQ stand-in (com.peldaria.stubs.AiqStandIn): the AIQ server's REST services, as controllers
 * that extend the project's own ServiceController (its constructor is package-private, hence this package),
 * which dispatches /TMServer/rest/<Service>/<method> to the @RestMethod of that name.
 */
package com.peldaria.enterprise.rest;

import com.peldaria.enterprise.model.Params;
import com.peldaria.enterprise.model.RestMethod;
import com.peldaria.stubs.AiqStandIn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.web.servlet.mvc.Controller;

public final class AiqControllers {

	private AiqControllers() {
	}

	/** The controllers by service name. */
	public static Map<String, Controller> create(AiqStandIn aiq) {
		Map<String, Controller> controllers = new HashMap<String, Controller>();
		controllers.put("Admin", new Admin(aiq));
		controllers.put("Users", new Users(aiq));
		controllers.put("Repository", new Repository(aiq));
		controllers.put("Scenarios", new Scenarios(aiq));
		controllers.put("Blueprint", new Blueprint(aiq));
		return controllers;
	}

	/** Administration; the container lets only role admin in. */
	public static class Admin extends ServiceController {
		private final AiqStandIn aiq;

		Admin(AiqStandIn aiq) {
			this.aiq = aiq;
			classType = ClassType.Admin;
		}

		@RestMethod(description = "Adds a user with a role.")
		@Params(params = {"user", "password", "role"})
		public Boolean addUser(String user, String password, String role) {
			aiq.addUser(user, password, role);
			return true;
		}

		@RestMethod(description = "Shuts the server down.")
		@Params(params = {})
		public Boolean shutdown() {
			aiq.shutdownLater();
			return true;
		}
	}

	public static class Users extends ServiceController {
		private final AiqStandIn aiq;

		Users(AiqStandIn aiq) {
			this.aiq = aiq;
		}

		@RestMethod(description = "Changes the password of the user logged in.")
		@Params(params = {"password", "username"})
		public Boolean changePassword(String password, String username) {
			return aiq.changePassword(username, password);
		}

		@RestMethod(description = "Server version.")
		@Params(params = {})
		public String getVersion() {
			return AiqStandIn.VERSION;
		}
	}

	public static class Repository extends ServiceController {
		private final AiqStandIn aiq;

		Repository(AiqStandIn aiq) {
			this.aiq = aiq;
		}

		@RestMethod(description = "Whether a file or folder exists.")
		@Params(params = {"path"})
		public Boolean fileExists(String path) throws Exception {
			return aiq.file(path).exists();
		}

		@RestMethod(description = "Downloads a file.")
		@Params(params = {"path"})
		public DynamicData getFile(String path) throws Exception {
			File file = aiq.file(path);
			DynamicData data = new DynamicData();
			data.name = file.getName();
			if (file.isFile()) {
				data.is = new FileInputStream(file);
			} else {
				data.missingFile = true;
			}
			return data;
		}

		@RestMethod(description = "Downloads the contents of a folder as a zip.")
		@Params(params = {"path"})
		public DynamicData downloadFolder(String path) throws Exception {
			File folder = aiq.file(path);
			DynamicData data = new DynamicData();
			data.name = folder.getName() + ".zip";
			data.contentType = "application/zip";
			if (!folder.isDirectory()) {
				data.missingFile = true;
				return data;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (File file : FileUtils.listFilesAndDirs(folder, org.apache.commons.io.filefilter.TrueFileFilter.TRUE,
					org.apache.commons.io.filefilter.TrueFileFilter.TRUE)) {
				if (file.equals(folder)) {
					continue;
				}
				String name = folder.toURI().relativize(file.toURI()).getPath();
				zip.putNextEntry(new ZipEntry(name));
				if (file.isFile()) {
					FileUtils.copyFile(file, zip);
				}
				zip.closeEntry();
			}
			zip.close();
			data.is = new ByteArrayInputStream(bytes.toByteArray());
			return data;
		}

		@RestMethod(description = "Uploads a file (multipart) to the path.")
		@Params(params = {"path", "file"})
		public Boolean updateFile(String path, InputStream file) throws Exception {
			FileUtils.copyInputStreamToFile(file, aiq.file(path));
			return true;
		}

		@RestMethod(description = "Creates a folder and its parents.")
		@Params(params = {"path"})
		public Boolean createDirectory(String path) throws Exception {
			File folder = aiq.file(path);
			return folder.mkdirs() || folder.isDirectory();
		}

		@RestMethod(description = "Deletes a folder and what it holds.")
		@Params(params = {"path"})
		public Boolean deleteOutputFolder(String path) throws Exception {
			File folder = aiq.file(path);
			if (folder.equals(aiq.getRepository())) {
				throw new Exception("The repository root cannot be deleted");
			}
			FileUtils.deleteQuietly(folder);
			return !folder.exists();
		}
	}

	public static class Scenarios extends ServiceController {
		private final AiqStandIn aiq;

		Scenarios(AiqStandIn aiq) {
			this.aiq = aiq;
		}

		@RestMethod(description = "Starts a scenario.")
		@Params(params = {"path"})
		public Boolean startScenario(String path) throws Exception {
			aiq.getScenarios().start(path, null);
			return true;
		}

		@RestMethod(description = "Starts a scenario with the passwords of its files ([{fileName,password}]).")
		@Params(params = {"path", "json"})
		public Boolean startScenarioArray(String path, JSONArray json) throws Exception {
			aiq.getScenarios().start(path, json);
			return true;
		}

		@RestMethod(description = "Status of the last execution of a scenario.")
		@Params(params = {"path", "level"})
		public JSONObject getStatus(String path, int level) throws Exception {
			return aiq.getScenarios().status(path);
		}

		@RestMethod(description = "Testcase executions of the last execution of a scenario.")
		@Params(params = {"path"})
		public JSONArray getTestcaseExecutions(String path) throws Exception {
			return aiq.getScenarios().testcaseExecutions(path);
		}

		@RestMethod(description = "Iterations of an execution.")
		@Params(params = {"config", "execId"})
		public JSONArray getIterations(String config, long execId) throws Exception {
			return aiq.getScenarios().iterations(config, execId);
		}

		@RestMethod(description = "Ticks (elapsed seconds) of an iteration.")
		@Params(params = {"config", "execId", "iterationId"})
		public JSONArray getTicks(String config, long execId, int iterationId) throws Exception {
			return aiq.getScenarios().ticks(config, execId, iterationId);
		}

		@RestMethod(description = "JUnit XML report of a testcase execution.")
		@Params(params = {"config", "execId", "testcaseExecutionId"})
		public DynamicData getJUnitReportWithIntegrations(String config, long execId, int testcaseExecutionId)
				throws Exception {
			String[] report = aiq.getScenarios().junitReport(config, execId, testcaseExecutionId);
			DynamicData data = new DynamicData();
			data.name = report[0];
			data.contentType = "text/xml";
			data.is = new ByteArrayInputStream(report[1].getBytes(StandardCharsets.UTF_8));
			return data;
		}

		@RestMethod(description = "Functional tree of the last execution of a scenario.")
		@Params(params = {"path", "level"})
		public JSONObject getFunctionalTree(String path, int level) throws Exception {
			return aiq.getScenarios().functionalTree(path, level);
		}

		@RestMethod(description = "Generates scripts and a scenario from server logs.")
		@Params(params = {"user", "json"})
		public Integer generateScripts(String user, JSONObject json) throws Exception {
			return aiq.getScenarios().generateScripts(user, json);
		}
	}

	/** Blueprint scans of the user logged in. */
	public static class Blueprint extends ServiceController {
		private final AiqStandIn aiq;

		Blueprint(AiqStandIn aiq) {
			this.aiq = aiq;
		}

		@RestMethod(description = "Drops the current scan.")
		@Params(params = {"username"})
		public Boolean removeBlueprint(String username) {
			aiq.getBlueprints().remove(username);
			return true;
		}

		@RestMethod(description = "Sets the interactive mode.")
		@Params(params = {"interactive", "username"})
		public Boolean setInteractive(boolean interactive, String username) {
			aiq.getBlueprints().setInteractive(username, interactive);
			return true;
		}

		@RestMethod(description = "Starts a scan from {template, dataset?}; 0 when it cannot start.")
		@Params(params = {"json", "username"})
		public Integer createBlueprintFromTemplate(JSONObject json, String username) throws Exception {
			return aiq.getBlueprints().create(username, json.optJSONObject("template"), json.optJSONObject("dataset"));
		}

		@RestMethod(description = "True while the scan is running.")
		@Params(params = {"username"})
		public Boolean getScanDetails(String username) {
			return aiq.getBlueprints().running(username);
		}

		@RestMethod(description = "Saves the blueprint at the path of the fields.")
		@Params(params = {"json", "username"})
		public Boolean saveBlueprint(JSONObject json, String username) throws Exception {
			return aiq.getBlueprints().save(username, json);
		}

		@RestMethod(description = "The actions of the scan as scripts (scripts.zip).")
		@Params(params = {"username"})
		public DynamicData downloadBlueprintActions(String username) throws Exception {
			DynamicData data = new DynamicData();
			data.name = "scripts.zip";
			data.contentType = "application/zip";
			data.is = new ByteArrayInputStream(aiq.getBlueprints().actions(username));
			return data;
		}

		@RestMethod(description = "Report file getValidations of the last scan.")
		@Params(params = {"username"})
		public String getValidations(String username) throws Exception {
			return aiq.getBlueprints().report(username, "getValidations", aiq.getBlueprints().getReportStatusCode(username));
		}

		@RestMethod(description = "Report file getValidationsReportCICD of the last scan.")
		@Params(params = {"username"})
		public String getValidationsReportCICD(String username) throws Exception {
			return aiq.getBlueprints().report(username, "getValidationsReportCICD", aiq.getBlueprints().getReportStatusCode(username));
		}

		@RestMethod(description = "Report file createJsonValidationReportCICD of the last scan.")
		@Params(params = {"username"})
		public String createJsonValidationReportCICD(String username) throws Exception {
			return aiq.getBlueprints().report(username, "createJsonValidationReportCICD", aiq.getBlueprints().getReportStatusCode(username));
		}

		@RestMethod(description = "Report file getTimingReport of the last scan.")
		@Params(params = {"username"})
		public String getTimingReport(String username) throws Exception {
			return aiq.getBlueprints().report(username, "getTimingReport", aiq.getBlueprints().getReportStatusCode(username));
		}

		@RestMethod(description = "Report file getSmartTagsReport of the last scan.")
		@Params(params = {"username"})
		public String getSmartTagsReport(String username) throws Exception {
			return aiq.getBlueprints().report(username, "getSmartTagsReport", aiq.getBlueprints().getReportStatusCode(username));
		}

		@RestMethod(description = "Report file getSmarttagsReportCICD of the last scan.")
		@Params(params = {"username"})
		public String getSmarttagsReportCICD(String username) throws Exception {
			return aiq.getBlueprints().report(username, "getSmarttagsReportCICD", aiq.getBlueprints().getReportStatusCode(username));
		}

		@RestMethod(description = "Report file getSmarttagsNotFoundReportCICD of the last scan.")
		@Params(params = {"username"})
		public String getSmarttagsNotFoundReportCICD(String username) throws Exception {
			return aiq.getBlueprints().report(username, "getSmarttagsNotFoundReportCICD", aiq.getBlueprints().getReportStatusCode(username));
		}

		@RestMethod(description = "Smoke test report of the user's scan.")
		@Params(params = {"user"})
		public String getSmokeTestReport(String user) throws Exception {
			return aiq.getBlueprints().report(user, "getSmokeTestReport", aiq.getBlueprints().getReportStatusCode(user));
		}

		@RestMethod(description = "Failing and slow requests, failing from the status code given.")
		@Params(params = {"statusCode", "username"})
		public String getRequestsReportCICD(int statusCode, String username) throws Exception {
			return aiq.getBlueprints().report(username, "getRequestsReportCICD", statusCode);
		}

		@RestMethod(description = "Sets the status code from which requests fail.")
		@Params(params = {"user", "statusCode"})
		public Boolean setReportStatusCode(String user, int statusCode) {
			aiq.getBlueprints().setReportStatusCode(user, statusCode);
			return true;
		}

		@RestMethod(description = "The status code from which requests fail.")
		@Params(params = {"username"})
		public Integer getReportStatusCode(String username) {
			return aiq.getBlueprints().getReportStatusCode(username);
		}

		@RestMethod(description = "Sets the duration (ms) above which requests are slow.")
		@Params(params = {"maxDuration", "username"})
		public Boolean setRequestsMaxDuration(int maxDuration, String username) {
			aiq.getBlueprints().setRequestsMaxDuration(username, maxDuration);
			return true;
		}

		@RestMethod(description = "The duration (ms) above which requests are slow.")
		@Params(params = {"user"})
		public Integer getRequestMaxDuration(String user) {
			return aiq.getBlueprints().getRequestsMaxDuration(user);
		}

		@RestMethod(description = "Counters of each execution of the scan.")
		@Params(params = {"username"})
		public JSONObject getBlueprintResults(String username) throws Exception {
			return aiq.getBlueprints().results(username);
		}

		@RestMethod(description = "Settings of the scan.")
		@Params(params = {"username"})
		public JSONObject getBlueprintStats(String username) throws Exception {
			return aiq.getBlueprints().stats(username);
		}

		@RestMethod(description = "Auto-validations of the last blueprint saved.")
		@Params(params = {"username"})
		public String extractAutovalidations(String username) throws Exception {
			return aiq.getBlueprints().autovalidations(username);
		}
	}
}
