/*
 * Collects step outcomes in one static list shared by the whole process. Each add method wraps a
 * name, duration and success flag in a PeldariaStep and appends it in call order.
 */
package com.peldaria.enterprise.rest.client;

import java.util.ArrayList;

public class PeldariaDataHolder {
	
	public static class PeldariaStep {

			public String stepName;
			public boolean success;
			public int duration;
			
			public PeldariaStep (String theName, int theDuration, boolean isSuccess){
				stepName = theName;
				success = isSuccess;
				duration = theDuration;
			}
	}
	

	public static ArrayList<PeldariaStep> steps = new ArrayList<PeldariaDataHolder.PeldariaStep>();
	
	public static void addSuccessfulStep (String stepName, int theDuration){
		steps.add(new PeldariaStep (stepName, theDuration, true));
	}
	
	public static void addFailingStep (String stepName, int theDuration, String failingMessage){
		// The failure message is kept inside the step name after a newline. For example, name
		// "login" with message "timeout" is stored as "login\ntimeout".
		steps.add(new PeldariaStep (stepName + "\n" + failingMessage,theDuration, false));
	}
}
