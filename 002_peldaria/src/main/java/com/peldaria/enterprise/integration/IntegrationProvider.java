/*
 * Defines the contract every integration provider implements. A provider is configured through one
 * of two setupIntegrator overloads and asked through isValidIntegration whether it handles a given
 * IntegratorLevel. It is then called through the matching process hook, whose Object result is of
 * the kind reported by getOutputType. The nested enums name the lifecycle points and output kinds,
 * and IterationDetails carries per-iteration counts.
 */
package com.peldaria.enterprise.integration;

import com.peldaria.enterprise.tool.RequestDetails;
import com.peldaria.enterprise.tool.RuntimeStepInformation;
import com.peldaria.enterprise.tool.RuntimeTestcaseInformation;

import java.util.ArrayList;
import java.util.HashMap;

public interface IntegrationProvider {
	public static enum IntegratorOutput {
		Null , String , StringArray , JPEG , PNG , MP4 , Integer, Html, DS, ZIP, TEXT
	}
	
	/**
	 * Mutable holder passed to the iteration hooks; it has no constructor, so both maps stay null
	 * until a caller assigns them.
	 */
	class IterationDetails {
		public HashMap<String, Integer> success;
		public HashMap<String, Integer> failures;
		
		public int offsetSeconds; 
	}
	
	public static enum IntegratorLevel {
		Scenario, IterationStarted, IterationOnTime, IterationComplete, TestcaseStart, TestcaseDone, Step, Request
	}
	

		/**
		 * Returns name of this provider
		 * @return the provider name
		 */
		public String getName();

		/**
		 * Sets up the integrator with its runtime parameters.
		 * 
		 * @throws Exception if the parameters are invalid
		 */
		public void setupIntegrator(HashMap<String,String> params) throws Exception;
		/**
		 * Alternative setup taking parallel key and value lists; the providers in this package
		 * ignore both lists.
		 */
		public void setupIntegrator(ArrayList<String> keys, ArrayList<String> values) throws Exception;

		/**
		 * Hooks line up with the IntegratorLevel values by name, and providers in this package
		 * throw RuntimeException from every hook whose level their isValidIntegration rejects.
		 */
		public Object       processIntegrationScenario(HashMap<String, String> scenarioBasics);
		public Object       processIntegrationIterationStarted(String scenarioId);		
		public Object       processIntegrationIterationOnTime(IterationDetails theIteration);		
		public Object       processIntegrationIterationTeardown(IterationDetails theIteration);
		public Object		processIntegrationRequest(final RequestDetails req);    		
		public Object 		processIntegrationStep(RuntimeStepInformation theRuntimeStepInformation);
		/**
		 * Only hook returning void, so TestcaseStart yields no output to collect.
		 */
		public void         processIntegrationTestcaseStart(RuntimeTestcaseInformation theRuntimeTestcaseInformation);
		public Object       processIntegrationTestcaseDone(boolean status, RuntimeTestcaseInformation theRuntimeTestcaseInformation);
		/**
		 * Returns the type of output produced by the process methods.
		 * @return the output type
		 */
		public IntegratorOutput getOutputType();
		
		/**
		 * Consulted before dispatch, as IntegratorHelper does, to decide whether this provider
		 * takes part at the given level; data is passed through unchanged from the caller.
		 */
		public boolean isValidIntegration(IntegratorLevel level, String data);
	}
