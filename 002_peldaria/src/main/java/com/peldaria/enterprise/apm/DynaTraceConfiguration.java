package com.peldaria.enterprise.apm;

public class DynaTraceConfiguration {
	public String name;
	public String url;
	public String dashboard;
	public String id;

	public DynaTraceConfiguration(String name, String url, String dashboard, String id) {
		this.name = name;
		this.url = url;
		this.dashboard = dashboard;
		this.id = id;
	}
}
