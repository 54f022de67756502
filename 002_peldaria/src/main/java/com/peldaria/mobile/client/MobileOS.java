package com.peldaria.mobile.client;

public enum MobileOS {
	None,
	Android,
	iOS
}
