package com.peldaria.enterprise.rest.client;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the AIQ server REST API (served by the server's ServiceController classes):
 * every call is <scheme>://<host>:<port>/TMServer/rest/<Service>/<method>, its parameters
 * as query fields, a JSON body as application/json ("json"), an upload as multipart ("file").
 * The log in goes through the servlet container's form login; the session cookie is kept.
 */
public class PeldariaRestClient {

	private final String baseURL;
	private final CloseableHttpClient httpClient;

	/** Only scheme, host and port of the url are kept (a consoleDetails url ends in /TMServer/ws/TestNode). */
	public PeldariaRestClient(String url) throws Exception {
		URL urlData = new URL(url);
		int port = urlData.getPort() == -1 ? urlData.getDefaultPort() : urlData.getPort();
		baseURL = urlData.getProtocol() + "://" + urlData.getHost() + ":" + port + "/TMServer";
		httpClient = HttpClients.custom().setDefaultCookieStore(new BasicCookieStore()).build();
	}

	/* ---------------------------------------------------------------- session */

	public boolean logIn(String username, String password) throws Exception {
		HttpPost post = new HttpPost(baseURL + "/j_security_check");
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("j_username", username));
		form.add(new BasicNameValuePair("j_password", password));
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		CloseableHttpResponse response = httpClient.execute(post);
		try {
			EntityUtils.consume(response.getEntity());
		} finally {
			response.close();
		}
		// logged in when the session is accepted by a service that requires it
		response = execute("Users", "info", null);
		try {
			EntityUtils.consume(response.getEntity());
			return response.getStatusLine().getStatusCode() == 200;
		} finally {
			response.close();
		}
	}

	/* ---------------------------------------------------------------- administration */

	public void addUser(String username, String password, String role) throws Exception {
		text("Admin", "addUser", null, "user", username, "password", password, "role", role);
	}

	public boolean changePassword(String newPassword) throws Exception {
		return Boolean.parseBoolean(text("Users", "changePassword", null, "password", newPassword));
	}

	/** True when the server accepted to shut down; false when it refused or cannot be reached. */
	public boolean shutdown() throws Exception {
		try {
			CloseableHttpResponse response = execute("Admin", "shutdown", null);
			try {
				String answer = EntityUtils.toString(response.getEntity());
				return response.getStatusLine().getStatusCode() == 200 && Boolean.parseBoolean(answer.trim());
			} finally {
				response.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	public String getVersion() throws Exception {
		return text("Users", "getVersion", null);
	}

	/* ---------------------------------------------------------------- repository */

	public boolean fileExists(String path) throws Exception {
		return Boolean.parseBoolean(text("Repository", "fileExists", null, "path", path));
	}

	public byte[] getFile(String path) throws Exception {
		CloseableHttpResponse response = execute("Repository", "getFile", null, "path", path);
		try {
			check(response, "getFile");
			return EntityUtils.toByteArray(response.getEntity());
		} finally {
			response.close();
		}
	}

	/** Downloads the contents of the remote folder into the local folder. */
	public void downloadFolder(String remoteFolder, File localFolder) throws Exception {
		CloseableHttpResponse response = execute("Repository", "downloadFolder", null, "path", remoteFolder);
		try {
			check(response, "downloadFolder");
			localFolder.mkdirs();
			ZipInputStream zip = new ZipInputStream(response.getEntity().getContent());
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(localFolder, entry.getName());
				if (!target.getCanonicalPath().startsWith(localFolder.getCanonicalPath())) {
					throw new Exception("Invalid entry in folder download: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			zip.close();
		} finally {
			response.close();
		}
	}

	/** Uploads every file under the local directory to the remote folder, keeping the tree. */
	public void updateFile(String remoteFolder, File localDir) throws Exception {
		File[] files = localDir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String remotePath = remoteFolder + "/" + file.getName();
			if (file.isDirectory()) {
				createDirectory(remotePath);
				updateFile(remotePath, file);
			} else {
				HttpEntity entity = MultipartEntityBuilder.create().addBinaryBody("file", file).build();
				text("Repository", "updateFile", entity, "path", remotePath);
			}
		}
	}

	public void createDirectory(String path) throws Exception {
		text("Repository", "createDirectory", null, "path", path);
	}

	public void deleteOutputFolder(String path) throws Exception {
		text("Repository", "deleteOutputFolder", null, "path", path);
	}

	/* ---------------------------------------------------------------- scenarios */

	public void startScenario(String path) throws Exception {
		text("Scenarios", "startScenario", null, "path", path);
	}

	/** Starts a scenario with the given [{"fileName","password"}] list. */
	public void startScenarioArray(String path, JSONArray files) throws Exception {
		text("Scenarios", "startScenarioArray", json(files.toString()), "path", path);
	}

	public JSONObject getStatus(String path, int level) throws Exception {
		return new JSONObject(text("Scenarios", "getStatus", null, "path", path, "level", String.valueOf(level)));
	}

	public JSONArray getTestcaseExecutions(String path) throws Exception {
		return new JSONArray(text("Scenarios", "getTestcaseExecutions", null, "path", path));
	}

	public JSONArray getIterations(String config, String execId) throws Exception {
		return new JSONArray(text("Scenarios", "getIterations", null, "config", config, "execId", execId));
	}

	public JSONArray getTicks(String config, String execId, String iterationId) throws Exception {
		return new JSONArray(text("Scenarios", "getTicks", null, "config", config, "execId", execId,
				"iterationId", iterationId));
	}

	/** Writes the JUnit XML report of a testcase execution into the local directory. */
	public void getJUnitReportWithIntegrations(String config, String execId, String testcaseExecutionId, String localDir)
			throws Exception {
		download(new File(localDir), null, execute("Scenarios", "getJUnitReportWithIntegrations", null, "config", config,
				"execId", execId, "testcaseExecutionId", testcaseExecutionId), "getJUnitReportWithIntegrations");
	}

	public JSONObject getFunctionalTree(String path, int level) throws Exception {
		return new JSONObject(text("Scenarios", "getFunctionalTree", null, "path", path, "level", String.valueOf(level)));
	}

	/** Generates scripts and a scenario from server logs; returns the number of scripts (0 = failure). */
	public int generateScripts(String user, JSONObject configuration) throws Exception {
		return Integer.parseInt(text("Scenarios", "generateScripts", json(configuration.toString()), "user", user).trim());
	}

	/* ---------------------------------------------------------------- blueprints */

	public void removeBlueprint() throws Exception {
		text("Blueprint", "removeBlueprint", null);
	}

	public void setInteractive(boolean interactive) throws Exception {
		text("Blueprint", "setInteractive", null, "interactive", String.valueOf(interactive));
	}

	/** Starts a scan from the template; 0 when the server could not start it. */
	public int createBlueprintFromTemplate(JSONObject template) throws Exception {
		return createBlueprintFromTemplateWithDataset(template, null);
	}

	/** Without a dataset (null) the body holds the template only. */
	public int createBlueprintFromTemplateWithDataset(JSONObject template, JSONObject dataset) throws Exception {
		JSONObject body = new JSONObject();
		body.put("template", template);
		body.put("dataset", dataset);
		return Integer.parseInt(text("Blueprint", "createBlueprintFromTemplate", json(body.toString())).trim());
	}

	/** True while the scan is running. */
	public boolean getScanDetails() throws Exception {
		return Boolean.parseBoolean(text("Blueprint", "getScanDetails", null).trim());
	}

	public boolean saveBlueprint(String fields) throws Exception {
		return Boolean.parseBoolean(text("Blueprint", "saveBlueprint", json(fields)).trim());
	}

	/** Writes the actions of the blueprint into the directory, under the name the server gives. */
	public void downloadBlueprintActions(String dir) throws Exception {
		download(new File(dir), null, execute("Blueprint", "downloadBlueprintActions", null), "downloadBlueprintActions");
	}

	public void getValidations(File file) throws Exception {
		report("getValidations", file);
	}

	public void getValidationsReportCICD(File file) throws Exception {
		report("getValidationsReportCICD", file);
	}

	public void createJsonValidationReportCICD(File file) throws Exception {
		report("createJsonValidationReportCICD", file);
	}

	public void getTimingReport(File file) throws Exception {
		report("getTimingReport", file);
	}

	public void getSmartTagsReport(File file) throws Exception {
		report("getSmartTagsReport", file);
	}

	public void getSmarttagsReportCICD(File file) throws Exception {
		report("getSmarttagsReportCICD", file);
	}

	public void getSmarttagsNotFoundReportCICD(File file) throws Exception {
		report("getSmarttagsNotFoundReportCICD", file);
	}

	public void getSmokeTestReport(String user, File file) throws Exception {
		download(null, file, execute("Blueprint", "getSmokeTestReport", null, "user", user), "getSmokeTestReport");
	}

	public void getRequestsReportCICD(File file, int statusCode) throws Exception {
		download(null, file, execute("Blueprint", "getRequestsReportCICD", null, "statusCode", String.valueOf(statusCode)),
				"getRequestsReportCICD");
	}

	public void setReportStatusCode(String user, int statusCode) throws Exception {
		text("Blueprint", "setReportStatusCode", null, "user", user, "statusCode", String.valueOf(statusCode));
	}

	public int getReportStatusCode() throws Exception {
		return Integer.parseInt(text("Blueprint", "getReportStatusCode", null).trim());
	}

	public void setRequestsMaxDuration(int maxDuration) throws Exception {
		text("Blueprint", "setRequestsMaxDuration", null, "maxDuration", String.valueOf(maxDuration));
	}

	public int getRequestMaxDuration(String user) throws Exception {
		return Integer.parseInt(text("Blueprint", "getRequestMaxDuration", null, "user", user).trim());
	}

	public JSONObject getBlueprintResults() throws Exception {
		return new JSONObject(text("Blueprint", "getBlueprintResults", null));
	}

	public JSONObject getBlueprintStats() throws Exception {
		return new JSONObject(text("Blueprint", "getBlueprintStats", null));
	}

	public String extractAutovalidations() throws Exception {
		return text("Blueprint", "extractAutovalidations", null);
	}

	/* ---------------------------------------------------------------- HTTP */

	private void report(String method, File file) throws Exception {
		download(null, file, execute("Blueprint", method, null), method);
	}

	private static HttpEntity json(String body) {
		return new StringEntity(body, ContentType.APPLICATION_JSON);
	}

	/** POSTs to rest/<service>/<method> with the name/value pairs as query fields and the optional body. */
	private CloseableHttpResponse execute(String service, String method, HttpEntity body, String... params)
			throws Exception {
		URIBuilder builder = new URIBuilder(baseURL + "/rest/" + service + "/" + method);
		for (int i = 0; i + 1 < params.length; i += 2) {
			builder.addParameter(params[i], params[i + 1]);
		}
		URI uri = builder.build();
		HttpPost post = new HttpPost(uri);
		if (body != null) {
			post.setEntity(body);
		}
		return httpClient.execute(post);
	}

	private String text(String service, String method, HttpEntity body, String... params) throws Exception {
		CloseableHttpResponse response = execute(service, method, body, params);
		try {
			check(response, method);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			response.close();
		}
	}

	private static void check(CloseableHttpResponse response, String method) throws Exception {
		int code = response.getStatusLine().getStatusCode();
		if (code != 200) {
			String message = response.getStatusLine().getReasonPhrase();
			// the servlet container's error page carries the server's message in its title
			String page = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			if (page.contains("<title>") && page.contains("</title>")) {
				message = page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>")).trim();
			}
			throw new Exception("AIQ server answered " + code + " to " + method + ": " + message);
		}
	}

	/** Writes the answer to file, or into dir under the name of its Content-Disposition. */
	private static void download(File dir, File file, CloseableHttpResponse response, String method) throws Exception {
		try {
			check(response, method);
			if (file == null) {
				Header disposition = response.getFirstHeader("Content-Disposition");
				String name = disposition == null ? null : disposition.getValue().replaceAll(".*filename=\"?([^\";]*)\"?.*", "$1");
				if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\")) {
					throw new Exception("AIQ server gave no file name to " + method);
				}
				dir.mkdirs();
				file = new File(dir, name);
			}
			Files.copy(response.getEntity().getContent(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			response.close();
		}
	}
}
