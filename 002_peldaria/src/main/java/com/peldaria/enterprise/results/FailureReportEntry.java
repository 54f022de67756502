package com.peldaria.enterprise.results;

/**
 * Encapsulates a test case failure report in order to dump it
 */
public class FailureReportEntry implements Comparable<FailureReportEntry>{

	//Testcase name
	public String testcaseName;	
	
	//Url
	public String scriptName;
	
	//Step name
	public String stepName;
	
	//Failure generated
	public String failure;
	
	//How many times the failure was found
	public Integer quantity;
	
	/**
	 * A new entry counts one occurrence.
	 */
	public FailureReportEntry(String testcaseName, String scriptName, String stepName, String failure) {
		this(testcaseName, scriptName, stepName, failure, 1);
	}
	
	public FailureReportEntry(String testcaseName, String scriptName, String stepName, String failure, Integer quantity) {
		this.failure = failure;
		this.quantity = quantity;
		this.scriptName = scriptName;
		this.stepName = stepName;
		this.testcaseName = testcaseName;
	}

	@Override
	public String toString() {
		return testcaseName + " | " + scriptName + " | " + stepName + " | " + failure + " | " + quantity;
	}

	/**
	 * Orders by testcase, then script, then step; failure and quantity are ignored, so entries
	 * differing only there compare as equal. Any null among these fields throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(FailureReportEntry o) {
		int comp = this.testcaseName.compareTo(o.testcaseName);
		if (comp != 0){
			return comp;
		}
		
		comp = this.scriptName.compareTo(o.scriptName);
		if (comp != 0){
			return comp;
		}
		
		return this.stepName.compareTo(o.stepName);
	}	
}
