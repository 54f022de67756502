package com.peldaria.ivy.sample;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.peldaria.ivy.IvyTestRunner;

/** Test data for IvyTestTest: a class that IvyTest runs, one method failing (not run by Surefire). */
@RunWith(IvyTestRunner.class)
public class FailingSample {

	@Test
	public void passes() {
		// This method counts as a success in the report, so the class is both working and failing.
		assertEquals(4, 2 + 2);
	}

	@Test
	public void fails() {
		// IvyTestTest looks for the message "the answer" in the results and in the report.
		assertEquals("the answer", 41, 42);
	}
}
