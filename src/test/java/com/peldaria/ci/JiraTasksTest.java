package com.peldaria.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.apache.tools.ant.BuildException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;
import com.peldaria.stubs.AiqStandIn;
import com.peldaria.stubs.JiraStandIn;

/** UpdateJiraTicket through Ant against the Jira stand-in (HTTPS), on reports made by Report and CreateBlueprint. */
public class JiraTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private JiraStandIn jira;
	private AiqStandIn aiq;

	@Before
	public void setUp() throws Exception {
		jira = JiraStandIn.start(0);
		aiq = AiqStandIn.start(0, tmp.newFolder("repository"));
		// the task's HTTP client trusts what the JVM trusts: the stand-in's self-signed key
		System.setProperty("javax.net.ssl.trustStore", jira.getTrustStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", JiraStandIn.STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		AntSupport.write(tmp.getRoot(), "jira.json", "{\"url\":\"" + jira.getURL() + "/secure/Dashboard.jspa\",\"username\":\"peldaria\",\"password\":\"peldaria\"}");
		AntSupport.write(tmp.getRoot(), "aiq.json", "{\"controller\":{\"url\":\"" + aiq.getURL() + "\",\"username\":\"peldaria\",\"password\":\"peldaria\","
				+ "\"workFolder\":\"work\"}}");
	}

	@After
	public void tearDown() throws Exception {
		// Cleared so other tests in the same JVM fall back to the default trust settings.
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
		jira.stop();
		aiq.stop();
	}

	@Test
	public void scenarioReportIsCommentedOnTheTicket() throws Exception {
		// One testcase passes and one fails, which gives "Failures: 1" and "Successes: 1" in the
		// comment.
		AntSupport.write(tmp.getRoot(), "results/cart_Login_1.xml", "<testsuite name=\"cart\"><testcase classname=\"cart\" name=\"Login\" time=\"1.5\"/></testsuite>");
		AntSupport.write(tmp.getRoot(), "results/cart_Checkout_2.xml", "<testsuite name=\"cart\"><testcase classname=\"cart\" name=\"Checkout\" time=\"2\">"
				+ "<failure message=\"timeout\"/></testcase></testsuite>");
		// adminDuration is quoted as-is in the comment's duration line.
		AntSupport.write(tmp.getRoot(), "results/cart_results.properties", "initial=1700000000000\nduration=75\nadminDuration=0:1:15\n");
		// UpdateJiraTicket has no reportFolder here, so it reads the report/execution.json that
		// Report writes.
		AntSupport.run(tmp.getRoot(), "<Report product=\"shop\" environment=\"qa\" executionType=\"scenarios\" projectName=\"cart\""
				+ " buildVersion=\"7\" aiqCreds=\"aiq.json\" bucketBase=\"dashboards\"/>\n"
				+ "<UpdateJiraTicket jiraCreds=\"jira.json\" ticketId=\"PEL-12\"/>");
		List<String> comments = jira.getComments("PEL-12");
		assertEquals(1, comments.size());
		String comment = comments.get(0);
		assertTrue(comment, comment.contains("Failures: 1\n"));
		assertTrue(comment, comment.contains("Successes: 1\n"));
		assertTrue(comment, comment.contains("Duration: 0:1:15 seconds."));
		// The link is built from product, environment, executionType, projectName and
		// buildVersion.
		assertTrue(comment, comment.endsWith("/products/shop/qa/scenarios/cart/7/report.html"));
	}

	@Test
	public void blueprintReportIsCommentedOnTheTicket() throws Exception {
		AntSupport.write(tmp.getRoot(), "template.json", "{\"blueprint\":{\"validDomains\":[\"shop.example\"],\"browser\":\"firefox\",\"maxBrowsers\":3,"
				+ "\"delay\":100,\"dplType\":\"HashDPL\",\"blueprintType\":\"web\"}}");
		AntSupport.run(tmp.getRoot(), "<CreateBlueprint aiqCreds=\"aiq.json\" projectName=\"shop\" buildVersion=\"4\""
				+ " template=\"template.json\" outputFolder=\"bp\" customer=\"ACME\"/>\n"
				+ "<UpdateJiraTicket jiraCreds=\"jira.json\" ticketId=\"PEL-3\" reportFolder=\"bp\"/>");
		String comment = jira.getComments("PEL-3").get(0);
		// Total Browsers is the template's maxBrowsers of 3.
		assertTrue(comment, comment.contains("Total Browsers: 3\n"));
		assertTrue(comment, comment.contains("Failed Validators: 0\n"));
		assertTrue(comment, comment.contains("AIQ Version: " + AiqStandIn.VERSION + "\n"));
	}

	@Test
	public void wrongPasswordPostsNothing() throws Exception {
		AntSupport.write(tmp.getRoot(), "report/execution.json", "{\"success\":2,\"failures\":0}");
		// The URL has no page path. Only the password differs from setUp.
		AntSupport.write(tmp.getRoot(), "jira.json", "{\"url\":\"" + jira.getURL() + "\",\"username\":\"peldaria\",\"password\":\"wrong\"}");
		// the task prints "No Jira response" for the refused login and goes on; Jira refuses the comment too
		AntSupport.run(tmp.getRoot(), "<UpdateJiraTicket jiraCreds=\"jira.json\" ticketId=\"PEL-1\"/>");
		// The refused login does not fail the build; the check is only that no comment was stored.
		assertTrue(jira.getComments("PEL-1").isEmpty());
	}

	@Test
	public void missingTicketIdFailsTheTask() throws Exception {
		try {
			AntSupport.run(tmp.getRoot(), "<UpdateJiraTicket jiraCreds=\"jira.json\"/>");
			fail();
		} catch (BuildException e) {
			// The ticket id is checked before any request is sent.
			assertEquals("TicketId has not been set properly.", e.getMessage());
		}
	}
}
