/*
 * Provides paired assert and verify checks for mobile test scripts. Each public verify method
 * delegates to a private overload that takes an action name, writes the outcome through
 * printAssertion and passes any failure reason to assertCompleted, which reacts according to the
 * shared verifyType field. Each assert method saves verifyType, sets it to Fail so a failed check
 * throws MobileAssertException, and restores the saved value in a finally block. FailAtEnd
 * failures are collected in a list that someAssertFailAtEnd joins into a single report.
 */
package com.peldaria.mobile.client;

import com.peldaria.ds.client.validations.BehaviorType;
import com.peldaria.mobile.MobileEventListener;
import com.peldaria.robot.RobotClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the check state for one instance: the current failure behavior, the deferred failures and
 * a text log. Every check reads verifyType at the moment it fails, so the assert wrappers must
 * change it before calling into the private check.
 */
public abstract class MobileClientAsserter extends RobotClient {
	/**
	 * Receives one "FailureAtEnd: " entry per FailAtEnd failure, in call order; nothing in this
	 * class clears it, so entries build up for the whole life of the instance.
	 */
	private final ArrayList<String> lstAssertsAtEnd = new ArrayList<String>();

	/**
	 * Starts as Warning, so a failed verify call only prints a line and returns false, and the
	 * test keeps running until this is changed.
	 */
	protected BehaviorType verifyType = BehaviorType.Warning;
	/**
	 * Collects every value passed to println, one per line; this class only appends to it.
	 */
	private final StringBuilder log = new StringBuilder();
	/**
	 * Boxed, but it starts as true and the setter only stores primitive values, so unboxing in
	 * failOnValidations never sees null.
	 */
	private Boolean failOnValidation = true;

	public boolean failOnValidations() {
		return failOnValidation;
	}

	public void setFailOnValidations(boolean fail) {
		this.failOnValidation = fail;

	}

	/**
	 * Looks up the exact enum constant name, so "fail" or "Fail " are rejected; any lookup error,
	 * including a null argument, is replaced by a plain Exception that lists the accepted names.
	 * The assert wrappers pass name() values, so their calls always resolve.
	 */
	public void setVerifyType(String verifyType) throws Exception {
		try {
			this.verifyType = BehaviorType.valueOf(verifyType);
		} catch (Exception ex) {
			throw new Exception("BehaviorType not found, value must be Fail, FailAtEnd or Warning");
		}
	}

	public BehaviorType getVerifyType() throws Exception {

		return this.verifyType;
	}

