/*
 * Runs a scenario through the REST client as a JUnit test and copies its step results into
 * PeldariaDataHolder. It logs in and starts the scenario named by the "file" system property. It
 * then polls the status once a second until "complete" is true. Finally it reads the functional
 * tree and records each step as failing or successful.
 */
package com.peldaria.enterprise.rest.client;

import junit.framework.TestCase;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeldariaJUnitExecution extends TestCase{
	
	public PeldariaJUnitExecution (String name){
		super (name);
	}
	
	public void testPeldariaScenario() throws Exception{
		
		String file = System.getProperty("file");
		PeldariaRestClient client = new PeldariaRestClient("http://localhost:8080");
		client.logIn("peldaria", "peldaria");				
		client.startScenario(file);
		Thread.sleep(1000L);
		
		// There is no timeout, so the test ends only when the status reports complete or a call
		// throws.
		while (true){
			
			JSONObject obj = client.getStatus(file,0);
			
			//TODO set the time between checks
			if(!obj.isNull("complete") && obj.getBoolean("complete")){
		
				Thread.sleep(1000L);
				
				//TODO change the status level
				JSONObject functionalTree = client.getFunctionalTree(file, 3);
				
				// Only the first child of the tree, and the first request under it, are read. That
				// request's children are the steps.
				JSONObject testnodes = functionalTree.getJSONArray("children").getJSONObject(0);
				JSONArray requests = testnodes.getJSONArray("children");
				
				JSONArray steps = requests.getJSONObject(0).getJSONArray("children");
				int size = steps.length();
				
				for(int i = 0; i < size; i++){
					JSONObject step = steps.getJSONObject(i);
					
					// An iconCls of "test-error" marks a failing step. If the failure field is
					// missing, the step is stored with an empty message.
					if (step.getString("iconCls").equals("test-error")){
						String failure = "";
						if (!step.isNull("failure")){
							failure = step.getString("failure");
						}
						PeldariaDataHolder.addFailingStep(step.getString("name"), step.getInt("stepDuration"), failure);							
					} else {
						PeldariaDataHolder.addSuccessfulStep(step.getString("name"), step.getInt("stepDuration"));						
					}
				}
				
				
				break;
			}
			Thread.sleep(1000L);
		}
		
	}

}
