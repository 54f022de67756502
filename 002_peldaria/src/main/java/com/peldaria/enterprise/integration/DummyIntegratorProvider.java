/*
 * Provides an integration provider with fixed answers: the request, step and test-case-done hooks
 * each return a constant string, and isValidIntegration reports exactly those three levels, so a
 * caller that filters by level before dispatching only reaches hooks that return. The other
 * process hooks throw RuntimeException, and both setup overloads accept and ignore their
 * arguments.
 */
package com.peldaria.enterprise.integration;

import com.peldaria.enterprise.tool.RequestDetails;
import com.peldaria.enterprise.tool.RuntimeStepInformation;
import com.peldaria.enterprise.tool.RuntimeTestcaseInformation;

import java.util.ArrayList;
import java.util.HashMap;

public class DummyIntegratorProvider implements IntegrationProvider {

	@Override
	public String getName() {
		 return "Dummy";
	}

	@Override
	public void setupIntegrator(HashMap<String, String> params) {
		
	}

	@Override
	public void setupIntegrator(ArrayList<String> keys, ArrayList<String> values) {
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
		return "This is a request integrator";
	}

	@Override
	public Object processIntegrationStep(RuntimeStepInformation step) {
		return "This is a step integrator";
	}

	@Override
	public void processIntegrationTestcaseStart(RuntimeTestcaseInformation testcase) {
		throw new RuntimeException();
		
	}

	@Override
	public Object processIntegrationTestcaseDone(boolean successStatus,RuntimeTestcaseInformation testcase) {
		return "This is a Testcase integrator ";
	}

	@Override
	public IntegratorOutput getOutputType() {
		// String matches the constant strings returned by the three hooks that answer.
		return IntegratorOutput.String;
	}

	@Override
	public boolean isValidIntegration(IntegratorLevel level,String rquest) {
		// Mirrors the hooks above: Request, Step and TestcaseDone return text, and any other
		// level, including null, gives false.
		return IntegratorLevel.Request.equals(level) || IntegratorLevel.Step.equals(level) || IntegratorLevel.TestcaseDone.equals(level);
	}

}
