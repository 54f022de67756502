package com.peldaria.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.tools.ant.BuildException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;
import com.peldaria.ivy.S3Client;
import com.peldaria.stubs.AiqStandIn;
import com.peldaria.stubs.S3StandIn;

/** Report, UploadToDashboard, S3Download and HouseKeeping through Ant against the S3 (s3proxy) and AIQ stand-ins. */
public class S3TasksTest {

	private static final String BUCKET = "dashboards";
	private static final String SCENARIOS = "products/shop/qa/scenarios/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String endpoint;
	private AiqStandIn aiq;
	private S3Client s3;

	@BeforeClass
	public static void startS3() throws Exception {
		endpoint = S3StandIn.start(0, BUCKET);
	}

	@Before
	public void setUp() throws Exception {
		System.setProperty("s3.endpoint", endpoint);
		s3 = new S3Client(S3StandIn.IDENTITY, S3StandIn.CREDENTIAL);
		s3.deleteFolder(BUCKET, "products");
		aiq = AiqStandIn.start(0, tmp.newFolder("repository"));
		AntSupport.write(tmp.getRoot(), "aiq.json", "{\"controller\":{\"username\":\"peldaria\",\"password\":\"peldaria\",\"workFolder\":\"work/\"}}");
		AntSupport.write(tmp.getRoot(), "consoleDetails.json", "{\"instanceId\":\"i-1\",\"url\":\"" + aiq.getURL() + "\"}");
		AntSupport.write(tmp.getRoot(), "s3.properties", "AWS_ACCESS_KEY_ID=" + S3StandIn.IDENTITY + "\nAWS_SECRET_ACCESS_KEY=" + S3StandIn.CREDENTIAL + "\n");
	}

	@After
	public void tearDown() throws Exception {
		aiq.stop();
		System.clearProperty("s3.endpoint");
	}

	@Test
	public void reportOfAScenarioRunGoesToTheDashboardAndComesBack() throws Exception {
		results("<failure message=\"Resource not found: missing.csv\"/>");
		AntSupport.run(tmp.getRoot(), "<Report product=\"shop\" environment=\"qa\" executionType=\"scenarios\""
				+ " projectName=\"cart.scenario\" buildVersion=\"7\" aiqCreds=\"aiq.json\" bucketBase=\"" + BUCKET + "\"/>");
		JSONObject execution = new JSONObject(AntSupport.read(new File(tmp.getRoot(), "report/execution.json")));
		assertEquals(1, execution.getInt("success"));
		assertEquals(1, execution.getInt("failures"));
		assertEquals("7", execution.getString("buildVersion"));
		assertTrue(execution.getString("url").endsWith("/products/shop/qa/scenarios/cart/7/report.html"));
		String html = AntSupport.read(new File(tmp.getRoot(), "report/report.html"));
		assertTrue(html, html.contains("Resource not found: missing.csv"));
		assertEquals(0, new File(tmp.getRoot(), "results").list().length);

		AntSupport.run(tmp.getRoot(), "<UploadToDashboard credentials=\"s3.properties\" aiqCreds=\"aiq.json\""
				+ " consoleDetails=\"consoleDetails.json\" product=\"shop\" environment=\"qa\" executionType=\"scenarios\""
				+ " projectName=\"cart\" buildVersion=\"7\" reportFolder=\"report\" bucketBase=\"" + BUCKET + "\"/>\n"
				+ "<S3Download credentials=\"" + new File(tmp.getRoot(), "s3.properties") + "\" bucketBase=\"" + BUCKET
				+ "\" remoteFolder=\"" + SCENARIOS + "cart/7\" localFolder=\"" + new File(tmp.getRoot(), "back") + "\"/>");
		assertTrue(s3.fileExists(BUCKET, SCENARIOS + "cart/latest/report.html"));
		JSONObject history = json(SCENARIOS + "history.json");
		assertEquals("7", history.getJSONArray("results").getJSONObject(0).getString("buildVersion"));
		assertEquals(AiqStandIn.VERSION, history.getJSONArray("latests").getJSONObject(0).getString("aiqVersion"));
		JSONObject back = new JSONObject(AntSupport.read(new File(tmp.getRoot(), "back/execution.json")));
		assertEquals("cart", back.getString("scenarioName"));
		assertEquals(html, AntSupport.read(new File(tmp.getRoot(), "back/report.html")));
		AntSupport.run(tmp.getRoot(), "<S3Download credentials=\"" + new File(tmp.getRoot(), "s3.properties") + "\" bucketBase=\"" + BUCKET
				+ "\" remoteFolder=\"" + SCENARIOS + "cart/7/\" localFolder=\"" + new File(tmp.getRoot(), "again") + "\"/>");
		assertEquals(html, AntSupport.read(new File(tmp.getRoot(), "again/report.html")));
	}

