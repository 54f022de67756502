/*
 * Declares a provider named RQM that takes part at no level. isValidIntegration always returns
 * false, so selection by level skips it. Every process hook throws RuntimeException, and both
 * setup overloads ignore their input.
 */
package com.peldaria.enterprise.integration;

import com.peldaria.enterprise.tool.RequestDetails;
import com.peldaria.enterprise.tool.RuntimeStepInformation;
import com.peldaria.enterprise.tool.RuntimeTestcaseInformation;

import java.util.ArrayList;
import java.util.HashMap;

public class RQMIntegratorProvider implements IntegrationProvider {

	@Override
	public String getName() {
		return "RQM";
	}

	@Override
	public void setupIntegrator(HashMap<String, String> params) {
		
	}

	@Override
	public void setupIntegrator(ArrayList<String> keys,
			ArrayList<String> values) {
		
	}

	@Override
	public Object processIntegrationScenario(HashMap<String, String> scenarioBasics) {
		throw new RuntimeException();

	}

	@Override
	public Object processIntegrationIterationStarted(String iteartion) {
		throw new RuntimeException();
	}

	@Override
	public Object processIntegrationIterationOnTime(IterationDetails iteartion) {
		throw new RuntimeException();
	}

	@Override
	public Object processIntegrationIterationTeardown(IterationDetails iteartion) {
		throw new RuntimeException();
	}


	@Override
	public Object processIntegrationRequest(RequestDetails request) {
		throw new RuntimeException();
	}

	@Override
	public Object processIntegrationStep(RuntimeStepInformation step) {
		throw new RuntimeException();
	}

	@Override
	public void processIntegrationTestcaseStart(RuntimeTestcaseInformation testcase) {
		throw new RuntimeException();
	}

	@Override
	public Object processIntegrationTestcaseDone(boolean successStatus, RuntimeTestcaseInformation testcase) {
		throw new RuntimeException();
	}

	@Override
	public IntegratorOutput getOutputType() {
		return IntegratorOutput.StringArray;
	}

	@Override
	public boolean isValidIntegration(IntegratorLevel level, String rquest) {
		// Constant false regardless of level or request text; this is what keeps the throwing
		// hooks unreached when callers filter by level first.
		return false;
	}

}
