package com.peldaria.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A testcase of an execution in history.json: its name, status and duration (other keys are ignored).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestCase {

	private String name;
	private String status;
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

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

}
