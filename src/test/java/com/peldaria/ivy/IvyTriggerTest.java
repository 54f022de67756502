package com.peldaria.ivy;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.tools.ant.BuildException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;
import com.peldaria.enterprise.MainOutput;
import com.peldaria.stubs.GitLabStandIn;

public class IvyTriggerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static GitLabStandIn gitlab;

	@BeforeClass
	public static void startGitLab() throws Exception {
		// The server knows project 77, one accepted token and the branches master and feature-x.
		// Any other branch triggers nothing.
		gitlab = GitLabStandIn.start(0, "77:secret-token:master,feature-x");
		System.setProperty("gitlab.url", gitlab.getUrl());
	}

	@AfterClass
	public static void stopGitLab() throws Exception {
		System.clearProperty("gitlab.url");
		gitlab.shutdown();
	}

	private String trigger(String attributes) throws Exception {
		// MainOutput captures what the task prints while it runs.
		return MainOutput.of(() -> AntSupport.run(dir.getRoot(), "<IvyTrigger projectId=\"77\" " + attributes + "/>"));
	}

	@Test
	public void triggersAPipelineOfTheBranch() throws Exception {
		String printed = trigger("token=\"secret-token\" branch=\"feature-x\" message=\"nightly\"");
		// A triggered pipeline prints its numeric id and then its status, pending.
		assertTrue(printed, printed.matches("(?s).*Pipeline Id \\d+.*Status pending.*"));
	}

	@Test
	public void failsWhenThePipelineMustStartButIsNotTriggered() throws Exception {
		try {
			// mustStart is not set here, so an untriggered pipeline must fail the build with a
			// BuildException.
			trigger("token=\"secret-token\" branch=\"gone\"");
			fail("an unknown branch triggers nothing");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Pipeline not triggered"));
		}
		// a pipeline that need not start lets the build go on
		trigger("token=\"wrong\" mustStart=\"false\"");
	}
}
