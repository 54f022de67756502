package com.peldaria.mobile;

import com.peldaria.enterprise.integration.IntegrationProvider;
import com.peldaria.enterprise.integration.IntegrationProviderFactory;
import com.peldaria.enterprise.tool.APCStepListener;
import com.peldaria.enterprise.tool.dpl.provided.TheLocker;
import com.peldaria.mobile.client.MobileClient;
import com.peldaria.mobile.xml.MobileXMLClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The README's example, the engine's part around a mobile test script: the integrations of the run, a
 * MobileXMLClient on a MobileClient, and the testcase started (with its first step) and completed in APCStepListener.
 */
public class RunMobileScript {

	public static void run(File script, Map<String, HashMap<String, String>> integrations,
			MobileEventListener listener) throws Exception {
		ArrayList<IntegrationProvider> providers = new ArrayList<IntegrationProvider>();
		for (Map.Entry<String, HashMap<String, String>> integration : integrations.entrySet()) {
			// Each key names an integrator type, and its map holds that integrator's settings; an
			// unknown key fails here, before the script starts.
			IntegrationProvider provider = IntegrationProviderFactory.createIntegrator(integration.getKey());
			provider.setupIntegrator(integration.getValue());
			providers.add(provider);
		}
		// Stored under this key before the script runs, as a list even when it is empty.
		new TheLocker().put("__Locker_APC_INTEGRATORS_", providers);

		MobileClient mobileClient = new MobileClient();
		MobileXMLClient xmlClient = new MobileXMLClient(mobileClient);
		xmlClient.addMobileEventListener(listener);
		// The testcase is started before its first step, which tests read back as
		// getSteps().get(0).
		APCStepListener.testcaseStart(script.getName());
		APCStepListener.initialStep(script.getName());
		// Set only if include returns, so a throwing script completes the testcase as failed and
		// the exception still propagates after the finally.
		boolean success = false;
		try {
			xmlClient.include(script.getAbsolutePath());
			success = true;
		} finally {
			APCStepListener.testcaseComplete(success);
			// Closed after the testcase is completed, whether or not the script succeeded.
			mobileClient.close();
		}
	}
}
