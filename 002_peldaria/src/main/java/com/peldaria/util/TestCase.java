package com.peldaria.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A testcase of an execution in history.json: its name, status, importance and duration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestCase {

	private String name;
	private String status;
	private String importance;
	private String duration;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImportance() {
		return importance;
	}

	public void setImportance(String importance) {
		this.importance = importance;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

}
