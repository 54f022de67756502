package com.peldaria.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.peldaria.AntSupport;
import com.peldaria.ci.git.GitDashboardTasksTest;
import com.peldaria.stubs.AiqStandIn;
import com.peldaria.stubs.S3StandIn;

/** The S3 dashboard tasks through Ant against s3proxy in-process; each test reads back what the task wrote. */
public class S3DashboardTasksTest {

	private static AmazonS3 s3;
	private static int buckets;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String bucket;
	private File dir;

	@BeforeClass
	public static void startS3() throws Exception {
		String endpoint = S3StandIn.start(0);
		System.setProperty("s3.endpoint", endpoint);
		s3 = AmazonS3ClientBuilder.standard().withEndpointConfiguration(new EndpointConfiguration(endpoint, "us-west-2"))
				.withPathStyleAccessEnabled(true).withCredentials(new AWSStaticCredentialsProvider(
						new BasicAWSCredentials(S3StandIn.IDENTITY, S3StandIn.CREDENTIAL))).build();
	}

	@Before
	public void setUp() throws Exception {
		bucket = "dash" + (++buckets);
		s3.createBucket(bucket);
		dir = tmp.newFolder("build");
		AntSupport.write(dir, "s3.properties", "AWS_ACCESS_KEY_ID=" + S3StandIn.IDENTITY + "\nAWS_SECRET_ACCESS_KEY="
				+ S3StandIn.CREDENTIAL + "\n");
	}

	@Test
	public void projectDashboardMergesTheHistoriesOfEveryExecutionType() throws Exception {
		putHistories("shop", "qa", "5.1");
		AntSupport.run(dir, "<ProjectDashboard credentials=\"s3.properties\" bucketBase=\"" + bucket + "\" customer=\"acme\" product=\"shop\""
				+ " environment=\"qa\" executionType=\"scenarios\" buildVersion=\"5.1\"/>");
		JSONObject results = new JSONObject(get("products/shop/qa/results.json"));
		assertEquals(2, results.getJSONArray("history").length());
		assertEquals(2, results.getJSONArray("latest").length());
		String histories = results.getJSONArray("history").toString();
		assertTrue(histories.contains("\"scenarioName\":\"checkout\""));
		assertTrue(histories.contains("\"executionName\":\"home\""));
	}

	@Test
	public void productsDashboardListsEveryProductOnTheMainAndHistoryPages() throws Exception {
		AiqStandIn aiq = AiqStandIn.start(0, tmp.newFolder("repository"));
		try {
			AntSupport.write(dir, "aiq.json", "{\"controller\":{\"url\":\"" + aiq.getURL()
					+ "\",\"username\":\"peldaria\",\"password\":\"peldaria\",\"workFolder\":\"work/\"}}");
			StringBuilder body = new StringBuilder();
			for (String[] build : new String[][] { { "shop", "qa", "5.1" }, { "admin", "prod", "7.0" } }) {
				GitDashboardTasksTest.writeScenarioResults(new File(dir, "results-" + build[0]), "checkout");
				String where = " product=\"" + build[0] + "\" environment=\"" + build[1] + "\" executionType=\"scenarios\""
						+ " buildVersion=\"" + build[2] + "\"";
				body.append("<Report aiqCreds=\"aiq.json\" resultsFolder=\"results-").append(build[0])
						.append("\" reportFolder=\"report\" projectName=\"checkout\"").append(where).append("/>\n")
						.append("<UploadToDashboard credentials=\"s3.properties\" bucketBase=\"").append(bucket)
						.append("\" aiqCreds=\"aiq.json\" reportFolder=\"report\" projectName=\"checkout\"").append(where).append("/>\n")
						.append("<ProjectDashboard credentials=\"s3.properties\" bucketBase=\"").append(bucket)
						.append("\" customer=\"acme\"").append(where).append("/>\n");
			}
			AntSupport.run(dir, body + "<ProductsDashboard credentials=\"s3.properties\" bucketBase=\"" + bucket
					+ "\" customer=\"acme\"/>");
		} finally {
			aiq.stop();
		}
		JSONArray environments = new JSONArray(get("products/environment.json"));
		assertEquals(2, environments.length());
		for (int i = 0; i < 2; i++) {
			JSONObject product = environments.getJSONObject(i);
			assertEquals(product.getString("productName").equals("shop") ? "qa" : "prod",
					product.getJSONArray("environments").getString(0));
		}
		String main = get("products/main.html");
		assertTrue(main.contains("shop/qa/scenarios/checkout/5.1/report.html"));
		assertTrue(main.contains("admin/prod/scenarios/checkout/7.0/report.html"));
		assertTrue(get("products/shop/qa/history.html").contains("scenarios/checkout/5.1/report.html"));
		String history = get("products/admin/prod/history.html");
		assertTrue(history.contains("(latest) 7.0"));
		assertTrue(history.contains("scenarios/checkout/7.0/report.html"));
	}

