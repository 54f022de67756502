package com.peldaria.mobile.client;

public class MobileAssertException extends Exception {

	private static final long serialVersionUID = 1L;

	public MobileAssertException(String message) {
		super(message);
	}

}
