package com.peldaria.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;

/** CheckScenarioResults and ForEachInFolder run through Ant, loaded by the antlib. */
public class CheckTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds one testcase entry of execution.json with the given status and importance.
	 */
	private static String testcase(String status, String importance) {
		return "{\"name\":\"t\",\"status\":\"" + status + "\",\"importance\":\"" + importance + "\"}";
	}

	@Test
	public void checkScenarioResultsPassesAGoodReport() throws Exception {
		AntSupport.write(tmp.getRoot(), "report/execution.json", "{\"testcases\":[" + testcase("success", "high") + "," + testcase("failure", "normal") + "]}");
		// With no reportFile, the task reads report/execution.json under the base dir. One normal
		// failure is within the limit of 1.
		AntSupport.run(tmp.getRoot(), "<CheckScenarioResults maxAllowedFailures=\"1\"/>");
	}

	@Test
	public void checkScenarioResultsFailsTheBuild() throws Exception {
		AntSupport.write(tmp.getRoot(), "report/execution.json", "{\"testcases\":[" + testcase("success", "normal") + "," + testcase("failure", "high") + "]}");
		try {
			// No limits are given, yet a failed high-importance testcase alone fails the build.
			AntSupport.run(tmp.getRoot(), "<CheckScenarioResults/>");
			fail("a failing high-importance testcase must fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("High importance testcase failed"));
		}
		AntSupport.write(tmp.getRoot(), "report/execution.json", "{\"testcases\":[" + testcase("failure", "normal") + "," + testcase("failure", "normal") + "]}");
		try {
			AntSupport.run(tmp.getRoot(), "<CheckScenarioResults maxAllowedFailures=\"1\"/>");
			fail("more normal failures than allowed must fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("got 2 failed testcases"));
		}
		// Here the single failure has low importance, so only the ratio decides.
		AntSupport.write(tmp.getRoot(), "report/execution.json", "{\"testcases\":[" + testcase("success", "normal") + "," + testcase("failure", "low") + "]}");
		try {
			AntSupport.run(tmp.getRoot(), "<CheckScenarioResults minSucessRatio=\"60\"/>");
			fail("a success ratio under the minimum must fail the build");
		} catch (BuildException e) {
			// 1 success out of 2 testcases is 50%, under the minimum of 60.
			assertTrue(e.getMessage(), e.getMessage().contains("got 50% of successful executions"));
		}
	}

	@Test
	public void checkScenarioResultsFailsOnAMissingReport() throws Exception {
		try {
			AntSupport.run(tmp.getRoot(), "<CheckScenarioResults reportFile=\"none/execution.json\"/>");
			fail("a missing report must fail the build");
		} catch (BuildException e) {
			// The message names the missing report path, so a wrong path is easy to spot.
			assertTrue(e.getMessage(), e.getMessage().contains("none/execution.json"));
		}
	}

	@Test
	public void forEachInFolderRunsNestedTasksPerMatchingFile() throws Exception {
		AntSupport.write(tmp.getRoot(), "in/a.json", "{}");
		AntSupport.write(tmp.getRoot(), "in/b.json", "{}");
		AntSupport.write(tmp.getRoot(), "in/c.txt", "");
		// match is a regular expression on the file name, so c.txt is skipped. The nested tasks
		// see ${filename} and ${filepath} for each file; &#10; is a newline in the XML attribute.
		AntSupport.run(tmp.getRoot(), "<ForEachInFolder folder=\"in\" match=\".*\\.json\">"
				+ "<echo file=\"out.txt\" append=\"true\" message=\"${filename}|${filepath}&#10;\"/></ForEachInFolder>");
		String out = AntSupport.read(new File(tmp.getRoot(), "out.txt"));
		String in = new File(tmp.getRoot(), "in").getAbsolutePath();
		assertTrue(out, out.contains("a.json|" + in + "/a.json\n"));
		assertTrue(out, out.contains("b.json|" + in + "/b.json\n"));
		// Exactly one line per matching file, so the nested tasks ran once per JSON file.
		assertEquals(out, 2, out.split("\n").length);
	}
}