	@Test
	public void dashboardHasARowPerProjectReport() throws Exception {
		put("projects/billing/master/latest/report.json", new JSONObject().put("success", 9).put("failures", 1)
				.put("initialTime", "2026-12-01T10:00:00").put("totalDuration", "0:2:5").toString());
		put("projects/search/master/latest/report.json", new JSONObject().put("success", 1).put("failures", 3)
				.put("initialTime", "2026-12-02T11:00:00").put("totalDuration", "0:0:40").toString());
		AntSupport.run(dir, "<Dashboard credentials=\"s3.properties\" bucketBase=\"" + bucket + "\" customer=\"acme\"/>");
		String page = get("projects/Dashboard.html");
		assertTrue(page.contains("<a class='link' href='billing/Dashboard.html'>billing</a></td><td class='link'>master</td>"));
		assertTrue(page.contains("<td class='center info-green'>90%</td>"));
		assertTrue(page.contains("<a class='link' href='search/Dashboard.html'>search</a>"));
		assertTrue(page.contains("<td class='center info-red'>25%</td>"));
	}

	@Test
	public void blueprintReportsUploadedThenTheirExecutionPagesAreWrittenAndHouseKeepingKeepsLatest() throws Exception {
		// a build folder without execution.json is deleted when the history is rebuilt
		put("products/shop/qa/blueprints/2.2.9/scripts.zip", "left over");
		AiqStandIn aiq = AiqStandIn.start(0, tmp.newFolder("repository"));
		try {
			AntSupport.write(dir, "aiq.json", "{\"controller\":{\"url\":\"" + aiq.getURL()
					+ "\",\"username\":\"peldaria\",\"password\":\"peldaria\",\"workFolder\":\"work\"}}");
			AntSupport.write(dir, "template.json", "{\"blueprint\":{\"validDomains\":[\"shop.example\",\"blog.example\"],"
					+ "\"browser\":\"firefox\",\"maxBrowsers\":2,\"delay\":100,\"dplType\":\"HashDPL\",\"blueprintType\":\"web\"}}");
			AntSupport.write(dir, "dataset.json", "{\"dataSetNames\":[{\"name\":\"users1\",\"values\":{\"user\":\"ann\","
					+ "\"city\":\"Oslo\"},\"used\":true},{\"name\":\"users2\",\"values\":{\"user\":\"bob\",\"city\":\"\"},\"used\":true}]}");
			StringBuilder body = new StringBuilder();
			for (String build : new String[] { "2.3.0", "2.4.0" }) {
				body.append("<CreateBlueprint aiqCreds=\"aiq.json\" projectName=\"shop\" buildVersion=\"").append(build)
						.append("\" template=\"template.json\" dataset=\"dataset.json\" outputFolder=\"report\" customer=\"acme\"/>\n")
						.append("<UploadReportToS3 credentials=\"s3.properties\" bucketBase=\"").append(bucket).append("\" product=\"shop\"")
						.append(" environment=\"qa\" executionType=\"blueprints\" buildVersion=\"").append(build).append("\" reportFolder=\"report\"/>\n");
			}
			// S3 keeps times in seconds: the pages are written a second after latest/
			AntSupport.run(dir, body + "<sleep seconds=\"1\"/>\n<BlueprintDashboard credentials=\"s3.properties\" bucketBase=\"" + bucket + "\" customer=\"acme\" product=\"shop\""
					+ " environment=\"qa\" executionType=\"blueprints\"/>");
		} finally {
			aiq.stop();
		}
		String folder = "products/shop/qa/blueprints/";
		assertFalse(s3.doesObjectExist(bucket, folder + "2.2.9/scripts.zip"));
		assertEquals("https://" + bucket + ".s3.amazonaws.com/" + folder + "2.4.0/blueprintExecution.html",
				new JSONObject(get(folder + "latest/execution.json")).getString("url"));
		assertTrue(get(folder + "2.3.0/RequestsTxt.html").length() > 0);
		JSONObject history = new JSONObject(get(folder + "history.json"));
		// each build's two executions, then the second of latest/ (only one goes to "latests")
		JSONArray results = history.getJSONArray("results");
		assertEquals(5, results.length());
		assertEquals(1, history.getJSONArray("latests").length());
		for (int i = 0; i < 2; i++) {
			JSONObject execution = results.getJSONObject(i);
			assertEquals(execution.getString("executionName").equals("users1") ? 0 : 2, execution.getInt("failedRequests"));
		}
		assertEquals(1, new JSONObject(get("products/shop/qa/results.json")).getJSONArray("latest").length());

		// the history page lists each build and links to its page
		String historyPage = get(folder + "blueprintExecution.html");
		assertTrue(historyPage, historyPage.contains("document.location = '2.3.0/blueprintExecution.html';"));
		assertTrue(historyPage, historyPage.contains("document.location = '2.4.0/blueprintExecution.html';"));
		String page = get(folder + "2.3.0/blueprintExecution.html");
		assertTrue(page.contains("<td>4</td><td>3</td><td>1</td>")); // smart tags: all, found, not found
		assertTrue(page.contains("<td>users2</td><td>https://shop.example/?city=</td><td>400</td>"));
		assertTrue(page.contains("<td id=\"successExtractions\">6</td>")); // this build's, not added up over the builds
		assertTrue(page.contains("<h2>Web blueprint Browsers</h2>"));
		assertFalse(page, page.matches("(?s).*(SLOWREQUESTS|SOURCETYPE|COVERAGE|_SETUP|BROWSERTITLE).*"));

		// the pages written into the build folders after latest/ do not make latest/ the oldest folder
		AntSupport.run(dir, "<HouseKeeping product=\"shop\" environment=\"qa\" executionType=\"blueprints\" keep=\"1\""
				+ " credentials=\"s3.properties\" bucketBase=\"" + bucket + "\"/>");
		assertFalse(s3.doesObjectExist(bucket, folder + "2.3.0/execution.json"));
		assertTrue(s3.doesObjectExist(bucket, folder + "2.4.0/blueprintExecution.html"));
		assertTrue(s3.doesObjectExist(bucket, folder + "latest/execution.json"));
	}

