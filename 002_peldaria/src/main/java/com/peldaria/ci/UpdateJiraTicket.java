/*
 * Ant task that posts a summary of a test run as a comment on a ticket through the server's REST
 * API. execute checks its settings and fills in defaults, then reads a JSON credentials file for
 * the server url, username and password. It builds a pooled HTTP client and calls login, which
 * stores the Basic credentials that later requests send. It then reads execution.json from the
 * report folder, turns the fields it finds into text lines and posts them to the ticket's comment
 * endpoint.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateJiraTicket extends Task {

	private final String DefaultJiraVersion = "2";
	private String jiraCreds;
	private String ticketId;
	private String maxFailures;
	private String minSuccessPercentage;
	private String jiraApiVersion;
	private String reportFolder;
	/**
	 * Built by initialize and used by every request, so it stays null until execute has called
	 * initialize.
	 */
	private HttpClient httpClient;
	/**
	 * Set by login from username:password; searchTicket and updateTicketWithComment send it, so
	 * they must run after login.
	 */
	private String encodedCreds;
	/**
	 * Server url from the credentials file; request bases are derived from it, and the comment
	 * failure message shows it.
	 */
	private String jiraUrl = "";
	private String projectFolder;

	public String getJiraCreds() {
		return jiraCreds;
	}

	/**
	 * Path, relative to the project base dir, of the JSON file holding the
	 * Jira url, username and password.
	 * 
	 * @param jiraCreds
	 */

	public void setJiraCreds(String jiraCreds) {

		this.jiraCreds = jiraCreds;

	}

	public void setReportFolder(String reportFolder) {

		this.reportFolder = reportFolder;

	}

	public String getReportFolder() {

		return reportFolder;

	}

	public String getTicketId() {
		return ticketId;
	}

	/**
	 * Id of the Jira ticket the results are commented on.
	 * 
	 * @param ticketId
	 */

	public void setTicketId(String ticketId) {

		this.ticketId = ticketId;

	}

	public String getMaxFailures() {
		return maxFailures;
	}

	/**
	 * Max failures allowed.
	 * 
	 * @param maxFailures
	 */
	public void setMaxFailures(String maxFailures) {
		this.maxFailures = maxFailures;
	}

	public String getMinSuccessPercentage() {
		return minSuccessPercentage;
	}

	/**
	 * Minimum success percentage allowed.
	 * 
	 * @param minSuccessPercentage
	 */
	public void setMinSuccessPercentage(String minSuccessPercentage) {
		this.minSuccessPercentage = minSuccessPercentage;
	}

	public void setProjectFolder(String theFolder) {
		projectFolder = theFolder;
	}

	/**
	 * Jira REST API version used in the request paths. If a value is not
	 * provided it will have default 2.
	 */
	public String getJiraApiVersion() {
		return jiraApiVersion;
	}

	public void setJiraApiVersion(String jiraApiVersion) {
		this.jiraApiVersion = jiraApiVersion;
	}

	/**
	 * Registers an SSL factory for https and a plain factory for http in a pooling connection
	 * manager. The client gets a cookie store, so cookies set by one response go with later
	 * requests. new URL throws MalformedURLException for a bad url before any request is sent.
	 */
	private void initialize(String jiraUrl) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, MalformedURLException {

		SSLConnectionSocketFactory sslsf = SSLConnectionSocketFactory.getSocketFactory();

		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
				.<ConnectionSocketFactory> create()
				.register("https", sslsf)
				.register("http", new PlainConnectionSocketFactory()).build();

		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(
				socketFactoryRegistry);

		URL url = new URL(jiraUrl);

		CookieStore cookieStore = new BasicCookieStore();
		httpClient = HttpClients.custom().setConnectionManager(cm)
				.setDefaultCookieStore(cookieStore).build();

	}

	/**
	 * Validates settings, reads credentials, logs in and posts the report. Failures before posting
	 * are printed and rethrown as BuildException so the build stops, while a failure while posting
	 * is only printed.
	 */
	@Override
	public void execute() throws BuildException {

		if (jiraApiVersion == null) {
			System.out.println("jiraApiVersion is not set, using default value.");
			jiraApiVersion = DefaultJiraVersion;
		}
		if (reportFolder == null) {
			reportFolder = "report";
			System.err.println("Report Folder set. Setting to " + reportFolder);
		}

		if (jiraCreds == null)
			throw new BuildException("Jira Credentials has not been set properly.");

		// A value starting with ${ is an Ant property reference that was never resolved, so it is
		// rejected like an unset value.
		if (jiraCreds.startsWith("${"))
			throw new BuildException("Jira Credentials has not been set properly.");

		if (ticketId == null)
			throw new BuildException("TicketId has not been set properly.");

		if (ticketId.startsWith("${"))
			throw new BuildException("TicketId has not been set properly.");

		if (maxFailures == null) {
			System.out.println("maxFailures is not set, using empty value.");
			maxFailures = "";
		}

		if (minSuccessPercentage == null) {
			System.out.println("minSuccessPercentage is not set, using empty value.");
			minSuccessPercentage = "";
		}

		try {
			// Reading the Jira credentials json file.
			String baseDir = "";
			// Both the credentials file and the report are resolved against the project base
			// directory; for example, base /work with conf/creds.json gives /work/conf/creds.json.
			baseDir = getProject().getBaseDir().getAbsolutePath() + "/";

			File jsonReportFile = new File(baseDir + jiraCreds);

			JSONObject jsonJiraCreds = new JSONObject(
					StreamUtils.readStream(jsonReportFile));

			String username = "";
			String password = "";

			// All three keys are checked before any is read, so a missing key gives a named
			// message rather than a JSONException from getString.
			if (!jsonJiraCreds.has("url"))
				throw new BuildException(
						"Missing parameter 'url' in jiraCreds file.");
			if (!jsonJiraCreds.has("username"))
				throw new BuildException(
						"Missing parameter 'username' in jiraCreds file.");
			if (!jsonJiraCreds.has("password"))
				throw new BuildException(
						"Missing parameter 'password' in jiraCreds file.");

			jiraUrl = jsonJiraCreds.getString("url");
			username = jsonJiraCreds.getString("username");
			password = jsonJiraCreds.getString("password");

			initialize(jiraUrl);
			// login sets encodedCreds, so it must stay before saveScenarioResultToJira.
			String restResponse = login(username, password);

			System.out.println(restResponse);
			try {
				// With the default folder this becomes, for example, /work/report/execution.json.
				String jsonReport = baseDir + reportFolder + "/execution.json";
				saveScenarioResultToJira(jsonReport);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {

			e.printStackTrace();
			throw new BuildException(e);

		}

	}

	/*
	 * Fetches the ticket and returns the raw JSON response.
	 */
	private String searchTicket() throws IOException, JSONException, Exception {

		String tmpURL = getHTTPSecureProtocol();

		HttpGet httpGet = new HttpGet(tmpURL.concat("rest/api/" + jiraApiVersion + "/issue/" + ticketId));

		try {
			httpGet.setHeader("Authorization", "Basic ".concat(encodedCreds));
			httpGet.setHeader("Content-Type", "application/json");

			HttpResponse response = httpClient.execute(httpGet);
			return getBodyString(response.getEntity());
		} finally {
			httpGet.releaseConnection();
		}

	}

	/*
	 * Posts the given text as a comment on the ticket.
	 */
	private String updateTicketWithComment(String comment) throws IOException, JSONException, Exception {

		String tmpURL = getHTTPSecureProtocol();

		HttpPost httpPost = new HttpPost(tmpURL.
				concat("rest/api/" + jiraApiVersion + "/issue/" + ticketId + "/comment"));

		try {

			httpPost.setHeader("Authorization", "Basic ".concat(encodedCreds));
			httpPost.setHeader("Content-Type", "application/json");

			JSONObject jsonDataInput = new JSONObject();
			jsonDataInput.put("body", comment);

			httpPost.setEntity(new StringEntity(jsonDataInput.toString()));
			HttpResponse httpResponse = httpClient.execute(httpPost);

			String restResponse = getBodyString(httpResponse.getEntity());

			if (!restResponse.isEmpty())
				return "Jira Update Ticket is completed.";

			else
				return "Change was not applied, please verify url provided [" + jiraUrl + "].";

		} catch (Exception ex) {
			throw ex;
		}

		finally {
			httpPost.releaseConnection();
		}

	}

	public String getHTTPSecureProtocol() {

		URL url;
		try {
			url = new URL(jiraUrl);

			String tmp = "https://".concat(url.getAuthority()).concat("/");

			return tmp;

		} catch (MalformedURLException e) {

			e.printStackTrace();
		}

		return jiraUrl;
	}

	public String getHTTPNonSecureProtocol() {

		URL url;
		try {
			url = new URL(jiraUrl);

			String tmp = "http://".concat(url.getHost()).concat("/");

			return tmp;

		} catch (MalformedURLException e) {

			e.printStackTrace();
		}

		return jiraUrl;

	}

	/**
	 * Stores the Base64 form of username:password, then requests createmeta as a check. The status
	 * is tested by searching the response's string form for HTTP/1.1 200. On a match, the result
	 * is Successful when the projects array has at least one entry and Failed otherwise.
	 */
	public String login(String username, String password) throws IOException, JSONException, Exception {

		String tmpURL = getHTTPSecureProtocol();

		HttpGet httpGetLogin = new HttpGet(tmpURL
				.concat("rest/api/" + jiraApiVersion + "/issue/createmeta"));

		try {

			String creds = username.concat(":").concat(password);
			encodedCreds = encodeString(creds);

			httpGetLogin.setHeader("Content-Type", "application/json");
			httpGetLogin.setHeader("Authorization", "Basic ".concat(encodedCreds));

			HttpResponse response1 = httpClient.execute(httpGetLogin);

			String restResponse = getBodyString(response1.getEntity());

			if (!response1.toString().contains("HTTP/1.1 200"))
				return "No Jira response";

			JSONObject jiraResopnse = new JSONObject(restResponse);

			return "Jira response was "
					+ (jiraResopnse.getJSONArray("projects").length() >= 1 ? "Successful"
							: "Failed");

		}

		finally {

			httpGetLogin.releaseConnection();
		}

	}

	/**
	 * Sets sample values through the setters and calls execute directly, without an Ant build
	 * file.
	 */
	public static void main(String[] args) throws Exception {

		UpdateJiraTicket uTicket = new UpdateJiraTicket();
		uTicket.setJiraCreds("ExampleCustomer/jiraCreds.json");
		uTicket.setTicketId("AIQ-2810");
		uTicket.setReportFolder("ExampleCustomer/ExampleCustomer_reports");

		uTicket.setMaxFailures("60");
		uTicket.setJiraApiVersion("2");
		uTicket.setMinSuccessPercentage("0");
		uTicket.setProjectFolder("E:/Code/BlueprintCICD/");

		uTicket.execute();
	}

	/**
	 * Appends one labelled line for each report key present, in a fixed order, then posts the
	 * text. Any exception, including the missing-file BuildException, is printed and gives false;
	 * true means the comment request returned.
	 */
	private boolean saveScenarioResultToJira(String filePath) {

		File reportFile = new File(filePath);
		try {

			if (!reportFile.exists())
				throw new BuildException("Missing report file [" + filePath + "]");

			String scenarioResults = StreamUtils.readStream(reportFile);
			JSONObject jsonFile = new JSONObject(scenarioResults);

			StringBuilder sb = new StringBuilder();

			// initialTime and created both write a Date line, so a report with both keys gets two.
			if (jsonFile.has("initialTime")) {
				sb.append("Date: ".concat(jsonFile.getString("initialTime"))).append("\n");
			}

			if (jsonFile.has("created")) {
				sb.append("Date: ").append(jsonFile.getString("created")).append("\n");
			}

			// Each object-valued entry adds seven count lines, and non-object entries are skipped.
			// If an object lacks one of the seven keys, getInt throws and no comment is posted.
			if (jsonFile.has("blueprintDetails")) {
				JSONObject blueprintDetails = jsonFile.getJSONObject("blueprintDetails");

				Iterator<String> keys = blueprintDetails.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					if (blueprintDetails.get(key) instanceof JSONObject) {

						sb.append("Succes Extractors: ")
								.append(blueprintDetails.getJSONObject(key).getInt("successExtractors"))
								.append("\n");
						sb.append("Failed Extractors: ")
								.append(blueprintDetails.getJSONObject(key).getInt("failedExtractors"))
								.append("\n");
						sb.append("Success Validators: ")
								.append(blueprintDetails.getJSONObject(key).getInt("successValidators"))
								.append("\n");
						sb.append("Failed Validators: ")
								.append(blueprintDetails.getJSONObject(key).getInt("failedValidators"))
								.append("\n");
						sb.append("Failed SmartTags: ")
								.append(blueprintDetails.getJSONObject(key).getInt("failedActionsSmartTags"))
								.append("\n");
						sb.append("Total Browsers: ")
								.append(blueprintDetails.getJSONObject(key).getInt("totalBrowsers"))
								.append("\n");
						sb.append("Slow Requests: ")
								.append(blueprintDetails.getJSONObject(key).getInt("slowRequests"))
								.append("\n");
					}
				}
			}

			// totalDuration is printed as given with "seconds" added, whereas duration is an int
			// passed to Util.convertIntToFormatedDate.
			if (jsonFile.has("totalDuration")) {
				sb.append("Duration: ").append(jsonFile.getString("totalDuration")).append(" seconds.")
						.append("\n");
			}

			if (jsonFile.has("duration")) {
				sb.append("Duration: ").append(Util.convertIntToFormatedDate(jsonFile.getInt("duration")))
						.append("\n");
			}

			if (jsonFile.has("aiqVersion")) {
				sb.append("AIQ Version: ").append(String.valueOf(jsonFile.getString("aiqVersion")))
						.append("\n");
			}

			if (jsonFile.has("failures")) {
				sb.append("Failures: ").append(String.valueOf(jsonFile.getInt("failures"))).append("\n");
			}

			if (jsonFile.has("success")) {
				sb.append("Successes: ").append(String.valueOf(jsonFile.getInt("success"))).append("\n");
			}

			if (jsonFile.has("project")) {
				sb.append("Project: ").append(jsonFile.getString("project")).append("\n");
			}

			if (jsonFile.has("branch")) {
				sb.append("Branch: ").append(jsonFile.getString("branch")).append("\n");
			}

			if (jsonFile.has("buildNumber")) {
				sb.append("Build Number: ").append(jsonFile.getString("buildNumber")).append("\n");
			}

			if (jsonFile.has("scenarioName")) {
				sb.append("Name: ").append(jsonFile.getString("scenarioName")).append("\n");
			}

			// The url is appended last, with no label and no newline.
			if (jsonFile.has("url")) {
				String dashBoardLink = jsonFile.getString("url");

				sb.append(dashBoardLink);
			}

			updateTicketWithComment(sb.toString());

			return true;

		} catch (Exception ex) {

			ex.printStackTrace();

		}

		return false;

	}

	/**
	 * getBytes uses the platform default charset before the Base64 encoding.
	 */
	private String encodeString(String parameter) {
		return Base64.getEncoder().encodeToString(parameter.getBytes());
	}

	/**
	 * Reads the stream in 1000-byte chunks until read returns -1, decoding each chunk with the
	 * default charset; try-with-resources closes the stream.
	 */
	private String getBodyString(HttpEntity entity1) throws Exception {

		StringBuilder sb = new StringBuilder();

		try (InputStream is = entity1.getContent()) {

			byte[] data = new byte[1000];

			int read;

			while ((read = is.read(data)) >= 0)
				sb.append(new String(data, 0, read));

			is.close();

		}

		return sb.toString();

	}

}
