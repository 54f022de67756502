/*
 * Checks one actual string against an expected one using a named comparison. It reports failure
 * only by throwing an Exception whose text names the checked content, so a normal return means the
 * assertion held.
 */
package com.peldaria.enterprise.executer;

/**
 * Helper asserter methods
 * 
 * 
 */
public class PeldariaAsserter {
	public static enum validTypes {
		equals, notEquals, contains, doesNotContain, lessThan, lessOrEqual, greaterThan, greaterOrEqual, exists, doesNotExists
	}

	/**
	 * Both strings must be non-null because they are normalized before the switch. assertType is
	 * matched case-sensitively, and any other text falls to the unknown-type error.
	 */
	public static void doAssertion(String assertType, String temp, String value, String message) throws Exception {

		// Carriage returns become spaces and line feeds are dropped before trimming, so a, CR, LF,
		// b compares as "a b".
		temp = temp.replaceAll("\r", " ").replaceAll("\n", "").trim();
		value = value.replaceAll("\r", " ").replaceAll("\n", "").trim();
		switch (assertType) {
		case "equals":
			if (!temp.equals(value))
				throw new Exception("Content in " + message + " not equals to expected data [" + value + "]. Actual content [" + temp + "]");
			break;
		case "notEquals":
			if (temp.equals(value))
				throw new Exception("Content in " + message + " equals to provided data [" + value + "]. Should be different.");
			break;
		case "contains":
			if (!temp.contains(value))
				throw new Exception("Content in " + message + " doesn't contain expected data [" + value + "]. Actual content [" + temp + "]");
			break;
		case "doesNotContain":
			if (temp.contains(value))
				throw new Exception("Content in " + message + " contains data but it should not.");
			break;
		// The numeric cases parse both sides as doubles, so non-numeric text throws
		// NumberFormatException. With temp 5 and value 5, lessThan fails because 5 >= 5.
		case "lessThan":
			if (Double.parseDouble(temp) >= Double.parseDouble(value))
				throw new Exception("Content in " + message + ": " + temp + " is greater than (or equals to) expected (" + value + ").");
			break;
		case "lessOrEqual":
			if (Double.parseDouble(temp) > Double.parseDouble(value))
				throw new Exception("Content in " + message + ": " + temp + " is greater than expected (" + value + ").");
			break;
		case "greaterThan":
			if (Double.parseDouble(temp) <= Double.parseDouble(value))
				throw new Exception("Content in " + message + ": " + temp + " is less than (or equals to) expected (" + value + ").");
			break;
		case "greaterOrEqual":
			if (Double.parseDouble(temp) < Double.parseDouble(value))
				throw new Exception("Content in " + message + ": " + temp + " lesser than expected (" + value + ").");
			break;
		case "exists":
			break;

		// Throws for any input, using message as the name of what was expected.
		case "doesNotExists":
			throw new Exception("Expected " + message + " does not exists");

		default:
			throw new Exception("Unknown assertion type");
		}
	}
}