	/** history.json of a scenario build and of a blueprint build, as UploadToDashboard and UploadReportToS3 leave them. */
	private void putHistories(String product, String environment, String build) throws Exception {
		JSONObject scenario = new JSONObject().put("buildVersion", build).put("aiqVersion", "4.2").put("totalDuration", "0:1:10")
				.put("initialTime", "2026/12/01 10:00 UTC").put("scenarioType", "regression").put("failures", 1).put("success", 3)
				.put("scenarioName", "checkout").put("testcases", new JSONArray());
		put("products/" + product + "/" + environment + "/scenarios/history.json", new JSONObject()
				.put("results", new JSONArray().put(scenario)).put("latests", new JSONArray().put(scenario)).toString());
		JSONObject blueprint = new JSONObject().put("buildVersion", build).put("aiqVersion", "4.2").put("totalDuration", "00:05:00")
				.put("initialTime", "2026-12-01T10:00:00").put("executionName", "home").put("type", "web").put("actionsFound", 40)
				.put("pagesFound", 12).put("slowRequests", 3).put("failedRequests", 1).put("successValidators", 6)
				.put("failedValidations", 2).put("successExtractors", 4).put("failedExtractors", 0).put("scenarioName", "crawl")
				.put("testcases", new JSONArray());
		put("products/" + product + "/" + environment + "/blueprints/history.json", new JSONObject()
				.put("results", new JSONArray().put(blueprint)).put("latests", new JSONArray().put(blueprint)).toString());
	}

	private void put(String key, String text) {
		s3.putObject(bucket, key, text);
	}

	private String get(String key) {
		return s3.getObjectAsString(bucket, key);
	}
}
