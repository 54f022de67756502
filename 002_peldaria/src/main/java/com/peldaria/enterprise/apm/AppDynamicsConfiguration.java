package com.peldaria.enterprise.apm;

public class AppDynamicsConfiguration {
	public String name;
	public String url;
	public int timeRangeMinutes;

	public AppDynamicsConfiguration(String name, String url, int timeRangeMinutes) {
		this.name = name;
		this.url = url;
		this.timeRangeMinutes = timeRangeMinutes;
	}
}
