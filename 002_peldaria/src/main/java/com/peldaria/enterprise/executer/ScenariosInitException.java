/*
 * Exception tagged with a failure category. The category is kept as the enum constant's name in a
 * public String field. exceptionType() turns that name back into the enum, and
 * getDetailedMessage() joins the category's fixed text with the exception's own message or its
 * cause.
 */
package com.peldaria.enterprise.executer;

import java.io.Serializable;

public class ScenariosInitException extends Exception implements Serializable{

	public static enum ExceptionType implements Serializable {
		IntegrationSetupIssue("Unable to create integrators for test"), InvalidLocation("Invalid location"), InvalidCredentials("Invalid credentials"), UnknownTicket("Unknown scenario"), InvalidLicense("Invalid license"), DPLInitialization("DPL broken"), InvalidNodes("Load generator broken"), InitError(
				"General error"), MissingBrowser("Missing browser"), MissingBundle("Missing bundle"), MissingResource("Missing resource"), ScenarioXMLError("Broken scenario file"), AgentsInitError(
				"Error creating users"), ErrorCreatingJVM("Error creating JVM"), EOPException("Error in engine"), InvokingShockMethodsOnNonShocktest("Invoking Shock Methods On Non Shock test"), InvokingNonShockMethodsOnShocktest(
				"Invoking Non Shock Methods On Shock test"), InvocationTargetException("InvocationTargetException"), IterationSetupCreationBroken("Error creating iteration"), IterationSetupRunBroken("Setup Broken"), ScenarioXMLNotLoaded(
				"Scenario not loadted"), GloalSetupTeardownBroken("Global setup broken"), IterationSetupTeardownBroken("Iteration Setup broken"), UserSetupTeardownBroken("User setup broken"), ScenarioNotReady("Scenario not ready"), InvalidStatus(
				"Invalid status"), UnableToCreateScenario("Unable to create scenario"), UnableToCreateLogFile("Unable to create logs file"), UnableToCreateLogEngine("Unable to create database engine"), ErrorAccessingMonitors(
				"Unable to access monitors");

		private final String message;

		ExceptionType(String message) {
			this.message = message;
		}

		public String getMessage() {
			return this.message;
		}

		/**
		 * Compares against constant names, exactly and case-sensitively, not against their texts:
		 * "InvalidLicense" gives true and "Invalid license" gives false. A true result means
		 * valueOf in exceptionType() accepts that name.
		 */
		public static boolean contains(String test) {
			for (ExceptionType c : ExceptionType.values()) {
				if (c.name().equals(test)) {
					return true;
				}
			}
			return false;
		}
	}

	public String getDetailedMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(exceptionType().getMessage());
		// For new ScenariosInitException(ExceptionType.InvalidNodes) this gives "Load generator
		// broken." plus a newline, and with message "x" it gives "Load generator broken: x". The
		// cause branch runs only when a cause exists but the message is null.
		if (getMessage() == null && getCause() == null)
			sb.append(".\n");
		else if (getMessage() != null)
			sb.append(": ").append(getMessage()).append("\n");
		else
			sb.append(": ").append(getCause()).append(": ").append(getCause().getMessage());
		return sb.toString();
	}

	/**
	 * Type of exception that was thrown
	 */
	public String exceptionType;

	/**
	 * Enum.valueOf throws IllegalArgumentException if the public field holds a name that no
	 * constant has, and NullPointerException if it is null.
	 */
	public ExceptionType exceptionType() {
		return ExceptionType.valueOf(exceptionType);
	}

	public ScenariosInitException(ExceptionType type) {
		super();
		// The enum does not override toString(), so this stores the constant's name, which is what
		// valueOf in exceptionType() expects.
		this.exceptionType = type.toString();
	}

	public ScenariosInitException(Exception cause, ExceptionType type) {
		// The cause's message becomes this exception's message, so cause must not be null.
		super(cause.getMessage(), cause);
		this.exceptionType = type.toString();
	}

	public ScenariosInitException(String message, ExceptionType type) {
		super(message);
		this.exceptionType = type.toString();
	}

	public ScenariosInitException(String message, Exception cause, ExceptionType type) {
		super(message, cause);
		this.exceptionType = type.toString();
	}

}
