package com.peldaria.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;
import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.stubs.AiqStandIn;

/** CreateBlueprint, ConsumeBlueprint and ExtractAutovalidations through Ant against the AIQ stand-in. */
public class BlueprintTasksTest {

	/**
	 * Two domains and maxBrowsers 2, shared by every test here. The counts asserted below follow
	 * from the two domains.
	 */
	private static final String TEMPLATE = "{\"blueprint\":{\"validDomains\":[\"shop.example\",\"blog.example\"],"
			+ "\"browser\":\"firefox\",\"maxBrowsers\":2,\"delay\":100,\"dplType\":\"HashDPL\",\"blueprintType\":\"web\"}}";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AiqStandIn aiq;

	@Before
	public void startAiq() throws Exception {
		aiq = AiqStandIn.start(0, tmp.newFolder("repository"));
		AntSupport.write(tmp.getRoot(), "aiq.json", "{\"controller\":{\"url\":\"" + aiq.getURL() + "\",\"username\":\"peldaria\",\"password\":\"peldaria\","
				+ "\"workFolder\":\"work\"}}");
		AntSupport.write(tmp.getRoot(), "template.json", TEMPLATE);
	}

	@After
	public void stopAiq() throws Exception {
		aiq.stop();
	}

	private static JSONObject json(File file) throws Exception {
		return new JSONObject(AntSupport.read(file));
	}

	private PeldariaRestClient scanStarted(String template) throws Exception {
		PeldariaRestClient client = new PeldariaRestClient(aiq.getURL());
		assertTrue(client.logIn("peldaria", "peldaria"));
		assertEquals(1, client.createBlueprintFromTemplate(new JSONObject(template)));
		return client;
	}

