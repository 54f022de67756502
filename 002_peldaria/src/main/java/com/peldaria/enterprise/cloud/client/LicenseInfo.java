package com.peldaria.enterprise.cloud.client;

public class LicenseInfo {

	public enum LicenseType {
		Community, Trial, SaaS, Enterprise
	}

}
