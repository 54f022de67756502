package com.peldaria.enterprise.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;
import com.peldaria.stubs.AiqStandIn;

import junit.framework.TestResult;

/** UpdatePassword (main) and PeldariaJUnitExecution (JUnit runner) against the AIQ stand-in. */
public class AiqProgramsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void updatePasswordChangesThePassword() throws Exception {
		// Port 0 lets the system pick a free port; getURL gives the one in use.
		AiqStandIn aiq = AiqStandIn.start(0, tmp.newFolder("repository"));
		try {
			// Arguments are URL, user, current password and new password.
			UpdatePassword.main(new String[] {aiq.getURL(), "peldaria", "peldaria", "changed"});
			assertTrue(new PeldariaRestClient(aiq.getURL()).logIn("peldaria", "changed"));
			try {
				// "peldaria" is no longer the password, so logging in must fail.
				UpdatePassword.main(new String[] {aiq.getURL(), "peldaria", "peldaria", "again"});
				fail("the old password must be refused");
			} catch (Exception e) {
				assertEquals("Unable to log in", e.getMessage());
			}
		} finally {
			aiq.stop();
		}
	}

	@Test
	public void junitExecutionCollectsTheStepsOfTheScenario() throws Exception {
		File repository = tmp.newFolder("repository");
		// missing.csv is never written, so its step fails with "Resource not found".
		AntSupport.write(repository, "work/shop.scenario", "Checkout = checkout.js, missing.csv\nLogin = login.js\n");
		AntSupport.write(repository, "work/checkout.js", "//");
		// PeldariaJUnitExecution calls http://localhost:8080 as peldaria/peldaria
		AiqStandIn aiq = AiqStandIn.start(AiqStandIn.DEFAULT_PORT, repository);
		try {
			// The runner reads the scenario path from this property; it is cleared in finally so
			// later tests do not see it.
			System.setProperty("file", "work/shop.scenario");
			// steps is static and shared between runs, so it is emptied before this one.
			PeldariaDataHolder.steps.clear();
			TestResult result = junit.textui.TestRunner.run(new junit.framework.TestSuite(PeldariaJUnitExecution.class));
			// The run succeeds although a step failed; the failure is kept in the step, not
			// reported to JUnit.
			assertTrue(result.wasSuccessful());
			assertEquals(2, PeldariaDataHolder.steps.size());
			assertTrue(PeldariaDataHolder.steps.get(0).success);
			assertFalse(PeldariaDataHolder.steps.get(1).success);
			assertEquals("missing.csv\nResource not found: missing.csv", PeldariaDataHolder.steps.get(1).stepName);
		} finally {
			System.clearProperty("file");
			aiq.stop();
		}
	}
}
