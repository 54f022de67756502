package com.peldaria.ivy.sample;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.peldaria.ivy.IntegrationType;
import com.peldaria.ivy.IvyTestRunner;
import com.peldaria.ivy.Weight;

/** Test data for IvyTestTest: a weighted class that IvyTest runs, adding integrations (not run by Surefire). */
@RunWith(IvyTestRunner.class)
@Weight(5)
public class HeavySample {

	@Test
	public void addsIntegrations() throws Exception {
		// Without the server property set by IvyTest from its config, this prints "working against
		// null".
		System.out.println("working against " + System.getProperty("server"));
		IvyTestRunner.addIntegration(IntegrationType.Text, "server", System.getProperty("server"));
		// These are only the four signature bytes of a PNG, enough to produce one screen*.png file
		// but not a readable image.
		IvyTestRunner.addIntegration(IntegrationType.Png, "screen", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
	}
}
