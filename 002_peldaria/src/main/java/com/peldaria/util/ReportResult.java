package com.peldaria.util;

import java.util.List;

/**
 * Holds one scenario run's report values. Durations, times and versions are kept as preformatted
 * strings, and no field is checked or derived here.
 */
public class ReportResult {

	private String totalDuration;
	private String buildVersion;
	private String initialTime;
	private String scenarioType;
	/**
	 * Both counts stay 0 until they are set.
	 */
	private int failures;
	private int success;
	private String aiqVersion;
	/**
	 * Null until setTestcases is called.
	 */
	private List<TestCase> testcases;
	private String adminDuration;
	private String scenarioName;

	/**
	 * @return the totalDuration
	 */
	public String getTotalDuration() {
		return totalDuration;
	}

	/**
	 * @param totalDuration
	 *            the totalDuration to set
	 */
	public void setTotalDuration(String totalDuration) {
		this.totalDuration = totalDuration;
	}

	/**
	 * @return the buildVersion
	 */
	public String getBuildVersion() {
		return buildVersion;
	}

	/**
	 * @param buildVersion
	 *            the buildVersion to set
	 */
	public void setBuildVersion(String buildVersion) {
		this.buildVersion = buildVersion;
	}

	/**
	 * @return the initialTime
	 */
	public String getInitialTime() {
		return initialTime;
	}

	/**
	 * @param initialTime
	 *            the initialTime to set
	 */
	public void setInitialTime(String initialTime) {
		this.initialTime = initialTime;
	}

	/**
	 * @return the failures
	 */
	public int getFailures() {
		return failures;
	}

	/**
	 * @param failures
	 *            the failures to set
	 */
	public void setFailures(int failures) {
		this.failures = failures;
	}

	/**
	 * @return the success
	 */
	public int getSuccess() {
		return success;
	}

	/**
	 * @param success
	 *            the success to set
	 */
	public void setSuccess(int success) {
		this.success = success;
	}

	/**
	 * @return the testcases
	 */
	public List<TestCase> getTestcases() {
		return testcases;
	}

	/**
	 * @param testcases
	 *            the testcases to set
	 */
	public void setTestcases(List<TestCase> testcases) {
		// The list is stored as passed, not copied, so later changes by the caller show through
		// getTestcases.
		this.testcases = testcases;
	}

	/**
	 * @return the scenarioType
	 */
	public String getScenarioType() {
		return scenarioType;
	}

	/**
	 * @param scenarioType
	 *            the scenarioType to set
	 */
	public void setScenarioType(String scenarioType) {
		this.scenarioType = scenarioType;
	}

	/**
	 * @return the aiqVersion
	 */
	public String getAiqVersion() {
		return aiqVersion;
	}

	/**
	 * @param aiqVersion
	 *            the aiqVersion to set
	 */
	public void setAiqVersion(String aiqVersion) {
		this.aiqVersion = aiqVersion;
	}

	/**
	 * @return the adminDuration
	 */
	public String getAdminDuration() {
		return adminDuration;
	}

	/**
	 * @param adminDuration
	 *            the adminDuration to set
	 */
	public void setAdminDuration(String adminDuration) {
		this.adminDuration = adminDuration;
	}

	/**
	 * @return the scenarioName
	 */
	public String getScenarioName() {
		return scenarioName;
	}

	/**
	 * @param scenarioName
	 *            the scenarioName to set
	 */
	public void setScenarioName(String scenarioName) {
		this.scenarioName = scenarioName;
	}
}
