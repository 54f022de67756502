package com.peldaria.blueprint;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;

/** CheckBlueprintResults run through Ant, loaded by the antlib. */
public class CheckBlueprintResultsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void gatesOnTheValidationThresholds() throws Exception {
		// The one report row sits exactly on every limit used below: 2 failed validations, a ratio
		// of 80 and 1 failed request.
		AntSupport.write(tmp.getRoot(), "report/execution.json", "{\"blueprintDetails\":{\"shop\":{\"failedRequests\":1,\"successfulValidations\":8,"
				+ "\"failedValidations\":2,\"ratioValidations\":80}}}");
		// This run passes with each limit equal to the report's value, so a value equal to its
		// limit does not fail the build.
		AntSupport.run(tmp.getRoot(), "<CheckBlueprintResults reportFolder=\"report\" maxValidationFailures=\"2\" minValidationRatio=\"80\" maxFailingRequests=\"1\"/>");
		try {
			AntSupport.run(tmp.getRoot(), "<CheckBlueprintResults reportFolder=\"report\" maxValidationFailures=\"1\"/>");
			fail("more failed validations than allowed must fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("got 2 failed validations"));
		}
		try {
			AntSupport.run(tmp.getRoot(), "<CheckBlueprintResults reportFolder=\"report\" minValidationRatio=\"90\"/>");
			fail("a success ratio under the minimum must fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("got 80% of validations successes"));
		}
		try {
			// The report folder does not exist, so the task has no execution.json to read.
			AntSupport.run(tmp.getRoot(), "<CheckBlueprintResults reportFolder=\"none\"/>");
			fail("a missing report must fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("File does not exists/cannot be read"));
		}
	}
}