	/**
	 * Joins the deferred failures, each followed by a newline. With the entries "a" and "b" it
	 * returns "FailureAtEnd: a\nFailureAtEnd: b\n". It returns null, not an empty string, when
	 * nothing was deferred, so callers should test for null.
	 */
	public String someAssertFailAtEnd() {
		StringBuilder sb = new StringBuilder();
		lstAssertsAtEnd.stream().forEach(string -> sb.append(string).append("\n"));
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * Forwards the message to each listener in the eventListeners collection inherited from
	 * RobotClient; if there are no listeners, the message goes nowhere.
	 */
	public void log(String message) {
		for (MobileEventListener listener : eventListeners) {
			listener.log(message);
		}
	}

	/**
	 * Parses data as a JSON array whose elements are objects with string keys name and type and
	 * integer keys x, y, w and h. A missing key or an element that is not an object makes org.json
	 * throw partway through, after earlier rows have already printed. The row number is (i+1)
	 * because that addition runs before the string concatenation, so i=0 prints "1)".
	 */
	public void printJSONArray(String data) throws Exception  {
		JSONArray json = new JSONArray(data);
		int length = json.length();
		for (int i = 0; i < length; i++) {
			JSONObject jsonobject = json.getJSONObject(i);
			String name = jsonobject.getString("name");
			String type = jsonobject.getString("type");
			int x = jsonobject.getInt("x");
			int y = jsonobject.getInt("y");
			int w = jsonobject.getInt("w");
			int h = jsonobject.getInt("h");
			System.out.println(name);
			System.out.println( i+1 +")" + name + " : " + type  + " - x: " + x + ", y: " + y + ", w: " + w + ", h: " + h);
		}
	}

	/**
	 * Echoes data to standard output and appends it to the log field, then returns its string
	 * form. A null data throws NullPointerException at data.toString() before anything is printed
	 * or logged.
	 */
	public String println(final Object data) throws Exception {
		JSONObject obj = new JSONObject();

		obj.put("action", "log");
		obj.put("target", "");
		obj.put("value", data.toString());
		obj.put("name", data.toString());

		System.out.println(data);
		this.log.append(data).append("\n");
		return data + "";
	}

	/**
	 * Sends every check outcome both to standard output and, through log, to the listeners.
	 */
	public void printAssertion(String data) {

		System.out.println(data);
		this.log(data);
	}

	/**
	 * Does nothing when status is true. On a failure, Fail throws at once, FailAtEnd records the
	 * reason for someAssertFailAtEnd, and Warning only prints it. A null behaviorType matches no
	 * branch, so the failure is neither thrown nor recorded.
	 */
	public void assertCompleted(boolean status, String reasonFailureAssert, BehaviorType behaviorType) throws Exception {
		if (!status && behaviorType == BehaviorType.Fail) {
			throw new MobileAssertException(reasonFailureAssert);
		}
		if (!status && behaviorType == BehaviorType.FailAtEnd) {
			this.lstAssertsAtEnd.add("FailureAtEnd: " + reasonFailureAssert);
		}
		if (!status && behaviorType == BehaviorType.Warning) {
			System.out.println("Warning: " + reasonFailureAssert);
		}
	}

	/**
	 * Returns a boxed Boolean that callers auto-unbox in their if tests.
	 */
	private Boolean checkAssertNull(Object elem) throws Exception {
		return elem == null;
	}

	/**
	 * With the type forced to Fail, every failure branch in verifyRange throws, so this method
	 * returns true or throws and never returns false. The finally block puts the caller's type
	 * back even when it throws, so a caught assert failure does not leave the instance stuck on
	 * Fail.
	 */
	public boolean assertRange(Double elem1, Double elem2, Double elem3) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyRange(elem1, elem2, elem3, "assertRange");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	/**
	 * Uses whatever verifyType is set, so under Warning or FailAtEnd a failed check returns false
	 * instead of throwing.
	 */
	public boolean verifyRange(Double elem1, Double elem2, Double elem3) throws Exception {
		return verifyRange(elem1, elem2, elem3, "verifyRange");
	}

	/**
	 * elem1 is the value and elem2 and elem3 are the inclusive lower and upper bounds. Tracing it:
	 * (5.0, 1.0, 10.0) passes, (10.0, 1.0, 10.0) passes because the bounds are inclusive, (0.5,
	 * 1.0, 10.0) fails, and (5.0, 10.0, 1.0) is rejected as an improper range. A null in any
	 * position fails.
	 */
	private boolean verifyRange(Double elem1, Double elem2, Double elem3, String actionName) throws Exception {
		if (!(elem1 == null) && !(elem2 == null) && !(elem3 == null)) {
			// Inverted bounds are checked before the membership test, so a value can never pass
			// against a reversed range.
			if (elem2 > elem3 || elem3 < elem2) {
				printAssertion(actionName + " fails - Range values are not proper.");
				assertCompleted(false, "Range values are not proper.", verifyType);
				return false;
			} else {
				if (elem1 >= elem2 && elem1 <= elem3) {
					// A successful check prints two lines: one with the value and bounds, then a
					// short summary.
					printAssertion(actionName + " success - " + "Given value " + elem1 + "is in the range of " + elem2 + "and" + elem3);
					printAssertion(actionName + " success - " + "Given value is in the range");
					return true;
				} else {
					printAssertion(actionName + " fails - " + "Given value " + elem1 + "not within the range");
					assertCompleted(false, "Given value " + elem1 + "not within the range", verifyType);
					return false;
				}
			}
		} else {
			printAssertion(actionName + " fails - " + "Given values are null");
			// Only this branch puts the action name into the failure reason itself, so Fail
			// exceptions from null inputs name the check.
			assertCompleted(false, actionName + " fails - " + "Given values are null", verifyType);
			return false;
		}
	}

	public boolean assertNull(Object elem) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyNull(elem, "assertNull");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyNull(Object elem) throws Exception {
		return verifyNull(elem, "verifyNull");
	}

	/**
	 * The failure branch runs only when elem is non-null, so the toString call in its message has
	 * an object to work on.
	 */
	private boolean verifyNull(Object elem, String actionName) throws Exception {
		if (!checkAssertNull(elem)) {
			printAssertion(actionName + " fails - " + elem);
			assertCompleted(false, "Expecting null value. Got " + elem.toString(), verifyType);
			return false;
		} else {
			printAssertion(actionName + " success - " + elem);
			return true;
		}
	}

	public boolean assertNotNull(Object elem) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyNotNull(elem, "assertNotNull");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyNotNull(Object elem) throws Exception {
		return verifyNotNull(elem, "verifyNotNull");
	}

	/**
	 * Builds the message by string concatenation, so a null elem shows as "null" in the output.
	 */
	private boolean verifyNotNull(Object elem, String actionName) throws Exception {
		if (checkAssertNull(elem)) {
			printAssertion(actionName + " fails - " + elem);
			assertCompleted(false, "Expecting not null value. Got " + elem, verifyType);
			return false;
		} else {
			printAssertion(actionName + " success - " + elem);
			return true;
		}
	}

	public boolean assertTrue(Object elem) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyTrue(elem, "assertTrue");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyTrue(Object elem) throws Exception {
		return verifyTrue(elem, "verifyTrue");
	}

	/**
	 * Compares the string form case-insensitively: Boolean.TRUE, "TRUE" and "true" pass, a null
	 * becomes "null" and fails, and " true" with a space fails.
	 */
	private boolean verifyTrue(Object elem, String actionName) throws Exception {
		if (!"true".equalsIgnoreCase(elem + "")) {
			printAssertion(actionName + " failed, expecting true. Got " + elem);
			assertCompleted(false, "Expecting true. Got " + elem, verifyType);
			return false;
		} else {
			printAssertion(actionName + " success");
			return true;
		}
	}

	public boolean assertFalse(Object elem) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyFalse(elem, "assertFalse");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyFalse(Object elem) throws Exception {
		return verifyFalse(elem, "verifyFalse");
	}

	/**
	 * Accepts only Boolean.FALSE or a String equal to "false" in any case. Other types fail even
	 * when their toString is "false", such as a StringBuilder, which differs from verifyTrue. A
	 * null is neither Boolean nor String, so it reaches the failure branch.
	 */
	private boolean verifyFalse(Object elem, String actionName) throws Exception {
		// A Boolean false passes silently; only a String "false" is logged as success
		if (!(elem instanceof Boolean) || (Boolean) elem) {
			if (!(elem instanceof String) || !"false".equalsIgnoreCase((String) elem)) {
				printAssertion(actionName + " fails - " + elem);
				assertCompleted(false, "Expecting false. Got " + elem, verifyType);
				return false;
			}
			printAssertion(actionName + " success - " + elem);
		}
		return true;
	}

	public boolean assertStartsWith(Object elem1, Object elem2) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyStartsWith(elem1, elem2, "assertStartsWith");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyStartsWith(Object elem1, Object elem2) throws Exception {
		return verifyStartsWith(elem1, elem2, "verifyStartsWith");
	}

	/**
	 * Both arguments are compared by their toString forms, so 123 starts with "12". An empty
	 * second string always passes, because every string starts with "". A failed prefix test goes
	 * straight to assertCompleted and prints no assertion line.
	 */
	private boolean verifyStartsWith(Object elem1, Object elem2, String actionName) throws Exception {
		if (elem1 == null) {
			printAssertion(actionName + " fails. First element is null");
			assertCompleted(false, actionName + " failed. First element is null", verifyType);
			return false;
		}
		if (elem2 == null) {
			printAssertion(actionName + " fails. Second element is null");
			assertCompleted(false, actionName + " failed. Second element is null", verifyType);
			return false;
		}
		String str1 = elem1.toString();
		String str2 = elem2.toString();
		if (!str1.startsWith(str2)) {
			assertCompleted(false, actionName + " failed. First element does not contain second element", verifyType);
			return false;
		}
		printAssertion(actionName + " success");
		return true;
	}

	public boolean assertEndsWith(Object elem1, Object elem2) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyEndsWith(elem1, elem2, "assertEndsWith");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyEndsWith(Object elem1, Object elem2) throws Exception {
		return verifyEndsWith(elem1, elem2, "verifyEndsWith");
	}

	/**
	 * Mirrors verifyStartsWith with a suffix test. An empty second string always passes, and a
	 * failed suffix test prints no assertion line before assertCompleted.
	 */
	private boolean verifyEndsWith(Object elem1, Object elem2, String actionName) throws Exception {
		if (elem1 == null) {
			printAssertion(actionName + " fails. First element is null");
			assertCompleted(false, actionName + " failed. First element is null", verifyType);
			return false;
		}
		if (elem2 == null) {
			printAssertion(actionName + " fails. Second element is null");
			assertCompleted(false, actionName + " failed. Second element is null", verifyType);
			return false;
		}
		String str1 = elem1.toString();
		String str2 = elem2.toString();
		if (!str1.endsWith(str2)) {
			assertCompleted(false, actionName + " failed. First element does not contain second element", verifyType);
			return false;
		}
		printAssertion(actionName + " success");
		return true;
	}

	public boolean assertLessThan(Object elem1, Object elem2) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyLessThan(elem1, elem2, "assertLessThan");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyLessThan(Object elem1, Object elem2) throws Exception {
		return verifyLessThan(elem1, elem2, "verifyLessThan");
	}

	/**
	 * Requires elem1 to be strictly below elem2. Equal values such as (5, 5) fail.
	 */
	private boolean verifyLessThan(Object elem1, Object elem2, String actionName) throws Exception {
		if (elem1 == null) {
			printAssertion(actionName + " fails. First element is null");
			assertCompleted(false, actionName + " failed. First element is null", verifyType);
			return false;
		}
		if (elem2 == null) {
			printAssertion(actionName + " fails. Second element is null");
			assertCompleted(false, actionName + " failed. Second element is null", verifyType);
			return false;
		}
		// Parsing the string forms lets 3, "3" and "3.0" compare as numbers, so ("2", "10") passes
		// here even though "2" sorts after "10" as text. A non-numeric value throws
		// NumberFormatException whatever verifyType is set to.
		double number1 = Double.parseDouble(elem1.toString());
		double number2 = Double.parseDouble(elem2.toString());
		if (number1 >= number2) {
			assertCompleted(false, actionName + " failed. First element (" + elem1 + ") is greater or equals than second element (" + elem2 + ")", verifyType);
			return false;
		} else {
			printAssertion(actionName + " success - " + elem1 + " - " + elem2);
			return true;
		}
	}

	public boolean assertLessOrEqual(Object elem1, Object elem2) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyLessOrEqual(elem1, elem2, "assertLessOrEqual");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyLessOrEqual(Object elem1, Object elem2) throws Exception {
		return verifyLessOrEqual(elem1, elem2, "verifyLessOrEqual");
	}

	/**
	 * Uses the same parsing as verifyLessThan but lets equal values through: (5, 5) passes, (6, 5)
	 * fails.
	 */
	private boolean verifyLessOrEqual(Object elem1, Object elem2, String actionName) throws Exception {
		if (elem1 == null) {
			printAssertion(actionName + " fails. First element is null");
			assertCompleted(false, actionName + " failed. First element is null", verifyType);
			return false;
		}
		if (elem2 == null) {
			printAssertion(actionName + " fails. Second element is null");
			assertCompleted(false, actionName + " failed. Second element is null", verifyType);
			return false;
		}
		double number1 = Double.parseDouble(elem1.toString());
		double number2 = Double.parseDouble(elem2.toString());
		if (number1 > number2) {
			assertCompleted(false, actionName + " failed. First element (" + elem1 + ") is greater than second element (" + elem2 + ")", verifyType);
			return false;
		} else {
			printAssertion(actionName + " success - " + elem1 + " - " + elem2);
			return true;
		}
	}

	public boolean assertGreaterThan(Object elem1, Object elem2) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyGreaterThan(elem1, elem2, "assertGreaterThan");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyGreaterThan(Object elem1, Object elem2) throws Exception {
		return verifyGreaterThan(elem1, elem2, "verifyGreaterThan");
	}

	/**
	 * Fails when elem1 is at or below elem2, so (5, 5) fails and (6, 5) passes. Non-numeric input
	 * throws NumberFormatException from parseDouble.
	 */
	private boolean verifyGreaterThan(Object elem1, Object elem2, String actionName) throws Exception {
		if (elem1 == null) {
			printAssertion(actionName + " fails. First element is null");
			assertCompleted(false, actionName + " failed. First element is null", verifyType);
			return false;
		}
		if (elem2 == null) {
			printAssertion(actionName + " fails. Second element is null");
			assertCompleted(false, actionName + " failed. Second element is null", verifyType);
			return false;
		}
		double number1 = Double.parseDouble(elem1.toString());
		double number2 = Double.parseDouble(elem2.toString());
		if (number1 <= number2) {
			assertCompleted(false, actionName + " failed. First element (" + elem1 + ") is less or equals than second element (" + elem2 + ")", verifyType);
			return false;
		} else {
			printAssertion(actionName + " success - " + elem1 + " - " + elem2);
			return true;
		}
	}

	public boolean assertGreaterOrEqual(Object elem1, Object elem2) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyGreaterOrEqual(elem1, elem2, "assertGreaterOrEqual");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyGreaterOrEqual(Object elem1, Object elem2) throws Exception {
		return verifyGreaterOrEqual(elem1, elem2, "verifyGreaterOrEqual");
	}

	/**
	 * Fails only when elem1 is strictly below elem2, so (5, 5) and (6, 5) pass and (4, 5) fails.
	 */
	private boolean verifyGreaterOrEqual(Object elem1, Object elem2, String actionName) throws Exception {
		if (elem1 == null) {
			printAssertion(actionName + " fails. First element is null");
			assertCompleted(false, actionName + " failed. First element is null", verifyType);
			return false;
		}
		if (elem2 == null) {
			printAssertion(actionName + " fails. Second element is null");
			assertCompleted(false, actionName + " failed. Second element is null", verifyType);
			return false;
		}
		double number1 = Double.parseDouble(elem1.toString());
		double number2 = Double.parseDouble(elem2.toString());
		if (number1 < number2) {
			assertCompleted(false, actionName + " failed. First element (" + elem1 + ") is less than second element (" + elem2 + ")", verifyType);
			return false;
		} else {
			printAssertion(actionName + " success - " + elem1 + " - " + elem2);
			return true;
		}
	}

	public boolean assertEquals(Object elem1, Object elem2) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyEquals(elem1, elem2, "assertEquals");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyEquals(Object elem1, Object elem2) throws Exception {
		return verifyEquals(elem1, elem2, "verifyEquals");
	}

	/**
	 * The reference check comes first, so two nulls or the same instance pass without calling
	 * equals. Otherwise a null elem1 fails, and elem1.equals decides the rest with no numeric
	 * coercion: Integer 1 against Long 1L fails, and "1" against 1 fails.
	 */
	private boolean verifyEquals(Object elem1, Object elem2, String actionName) throws Exception {
		if (elem1 != elem2) {
			if (elem1 == null) {
				printAssertion(actionName + " fails - First element is null, second is not");
				assertCompleted(false, "First element is null, second is not", verifyType);
				return false;
			}
			if (!elem1.equals(elem2)) {
				printAssertion(actionName + " fails - " + elem1 + " is not equals to " + elem2);
				assertCompleted(false, elem1 + " is not equals to " + elem2, verifyType);
				return false;
			}
		}
		printAssertion(actionName + " success - " + elem1);
		return true;
	}

	public boolean assertNotEquals(Object elem1, Object elem2) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyNotEquals(elem1, elem2, "assertNotEquals");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyNotEquals(Object elem1, Object elem2) throws Exception {
		return verifyNotEquals(elem1, elem2, "verifyNotEquals");
	}

	/**
	 * Two nulls fail. A null elem1 with a non-null elem2 passes, because the equality branch needs
	 * elem1 to be non-null.
	 */
	private boolean verifyNotEquals(Object elem1, Object elem2, String actionName) throws Exception {
		if (elem1 == null && elem2 == null) {
			printAssertion(actionName + " fails - Both elements are null");
			assertCompleted(false, "Both elements are null", verifyType);
			return false;
		}

		if (elem1 != null && (elem1.equals(elem2) || elem1 == elem2)) {
			printAssertion(actionName + " fails - " + elem1 + " is equal to " + elem2);
			// Uses a separate message when both are empty strings, so the report does not read "
			// is equal to ".
			if (elem1.equals("") && elem2.equals("")) {
				assertCompleted(false, "Both elements are empty string", verifyType);
				return false;
			} else {
				assertCompleted(false, elem1 + " is equal to " + elem2, verifyType);
				return false;
			}
		} else {
			printAssertion(actionName + " success - " + elem1 + " - " + elem2);
			return true;
		}
	}

	public boolean assertContains(String full, String snipped) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyContains(full, snipped, "assertContains");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyContains(String full, String snipped) throws Exception {
		return verifyContains(full, snipped, "verifyContains");
	}

	/**
	 * A null full or snipped throws NullPointerException from contains. An empty snipped always
	 * passes.
	 */
	private boolean verifyContains(String full, String snipped, String actionName) throws Exception {
		if (!full.contains(snipped)) {
			// On failure, text longer than 50 characters is cut to its first 45 inside brackets,
			// so a 60-character text prints as "[" plus 45 characters plus "...]".
			if (full.length() > 50) {
				full = "[" + full.substring(0, 45) + "...]";
			}
			printAssertion(actionName + " fails - Full text " + full + " doesn't contain snipped " + snipped);
			assertCompleted(false, "Full text " + full + " doesn't contain snipped " + snipped, verifyType);
			return false;
		}
		// On success, text longer than 20 characters is cut to its first 20 plus "...". This
		// differs from the failure limit, so a 30-character text is shortened here but shown in
		// full on failure.
		if (full.length() > 20) {
			full = full.substring(0, 20) + "...";
		}
		printAssertion(actionName + " success - " + full + " contains " + snipped);
		return true;
	}

	public boolean assertDoesNotContain(String full, String snipped) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyDoesNotContain(full, snipped, "assertDoesNotContain");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyDoesNotContain(String full, String snipped) throws Exception {
		return verifyDoesNotContain(full, snipped, "verifyDoesNotContain");
	}

	/**
	 * Shortens the text only on failure, using the same 50/45 rule as verifyContains; the success
	 * message prints the full text.
	 */
	private boolean verifyDoesNotContain(String full, String snipped, String actionName) throws Exception {
		if (full.contains(snipped)) {
			if (full.length() > 50) {
				full = "[" + full.substring(0, 45) + "...]";
			}
			printAssertion(actionName + " fails - Full text " + full + " contains snipped " + snipped);
			assertCompleted(false, "Full text " + full + " contains snipped " + snipped, verifyType);
			return false;
		}
		printAssertion(actionName + " success - " + full + " does not contain " + snipped);
		return true;
	}

	public boolean assertExists(MobileDesignerElement elem) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyExists(elem, "assertExists");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyExists(MobileDesignerElement elem) throws Exception {
		return verifyExists(elem, "verifyExists");
	}

	/**
	 * The result rests entirely on elem.wasNotFound(). A null elem throws NullPointerException
	 * before anything is printed.
	 */
	private boolean verifyExists(MobileDesignerElement elem, String actionName) throws Exception {
		if (!elem.wasNotFound()) {
			printAssertion(actionName + " success - " + elem.name);
			return true;
		} else {
			printAssertion(actionName + " fails - " + elem.name);
			assertCompleted(false, "Element not found " + elem.name, verifyType);
			return false;
		}
	}

	public boolean assertDoesNotExist(MobileDesignerElement elem) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyDoesNotExist(elem, "assertDoesNotExist");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyDoesNotExist(MobileDesignerElement elem) throws Exception {
		return verifyDoesNotExist(elem, "verifyDoesNotExist");
	}

	private boolean verifyDoesNotExist(MobileDesignerElement elem, String actionName) throws Exception {
		if (elem.wasNotFound()) {
			printAssertion(actionName + " success - " + elem.name);
			return true;
		} else {
			printAssertion(actionName + " fails - " + elem.name);
			assertCompleted(false, "Element found " + elem.name, verifyType);
			return false;
		}
	}

	/**
	 * Both argument orders are accepted; each overload calls the same private check with the text
	 * first, so the element-first and text-first forms behave the same.
	 */
	public boolean assertContainsText(MobileDesignerElement obj, String text) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyContainsText(text, obj, "assertContainsText");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyContainsText(MobileDesignerElement obj, String text) throws Exception {
		return verifyContainsText(text, obj, "verifyContainsText");
	}

	public boolean assertContainsText(String text, MobileDesignerElement obj) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyContainsText(text, obj, "assertContainsText");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyContainsText(String text, MobileDesignerElement obj) throws Exception {
		return verifyContainsText(text, obj, "verifyContainsText");
	}

	/**
	 * The element's text is read through obj.element.getText() only when the element was found.
	 * The match is a case-sensitive substring test, so "Hello World" contains "World" but not
	 * "world". A missing element fails with the action name in the reason and prints no assertion
	 * line.
	 */
	private boolean verifyContainsText(String text, MobileDesignerElement obj, String actionName) throws Exception {
		if (!obj.wasNotFound()) {
			String foundText = obj.element.getText();
			if (foundText.contains(text)) {
				printAssertion(actionName + " success - Expected:" + text + " - Found: " + foundText);
				return true;
			} else {
				printAssertion(actionName + " fails - Expected:" + text + " - Found: " + foundText);
				assertCompleted(false, "Text " + foundText + " does not contain " + text, verifyType);
				return false;
			}
		} else {
			assertCompleted(false, actionName + " - Element doesn't exist " + obj.name, verifyType);
			return false;
		}
	}

	public boolean assertDoesNotContainText(MobileDesignerElement obj, String text) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyDoesNotContainText(text, obj, "assertDoesNotContainText");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyDoesNotContainText(MobileDesignerElement obj, String text) throws Exception {
		return verifyDoesNotContainText(text, obj, "verifyDoesNotContainText");
	}

	public boolean assertDoesNotContainText(String text, MobileDesignerElement obj) throws Exception {
		BehaviorType currentType = this.getVerifyType();
		this.setVerifyType(BehaviorType.Fail.name());
		Boolean assertResult;
		try {
			assertResult = verifyDoesNotContainText(text, obj, "assertDoesNotContainText");
		} finally {
			this.setVerifyType(currentType.name());
		}
		return assertResult;
	}

	public boolean verifyDoesNotContainText(String text, MobileDesignerElement obj) throws Exception {
		return verifyDoesNotContainText(text, obj, "verifyDoesNotContainText");
	}

	/**
	 * A missing element counts as a failure even though it can hold no text. Its reason leaves out
	 * the action name, unlike verifyContainsText, and no assertion line is printed for it.
	 */
	private boolean verifyDoesNotContainText(String text, MobileDesignerElement obj, String actionName) throws Exception {
		if (!obj.wasNotFound()) {
			String foundText = obj.element.getText();
			// Uses the same case-sensitive substring test, so "Hello World" fails for "World" but
			// passes for "world".
			if (foundText.contains(text)) {
				printAssertion(actionName + " fails - Expected:" + text + " - Found: " + foundText);
				assertCompleted(false, "Text " + foundText + " contains " + text, verifyType);
				return false;
			} else {
				printAssertion(actionName + " success - Expected:" + text + " - Found: " + foundText);
				return true;
			}
		} else {
			assertCompleted(false, "Element doesn't exist " + obj.name, verifyType);
			return false;
		}
	}
}