	@Test
	public void uploadRebuildsHistoryFromEveryExecutionAndReportShowsIt() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			for (String build : new String[] { "1", "2", "3" }) {
				// build 1 ran in a time zone whose short name is not of three letters
				TimeZone.setDefault(build.equals("1") ? TimeZone.getTimeZone("Australia/Sydney") : zone);
				results(build.equals("2") ? "<failure message=\"timeout\"/>" : "");
				AntSupport.run(tmp.getRoot(), "<Report product=\"shop\" environment=\"qa\" executionType=\"scenarios\""
						+ " projectName=\"cart\" buildVersion=\"" + build + "\" aiqCreds=\"aiq.json\" bucketBase=\"" + BUCKET
						+ "\" credentials=\"s3.properties\"/>\n<UploadToDashboard credentials=\"s3.properties\""
						+ " aiqCreds=\"aiq.json\" consoleDetails=\"consoleDetails.json\" product=\"shop\" environment=\"qa\""
						+ " executionType=\"scenarios\" projectName=\"cart\" buildVersion=\"" + build + "\" reportFolder=\"report\""
						+ " bucketBase=\"" + BUCKET + "\"/>");
			}
		} finally {
			TimeZone.setDefault(zone);
		}
		JSONObject history = json(SCENARIOS + "history.json");
		JSONArray results = history.getJSONArray("results");
		List<String> builds = new ArrayList<String>();
		for (int i = 0; i < results.length(); i++) {
			builds.add(results.getJSONObject(i).getString("buildVersion"));
		}
		Collections.sort(builds);
		assertEquals("[1, 2, 3]", builds.toString());
		assertEquals("3", history.getJSONArray("latests").getJSONObject(0).getString("buildVersion"));
		// build 3's report averaged the two executions before it, read from history.json on S3
		String html = IOUtils.toString(s3.getData(BUCKET + "/" + SCENARIOS + "cart/3", "report.html"), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("(1/2 passed)"));
	}

	@Test
	public void houseKeepingKeepsTheNewestBuildsOfTheElement() throws Exception {
		File page = AntSupport.write(tmp.getRoot(), "page.html", "<html/>");
		for (String folder : new String[] { "cart/1", "cart/2", "cart/3", "cart/4", "cart/latest", "other/1" }) {
			s3.addFile(BUCKET + "/" + SCENARIOS + folder, page, "report.html");
		}
		AntSupport.run(tmp.getRoot(), "<HouseKeeping product=\"shop\" environment=\"qa\" executionType=\"scenarios\""
				+ " elementName=\"cart\" keep=\"2\" credentials=\"s3.properties\" bucketBase=\"" + BUCKET + "\"/>");
		assertEquals("[" + SCENARIOS + "cart/3/, " + SCENARIOS + "cart/4/, " + SCENARIOS + "cart/latest/]",
				sorted(s3.listFolders(BUCKET, SCENARIOS + "cart")));
		assertTrue(s3.fileExists(BUCKET, SCENARIOS + "other/1/report.html"));

		// blueprint builds sit right under the execution type
		for (String folder : new String[] { "1", "2", "3", "latest" }) {
			s3.addFile(BUCKET + "/products/shop/qa/blueprints/" + folder, page, "execution.json");
		}
		AntSupport.run(tmp.getRoot(), "<HouseKeeping product=\"shop\" environment=\"qa\" executionType=\"blueprints\""
				+ " keep=\"1\" credentials=\"s3.properties\" bucketBase=\"" + BUCKET + "\"/>");
		assertEquals("[products/shop/qa/blueprints/3/, products/shop/qa/blueprints/latest/]",
				sorted(s3.listFolders(BUCKET, "products/shop/qa/blueprints")));
	}

	@Test
	public void missingCredentialsFileFallsBackOnSystemProperties() throws Exception {
		File page = AntSupport.write(tmp.getRoot(), "page.html", "<html/>");
		s3.addFile(BUCKET + "/" + SCENARIOS + "cart/1", page, "report.html");
		s3.addFile(BUCKET + "/" + SCENARIOS + "cart/2", page, "report.html");
		String houseKeeping = "<HouseKeeping product=\"shop\" environment=\"qa\" executionType=\"scenarios\""
				+ " elementName=\"cart\" keep=\"1\" credentials=\"missing.properties\" bucketBase=\"" + BUCKET + "\"/>";
		try {
			AntSupport.run(tmp.getRoot(), houseKeeping);
			fail("without keys the requests are anonymous and refused");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Access Denied") || e.getMessage().contains("AccessDenied"));
		}
		System.setProperty("AWS_ACCESS_KEY_ID", S3StandIn.IDENTITY);
		System.setProperty("AWS_SECRET_ACCESS_KEY", S3StandIn.CREDENTIAL);
		try {
			AntSupport.run(tmp.getRoot(), houseKeeping);
		} finally {
			System.clearProperty("AWS_ACCESS_KEY_ID");
			System.clearProperty("AWS_SECRET_ACCESS_KEY");
		}
		assertFalse(s3.fileExists(BUCKET, SCENARIOS + "cart/1/report.html"));
		assertTrue(s3.fileExists(BUCKET, SCENARIOS + "cart/2/report.html"));
	}

	/** A results folder as FetchScenarioResults leaves it: a JUnit XML per testcase and the scenario's properties. */
	private void results(String checkoutFailure) throws Exception {
		AntSupport.write(tmp.getRoot(), "results/cart_Login_1.xml", "<testsuite name=\"cart\"><testcase classname=\"cart\" name=\"Login\" time=\"1.5\"/></testsuite>");
		AntSupport.write(tmp.getRoot(), "results/cart_Checkout_2.xml", "<testsuite name=\"cart\"><testcase classname=\"cart\" name=\"Checkout\" time=\"2.0\">"
				+ checkoutFailure + "</testcase></testsuite>");
		AntSupport.write(tmp.getRoot(), "results/cart_results.properties", "initial=" + System.currentTimeMillis() + "\nduration=75\nadminDuration=0:1:15\n");
	}

	private JSONObject json(String key) throws Exception {
		try (InputStream in = s3.getData(BUCKET, key)) {
			return new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
		}
	}

	private static String sorted(java.util.Collection<String> values) {
		List<String> list = new ArrayList<String>(values);
		Collections.sort(list);
		return list.toString();
	}
}
