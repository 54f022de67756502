package com.peldaria.blueprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.AntSupport;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateBlueprintTemplateTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private JSONObject read(String name) throws Exception {
		return new JSONObject(AntSupport.read(new File(dir.getRoot(), name)));
	}

	/**
	 * Builds one task element. Concatenated elements run in order in one build, and each step
	 * reads the file the step before it wrote.
	 */
	private static String task(String type, String input, String output, String resource) {
		return "<UpdateBlueprintTemplate type=\"" + type + "\" input=\"" + input + "\" output=\"" + output
				+ "\" resource=\"" + resource + "\"/>\n";
	}

	@Test
	public void setValidationsFromCsvThenAddValidationsFromJson() throws Exception {
		AntSupport.write(dir.getRoot(), "template.json", "{\"blueprint\":{\"executionName\":\"nightly\"}}");
		// The header gives the validation field names. The single quotes in target stay in the
		// value, as the assertion on "'Welcome'" shows.
		AntSupport.write(dir.getRoot(), "validations.csv", "name,disabled,triggerType,match,validationType,target,passType\n"
				+ "Welcome shown,false,text,Login,text,'Welcome',pass\n");
		AntSupport.write(dir.getRoot(), "more.json", "{\"validations\":[{\"name\":\"No error\",\"triggerType\":\"always\",\"validationType\":\"text\","
				+ "\"target\":\"'Error'\",\"passType\":\"fail\"}],\"customActions\":{\"helpers\":\"function ok(){return true;}\"}}");
		// addValidations appends to the workbench that setValidations created, so the CSV row
		// stays first and the JSON one second.
		AntSupport.run(dir.getRoot(), task("setValidations", "template.json", "step1.json", "validations.csv")
				+ task("addValidations", "step1.json", "step2.json", "more.json"));
		JSONObject blueprint = read("step2.json").getJSONObject("blueprint");
		// The validations end up in a single workbench, selected by id 0.
		assertEquals(0, blueprint.getInt("validationsWorkbenchId"));
		JSONArray workbenches = blueprint.getJSONArray("validationsWorkbench");
		assertEquals(1, workbenches.length());
		JSONArray validations = workbenches.getJSONObject(0).getJSONArray("validations");
		assertEquals(2, validations.length());
		assertEquals("Welcome shown", validations.getJSONObject(0).getString("name"));
		assertEquals("'Welcome'", validations.getJSONObject(0).getString("target"));
		assertEquals("No error", validations.getJSONObject(1).getString("name"));
		assertEquals("fail", validations.getJSONObject(1).getString("passType"));
		// customActions from the added JSON are kept on the workbench next to its validations.
		assertTrue(workbenches.getJSONObject(0).getJSONObject("customActions").has("helpers"));
		// Keys the tasks do not touch pass through unchanged.
		assertEquals("nightly", blueprint.getString("executionName"));
	}

	@Test
	public void updatesDatasetServersAndExecutionName() throws Exception {
		AntSupport.write(dir.getRoot(), "template.json", "{\"blueprint\":{\"executionName\":\"nightly\"}}");
		AntSupport.write(dir.getRoot(), "users.csv", "user,password\nalice,one\nbob,two\n");
		AntSupport.write(dir.getRoot(), "servers.json", "[{\"host\":\"node1\"}]");
		// For updateExecutionName the resource is the new name itself, not a file. The type "none"
		// with an empty resource copies the input and does not fail.
		AntSupport.run(dir.getRoot(), task("updateDataset", "template.json", "step1.json", "users.csv")
				+ task("updateServers", "step1.json", "step2.json", "servers.json")
				+ task("updateExecutionName", "step2.json", "step3.json", "weekly")
				+ task("none", "step3.json", "step4.json", ""));
		JSONObject blueprint = read("step4.json").getJSONObject("blueprint");
		JSONArray dataSets = blueprint.getJSONArray("dataSetNames");
		assertEquals(2, dataSets.length());
		// Row entries are named after the CSV file plus a row number counted from 1, so bob's row
		// is "users.csv2".
		assertEquals("users.csv2", dataSets.getJSONObject(1).getString("name"));
		assertEquals("bob", dataSets.getJSONObject(1).getJSONObject("values").getString("user"));
		assertTrue(dataSets.getJSONObject(0).getBoolean("used"));
		assertEquals("node1", blueprint.getJSONArray("servers").getJSONObject(0).getString("host"));
		assertEquals("weekly", blueprint.getString("executionName"));
	}

	@Test
	public void refusesUnknownTypeAndMissingResource() throws Exception {
		AntSupport.write(dir.getRoot(), "template.json", "{\"blueprint\":{}}");
		try {
			AntSupport.run(dir.getRoot(), task("rename", "template.json", "out.json", "x"));
			fail();
		} catch (BuildException e) {
			// The message is matched with the double space it is emitted with.
			assertTrue(e.getMessage(), e.getMessage().contains("Unknown  type rename"));
		}
		try {
			// The resource is checked before the input is transformed, so a missing CSV fails the
			// build.
			AntSupport.run(dir.getRoot(), task("setValidations", "template.json", "out.json", "missing.csv"));
			fail();
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Resource is not file"));
		}
	}
}
