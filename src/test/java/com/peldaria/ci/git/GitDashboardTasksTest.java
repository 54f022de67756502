package com.peldaria.ci.git;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.eclipse.jgit.api.Git;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;

/** The ci.git tasks through Ant, keeping the dashboards in a local bare repository (a real git remote). */
public class GitDashboardTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private File remote;
	private String work;

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder("build");
		remote = new File(tmp.getRoot(), "dashboards.git");
		// Bare, so pushes to it are accepted.
		Git.init().setBare(true).setDirectory(remote).call().close();
		// The remote gets a first commit, so it has a branch before any task clones it.
		File seed = tmp.newFolder("seed");
		try (Git git = Git.cloneRepository().setURI(remote.getAbsolutePath()).setDirectory(seed).call()) {
			AntSupport.write(seed, "README", "dashboards");
			git.add().addFilepattern("README").call();
			// Author and committer are given so the commit does not depend on user settings.
			git.commit().setMessage("start").setAuthor("ci", "ci@example.com").setCommitter("ci", "ci@example.com").call();
			git.push().call();
		}
		AntSupport.write(dir, "git.json", new JSONObject().put("repository", remote.getAbsolutePath()).put("username", "ci")
				.put("password", "").toString());
		// Not created here; DownloadRepository clones into it.
		work = new File(tmp.getRoot(), "work").getAbsolutePath();
	}

	@Test
	public void scenarioReportGoesThroughEveryTaskIntoTheRemote() throws Exception {
		writeScenarioResults(new File(dir, "results"), "checkout");
		new File(dir, "report").mkdirs();
		// In order: clone, report, history, project and product pages, then push back.
		AntSupport.run(dir, "<DownloadRepository credentials=\"git.json\" folder=\"" + work + "\"/>\n"
				+ "<GitReporter folder=\"" + work + "\" reportFolder=\"report\" resultsFolder=\"results\" product=\"shop\""
				+ " environment=\"qa\" executionType=\"scenarios\" projectName=\"checkout\" buildVersion=\"1.0.7\"/>\n"
				+ "<HistoryManager folder=\"" + work + "\" product=\"shop\" environment=\"qa\" executionType=\"scenarios\" buildVersion=\"1.0.7\"/>\n"
				+ "<ProjectManager folder=\"" + work + "\" customer=\"acme\" product=\"shop\" environment=\"qa\""
				+ " executionType=\"scenarios\" buildVersion=\"1.0.7\" projectName=\"checkout\"/>\n"
				+ "<ProductManager folder=\"" + work + "\" customer=\"acme\"/>\n"
				+ "<UploadRepository credentials=\"git.json\" folder=\"" + work + "\" customer=\"acme\"/>");

		File check = tmp.newFolder("check");
		// A fresh clone shows only what was pushed.
		Git.cloneRepository().setURI(remote.getAbsolutePath()).setDirectory(check).call().close();
		File products = new File(check, "reports/products");
		File scenarios = new File(products, "shop/qa/scenarios");
		assertTrue(new File(scenarios, "checkout/1.0.7/report.html").isFile());
		assertTrue(new File(scenarios, "checkout/latest/report.html").isFile());
		JSONObject execution = json(new File(scenarios, "checkout/1.0.7/execution.json"));
		assertEquals(1, execution.getInt("success"));
		assertEquals(1, execution.getInt("failures"));

		JSONObject history = json(new File(scenarios, "history.json"));
		assertEquals("1.0.7", history.getJSONArray("results").getJSONObject(0).getString("buildVersion"));
		// The two testcases, login and pay.
		assertEquals(2, history.getJSONArray("results").getJSONObject(0).getJSONArray("testcases").length());
		assertEquals("checkout", history.getJSONArray("latests").getJSONObject(0).getString("scenarioName"));

		JSONObject results = json(new File(products, "shop/qa/results.json"));
		assertEquals(1, results.getJSONArray("history").length());
		assertEquals(1, results.getJSONArray("latest").length());

		JSONArray environments = new JSONArray(AntSupport.read(new File(products, "environment.json")));
		assertEquals("shop", environments.getJSONObject(0).getString("productName"));
		assertEquals("qa", environments.getJSONObject(0).getJSONArray("environments").getString(0));

		String main = AntSupport.read(new File(products, "main.html"));
		assertTrue(main.contains("shop/qa/scenarios/checkout/1.0.7/report.html"));
		String historyPage = AntSupport.read(new File(products, "shop/qa/history.html"));
		assertTrue(historyPage.contains("(latest) 1.0.7"));
		assertTrue(historyPage.contains("scenarios/checkout/1.0.7/report.html"));
		// The report and results folders are emptied after the upload.
		assertEquals(0, new File(dir, "report").list().length);
		assertEquals(0, new File(dir, "results").list().length);
	}

	@Test
	public void blueprintReportGetsHistoryAndExecutionPage() throws Exception {
		File report = new File(dir, "bpreport");
		writeBlueprintReport(report, "2.3.0");
		AntSupport.run(dir, "<DownloadRepository credentials=\"git.json\" folder=\"" + work + "\"/>\n"
				+ "<GitReporter folder=\"" + work + "\" reportFolder=\"bpreport\" resultsFolder=\"results\" product=\"shop\""
				+ " environment=\"qa\" executionType=\"blueprints\" projectName=\"crawl\" buildVersion=\"2.3.0\"/>\n"
				+ "<HistoryManager folder=\"" + work + "\" product=\"shop\" environment=\"qa\" executionType=\"blueprints\" buildVersion=\"2.3.0\"/>\n"
				+ "<ProjectManager folder=\"" + work + "\" customer=\"acme\" product=\"shop\" environment=\"qa\""
				+ " executionType=\"blueprints\" buildVersion=\"2.3.0\" projectName=\"crawl\"/>");

		// Read from the local clone: nothing is uploaded in this test.
		File blueprints = new File(work, "reports/products/shop/qa/blueprints");
		JSONObject history = json(new File(blueprints, "history.json"));
		JSONArray results = history.getJSONArray("results");
		assertEquals(2, results.length());
		for (int i = 0; i < 2; i++) {
			JSONObject entry = results.getJSONObject(i);
			// home has 12 pages and cart, a copy of home, has 5.
			assertEquals(entry.getString("executionName").equals("home") ? 12 : 5, entry.getInt("pagesFound"));
			assertEquals("web", entry.getString("type"));
		}
		assertEquals(2, history.getJSONArray("latests").length());
		assertEquals(2, json(new File(work, "reports/products/shop/qa/results.json")).getJSONArray("history").length());

		String page = AntSupport.read(new File(blueprints, "2.3.0/blueprintExecution.html"));
		// Each of home and cart has two smart tags, one with a url: 4 in all, 2 found, 2 not
		// found.
		assertTrue(page.contains("<td>4</td><td>2</td><td>2</td>")); // smart tags: all, found, not found
		assertTrue(page.contains("<td id=\"slowRequests\">3</td>"));
		// Taken from ValidationsTxt.html in the report folder.
		assertTrue(page.contains("login form checked"));
		// The customer attribute appears on the page.
		assertTrue(page.contains("acme"));
	}

	@Test
	public void downloadRepositoryPullsIntoAnExistingClone() throws Exception {
		AntSupport.run(dir, "<DownloadRepository credentials=\"git.json\" folder=\"" + work + "\"/>");
		File other = tmp.newFolder("other");
		try (Git git = Git.cloneRepository().setURI(remote.getAbsolutePath()).setDirectory(other).call()) {
			AntSupport.write(other, "news.txt", "pushed elsewhere");
			git.add().addFilepattern("news.txt").call();
			git.commit().setMessage("news").setAuthor("ci", "ci@example.com").setCommitter("ci", "ci@example.com").call();
			git.push().call();
		}
		// A local change to a tracked file, which the pull must discard.
		AntSupport.write(new File(work), "README", "changed locally");
		AntSupport.run(dir, "<DownloadRepository credentials=\"git.json\" folder=\"" + work + "\"/>");
		assertEquals("pushed elsewhere", AntSupport.read(new File(work, "news.txt")));
		assertEquals("dashboards", AntSupport.read(new File(work, "README")));
	}

	@Test
	public void credentialsWithoutRepositoryAreRefused() throws Exception {
		// No "repository" key.
		AntSupport.write(dir, "norepo.json", new JSONObject().put("username", "ci").toString());
		new File(work).mkdirs();
		expectFailure("<UploadRepository credentials=\"norepo.json\" folder=\"" + work + "\" customer=\"acme\"/>",
				"Missing key in Git configuration file");
		expectFailure("<DownloadRepository credentials=\"norepo.json\" folder=\"" + work + "\"/>", "repository");
	}

	@Test
	public void folderCloneOfAnotherRepositoryIsRefused() throws Exception {
		File otherRemote = new File(tmp.getRoot(), "other.git");
		Git.init().setBare(true).setDirectory(otherRemote).call().close();
		// The folder is already a clone of a different remote.
		Git.cloneRepository().setURI(otherRemote.getAbsolutePath()).setDirectory(new File(work)).call().close();
		expectFailure("<DownloadRepository credentials=\"git.json\" folder=\"" + work + "\"/>", "Select a different folder.");
	}

	private void expectFailure(String body, String message) throws Exception {
		try {
			AntSupport.run(dir, body);
			fail("the build should fail");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	/** One passing and one failing testcase of a scenario, as FetchScenarioResults leaves them. */
	public static void writeScenarioResults(File results, String scenario) throws Exception {
		// Two testcases: 5.0 + 7.5 = 12.5 seconds, with one failure.
		results.mkdirs();
		AntSupport.write(results, "TEST-" + scenario + ".xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<testsuite name=\"" + scenario + "\" tests=\"2\" failures=\"1\" errors=\"0\" time=\"12.5\">\n"
				+ "<testcase name=\"login\" classname=\"" + scenario + "\" time=\"5.0\"/>\n"
				+ "<testcase name=\"pay\" classname=\"" + scenario + "\" time=\"7.5\"><failure message=\"card refused\">card refused</failure></testcase>\n"
				+ "</testsuite>\n");
		// duration 13 seconds, written as 0:0:13 in fixedDuration; initial is now in milliseconds.
		AntSupport.write(results, scenario + "_results.properties",
				"initial=" + System.currentTimeMillis() + "\nduration=13\nfixedDuration=0:0:13\nadminDuration=0:0:0\n");
	}

	/** A blueprint's report folder as CreateBlueprint leaves it. */
	static void writeBlueprintReport(File report, String build) throws Exception {
		report.mkdirs();
		JSONObject home = new JSONObject().put("duration", "00:05").put("actionsFound", 40).put("inconsistentActionsSmartTags", 0)
				.put("pagesFound", 12).put("totalBrowsers", 2).put("totalActions", 55).put("slowRequests", 3)
				.put("failedRequests", 1).put("failedExtractors", 0).put("successExtractors", 4).put("successValidators", 6)
				.put("failedValidators", 2).put("failedValidations", 2).put("successfulValidations", 6)
				.put("smartTags", new JSONArray().put(new JSONObject().put("urls", new JSONArray().put("/home")))
						.put(new JSONObject().put("urls", new JSONArray())));
		// blueprintDetails holds blueprintType and one object per execution, home and cart.
		JSONObject execution = new JSONObject().put("created", "2026-12-01T10:00:00").put("aiqVersion", "4.2")
				.put("buildVersion", build).put("status", "done").put("scenarioName", "crawl")
				.put("report", new JSONObject().put("setup", new JSONObject().put("url", "http://shop.local").put("maxBrowsers", 2)))
				.put("blueprintDetails", new JSONObject().put("blueprintType", "web").put("home", home)
						.put("cart", new JSONObject(home.toString()).put("pagesFound", 5)));
		AntSupport.write(report, "execution.json", execution.toString(2));
		// The failed validator rows sit inside the tag that the execution page reads.
		AntSupport.write(report, "ValidationsTxt.html", "<failedValidatorsInReport>\n<tr><td>login form checked</td></tr>\n"
				+ "</failedValidatorsInReport>\n");
		AntSupport.write(report, "RequestsTxt.html", "<requestsSlow>\n<tr><td>/slow</td></tr>\n</requestsSlow>\n");
	}

	static JSONObject json(File file) throws Exception {
		return new JSONObject(AntSupport.read(file));
	}
}
