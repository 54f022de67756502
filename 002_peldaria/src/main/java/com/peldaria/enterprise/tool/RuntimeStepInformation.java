/*
 * Traces one step of a testcase run: its name with an indentation prefix, its logs, requests,
 * outcome and timing. A normal step owns its requests, while a summary step adds up size,
 * duration, request count and step count from its children recursively. stepTime starts as the
 * creation timestamp and is later turned into elapsed milliseconds by APCStepListener.
 */
package com.peldaria.enterprise.tool;

import com.peldaria.enterprise.integration.RuntimeIntegrable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * RuntimeStepInformation.. monitoring class that traces what has been happening in a step
 */
public class RuntimeStepInformation extends RuntimeIntegrable{
	
	public boolean success;
	public String identation;
	private final String stepName;
	public long stepTime;
	public boolean closed;
	public boolean isSummaryStep;
	public String failure;
 	public HashMap<String,String> logs;
 	/**
 	 * Never created here; it must be assigned before a summary step's totals or
 	 * makeStandardStepIfRequired are computed.
 	 */
 	public ArrayList<RuntimeStepInformation> children;
 	public RuntimeStepInformation parent;
 	
 	
 	private final ArrayList<RequestDetails> requests;
 	
 	public RuntimeStepInformation(String theStepName, String theIdent){
 		identation = theIdent;
 		stepName = theStepName;
 		stepTime = System.currentTimeMillis();
 		logs = new HashMap<String, String>();
 		requests = new ArrayList<RequestDetails>();
 		isSummaryStep = false;
 	}
 	
 	/**
 	 * Puts the indentation before the name: "3" and "Login" give "3) Login".
 	 */
 	public String getName(){
 		return  identation +  ") " + stepName;
 	}
 	
 	public void addRequest(RequestDetails request){
 		requests.add(request);
 	}
 	
 	public ArrayList<RequestDetails> getRequests(){
 		return requests;
 	}
 	
 	public ArrayList<RuntimeStepInformation> getPlainChildren() {
 		ArrayList<RuntimeStepInformation> plainChildren = new ArrayList<RuntimeStepInformation>();
 		this.addPlainChildren(plainChildren);
 		return plainChildren;
 	}
 	
 	/**
 	 * Depth-first pre-order: the step itself, then each child's subtree, but only for summary
 	 * steps; the children of normal steps are ignored.
 	 */
 	protected void addPlainChildren(ArrayList<RuntimeStepInformation> holder) {
 		holder.add(this);
 		if (isSummaryStep == true) {
 			for (RuntimeStepInformation child: children){
 				child.addPlainChildren(holder);
 	 		}
 		}
 	}
 	
 	public int size(){
 		 		
 		int size = 0;
 		if (isSummaryStep){ // retrieves request children; 
 			for (RuntimeStepInformation child: children){
 				size += child.size();
 	 			
 	 		}
 		} else {
 			for (RequestDetails req:requests){
 	 			size += req.size();
 	 		}
 		}
 		
 		return size;
 	}
 	
 	public int duration(){
 		
 		int duration = 0;
 		if (isSummaryStep){ // recovers durations from its children; 
 			for (RuntimeStepInformation child: children){
 				duration += child.duration();
 	 			
 	 		}
 			return duration;
 		}
 		
 		// Meaningful only after closing, when stepTime holds elapsed ms; before that it is a
 		// timestamp truncated to int.
 		return (int) stepTime;
 	}
 	
 	public int requestCount(){
 		int requestCount = 0;
 		if (isSummaryStep){ // recovers the number of requests from its children
 			for (RuntimeStepInformation child: children){
 				requestCount += child.requestCount();
 	 		}
 			return requestCount;
 		}
 		
 		return requests.size();
 	}

	public void makeStandardStepIfRequired() {
		// A summary step with no children becomes a normal step.
		isSummaryStep = children.isEmpty() ? false : true;		
	}

	/**
	 * Counts leaf steps, with each normal step counting as one.
	 */
	public int getNonsummarySteps() {
		int stepCount = 0;
		if (isSummaryStep){ // recover children
			for (RuntimeStepInformation child: children){
				stepCount += child.getNonsummarySteps();
			}
			return stepCount;
		}
		
		return 1;
	}
}