	@Test
	public void createBlueprintWritesExecutionJsonAndEveryReport() throws Exception {
		// users3 has used=false and is left out of the results. users2 has an empty city, which is
		// what produces its failing requests.
		AntSupport.write(tmp.getRoot(), "dataset.json", "{\"dataSetNames\":[{\"name\":\"users1\",\"values\":{\"user\":\"ann\",\"city\":\"Oslo\"},\"used\":true},"
				+ "{\"name\":\"users2\",\"values\":{\"user\":\"bob\",\"city\":\"\"},\"used\":true},"
				+ "{\"name\":\"users3\",\"values\":{\"user\":\"cy\"},\"used\":false}]}");
		AntSupport.run(tmp.getRoot(), "<CreateBlueprint aiqCreds=\"aiq.json\" projectName=\"shop\" buildVersion=\"1.0.3\""
				+ " template=\"template.json\" dataset=\"dataset.json\" outputFolder=\"bp\" customer=\"ACME\"/>");
		File output = new File(tmp.getRoot(), "bp");
		for (String report : new String[] {"scripts.zip", "ValidationReport.html", "ValidationsTxt.html", "ValidationsJson.json",
				"SmokeTestReport.html", "ResponseTimeReport.html", "SmartTagReport.html", "RequestsTxt.html", "SmarttagsTxt.html",
				"SmarttagsTxtnotFound.html"}) {
			assertTrue(report, new File(output, report).isFile());
		}
		JSONObject execution = json(new File(output, "execution.json"));
		assertEquals("1.0.3", execution.getString("buildVersion"));
		assertEquals("firefox", execution.getJSONObject("report").getJSONObject("setup").getString("browser"));
		JSONObject details = execution.getJSONObject("blueprintDetails");
		assertEquals(3, details.length()); // two used rows and the blueprint type
		// 2 domains x (home + 2 columns); the empty city fails on both domains
		assertEquals(6, details.getJSONObject("users1").getInt("pagesFound"));
		assertEquals(0, details.getJSONObject("users1").getInt("failedRequests"));
		assertEquals(2, details.getJSONObject("users2").getInt("failedRequests"));
		assertEquals(66, details.getJSONObject("users2").getInt("ratioValidations"));
		assertEquals(12, details.getJSONObject("users2").getInt("totalActions"));
		// The blueprint is also saved to the controller's work folder, named after projectName.
		assertTrue(new File(aiq.getRepository(), "work/shop.abp").isFile());

		// the gate reads the computed results: the failing requests of users2 fail the build
		AntSupport.run(tmp.getRoot(), "<CheckBlueprintResults reportFolder=\"bp\" maxFailingRequests=\"2\"/>");
		try {
			// users2's 2 failing requests exceed this limit of 1, while the limit of 2 just above
			// passed.
			AntSupport.run(tmp.getRoot(), "<CheckBlueprintResults reportFolder=\"bp\" maxFailingRequests=\"1\"/>");
			fail("more failing requests than allowed must fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("got 2 requests with failing code"));
		}
	}

	@Test
	public void consumeBlueprintWaitsForTheRunningScanAndSavesIt() throws Exception {
		scanStarted(TEMPLATE);
		AntSupport.run(tmp.getRoot(), "<ConsumeBlueprint aiqCreds=\"aiq.json\" projectName=\"shop\" buildVersion=\"7\""
				+ " outputFolder=\"bp\" customer=\"ACME\"/>");
		JSONObject details = json(new File(tmp.getRoot(), "bp/execution.json")).getJSONObject("blueprintDetails");
		assertEquals(2, details.getJSONObject("default").getInt("pagesFound")); // the home page of each domain
		JSONObject saved = json(new File(aiq.getRepository(), "work/shop.abp"));
		assertEquals(new JSONArray().put("shop.example").put("blog.example").toString(), saved.getJSONArray("validDomains").toString());
		assertEquals(100, saved.getInt("delay"));

		// a mobile scan has no browser: it is saved as a mobile blueprint
		scanStarted(TEMPLATE.replace("\"browser\":\"firefox\",", "").replace("\"web\"", "\"mobile\""));
		AntSupport.run(tmp.getRoot(), "<ConsumeBlueprint aiqCreds=\"aiq.json\" projectName=\"app\" buildVersion=\"8\""
				+ " outputFolder=\"bp\" customer=\"ACME\"/>");
		// A mobile blueprint gets the .mbp extension instead of .abp.
		assertEquals("mobile", json(new File(aiq.getRepository(), "work/app.mbp")).getString("blueprintType"));
	}

	@Test
	public void extractAutovalidationsWritesThePassingValidationsOfTheSavedBlueprint() throws Exception {
		PeldariaRestClient client = scanStarted(TEMPLATE);
		// The pause lets the started scan reach both home pages. The extracted validations come
		// from those pages, one per domain.
		Thread.sleep(1500);
		assertTrue(client.saveBlueprint("{\"path\":\"SERVER/work/shop.abp\"}"));
		File output = new File(tmp.getRoot(), "autovalidations.json");
		AntSupport.run(tmp.getRoot(), "<ExtractAutovalidations aiqCreds=\"aiq.json\" output=\"" + output + "\"/>");
		JSONArray validations = new JSONArray(AntSupport.read(output));
		assertEquals(2, validations.length());
		// Validations follow the order of validDomains, so the second domain comes second.
		assertEquals("https://blog.example/", validations.getJSONObject(1).getString("url"));
	}

	@Test
	public void createBlueprintChecksItsInputs() throws Exception {
		try {
			AntSupport.run(tmp.getRoot(), "<CreateBlueprint aiqCreds=\"aiq.json\" projectName=\"shop\" buildVersion=\"1\""
					+ " template=\"template.json\" outputFolder=\"bp\"/>");
			fail("a missing customer must fail the build");
		} catch (BuildException e) {
			// With a valid template present, the missing customer alone fails the build.
			assertEquals("customer should not be null.", e.getMessage());
		}
		// A top-level key other than "blueprint" counts as a bad format.
		AntSupport.write(tmp.getRoot(), "template.json", "{\"scan\":{}}");
		try {
			AntSupport.run(tmp.getRoot(), "<CreateBlueprint aiqCreds=\"aiq.json\" projectName=\"shop\""
					+ " buildVersion=\"1\" template=\"template.json\" outputFolder=\"bp\" customer=\"ACME\"/>");
			fail("a template without \"blueprint\" must fail the build");
		} catch (BuildException e) {
			assertEquals("Blueprint template file has an incorrect format or is missing.", e.getMessage());
		}
		// Neither failed run wrote execution.json, so inputs are checked before any output is
		// written.
		assertFalse(new File(tmp.getRoot(), "bp/execution.json").exists());
	}
}
