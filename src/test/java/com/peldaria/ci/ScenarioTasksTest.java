package com.peldaria.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;
import com.peldaria.stubs.AiqStandIn;

/** ExecuteScenario then FetchScenarioResults through Ant against the AIQ stand-in, then the report gate. */
public class ScenarioTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AiqStandIn aiq;

	@Before
	public void startAiq() throws Exception {
		// A fresh server and repository for each test.
		aiq = AiqStandIn.start(0, tmp.newFolder("repository"));
	}

	@After
	public void stopAiq() throws Exception {
		aiq.stop();
	}

	@Test
	public void executeThenFetchLeavesTheJUnitXmlAndDurations() throws Exception {
		AntSupport.write(tmp.getRoot(), "aiq.json", "{\"controller\":{\"username\":\"peldaria\",\"password\":\"peldaria\",\"workFolder\":\"work/\"}}");
		AntSupport.write(tmp.getRoot(), "consoleDetails.json", "{\"instanceId\":\"i-1\",\"url\":\"" + aiq.getURL() + "\"}");
		// Each line is a testcase and its resources. missing.csv is never written, so Checkout
		// fails.
		AntSupport.write(tmp.getRoot(), "res/scen/shop.scenario", "# two testcases, the second names a resource never uploaded\n"
				+ "Login = login.js\nCheckout = checkout.js, missing.csv\n");
		AntSupport.write(tmp.getRoot(), "res/scen/login.js", "// login");
		AntSupport.write(tmp.getRoot(), "res/scen/checkout.js", "// checkout");
		// the scenario is missing on the server: ExecuteScenario uploads the folder first
		AntSupport.run(tmp.getRoot(), "<ExecuteScenario aiqCreds=\"aiq.json\" dir=\"res\" scenario=\"scen/shop.scenario\"/>\n"
				+ "<FetchScenarioResults aiqCreds=\"aiq.json\" consoleDetails=\"consoleDetails.json\""
				+ " scenario=\"scen/shop.scenario\" resultsFolder=\"results\"/>");
		// Uploaded under the workFolder from aiq.json, keeping the scenario's folder.
		assertTrue(new File(aiq.getRepository(), "work/scen/checkout.js").isFile());

		File results = new File(tmp.getRoot(), "results");
		// One file per testcase. listFiles has no fixed order, so both are read together.
		File[] xml = results.listFiles((dir, name) -> name.endsWith(".xml"));
		assertEquals(2, xml.length);
		String all = AntSupport.read(xml[0]) + AntSupport.read(xml[1]);
		assertTrue(all, all.contains("name=\"Login\""));
		assertTrue(all, all.contains("<failure message=\"Resource not found: missing.csv\"/>"));
		// Exactly one failure element across both files.
		assertEquals(1, all.split("<failure").length - 1);

		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(new File(results, "shop_results.properties"))) {
			properties.load(in);
		}
		assertTrue(properties.containsKey("initial"));
		// adminDuration is hours:minutes:seconds.
		assertTrue(properties.getProperty("adminDuration"), properties.getProperty("adminDuration").matches("\\d+:\\d+:\\d+"));
		assertTrue(properties.containsKey("fixedDuration"));

		// a report made from them fails the build for the failing testcase
		AntSupport.run(tmp.getRoot(), "<Report product=\"shop\" environment=\"qa\" executionType=\"scenarios\""
				+ " projectName=\"shop\" buildVersion=\"1\" aiqCreds=\"aiq.json\"/>");
		try {
			// One failed testcase exceeds the zero allowed.
			AntSupport.run(tmp.getRoot(), "<CheckScenarioResults maxAllowedFailures=\"0\"/>");
			fail("the failing testcase must fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("got 1 failed testcases"));
		}
	}
}
