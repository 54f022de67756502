/*
 * Assertion helpers for mobile test scripts. Each assert method checks a condition, reports the
 * outcome through printAssertion, and on failure passes a message to assertCompleted, which acts
 * on the current assertType. assertType defaults to Fail and can be changed with
 * setFailOnValidations or setAssertType. Fail throws MobileAssertException at once, FailAtEnd
 * stores the message for someAssertFailAtEnd, and Warning only prints. Each assert returns true on
 * a pass and false on a failure that did not throw, so callers can branch on it.
 */
package com.peldaria.mobile.client;

import static com.peldaria.ds.client.validations.BehaviorType.Fail;
import static com.peldaria.ds.client.validations.BehaviorType.FailAtEnd;
import static com.peldaria.ds.client.validations.BehaviorType.Warning;

import com.peldaria.ds.client.validations.BehaviorType;
import com.peldaria.mobile.MobileEventListener;
import com.peldaria.robot.RobotClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract, so a concrete subclass supplies the rest of the client; the assertion state below
 * belongs to each instance, so FailAtEnd messages collected by one instance are not seen by
 * another.
 */
public abstract class MobileClientAsserter extends RobotClient{
	
	/**
	 * The mode every assert method hands to assertCompleted; with the default Fail, an
	 * unconfigured client stops at the first failed check.
	 */
	protected BehaviorType assertType = Fail;
	/**
	 * Holds messages gathered under FailAtEnd, each prefixed with "FailureAtEnd: "; nothing in
	 * this class removes entries, so the list grows for the life of the instance.
	 */
	private final ArrayList<String> lstAssertsAtEnd = new ArrayList<>();
	/**
	 * Receives only what println writes; printAssertion output never goes here.
	 */
	private final StringBuilder log = new StringBuilder();
	
	
	public MobileClientAsserter(){
		
	}
	
	/**
	 * Maps a boolean onto two of the three modes; false selects Warning, never FailAtEnd.
	 */
	public void setFailOnValidations(boolean fail) {
		if(fail)
			assertType = Fail;
		else
			assertType = Warning;
	}

	/**
	 * The string must match a constant name exactly, case included: "FailAtEnd" works, while
	 * "failatend" makes valueOf throw, and that is rethrown as a plain Exception with a fixed
	 * message and without the original cause.
	 */
	public void setAssertType(String assertType) throws Exception {
		try{
			this.assertType = BehaviorType.valueOf(assertType);
		}catch(Exception e){
			throw new Exception("AssertType not found, value must be Fail, FailAtEnd or Warning");
		}
	}

	/**
	 * True only in Fail mode; FailAtEnd also gives false here, even though it records failures.
	 */
	public boolean failOnValidations() {
		return (assertType==Fail? Boolean.TRUE:Boolean.FALSE);
	}
	
	public BehaviorType getAssertType() throws Exception {
		return assertType;
	}

	// Returns the collected FailAtEnd messages, one per line, or null when there are none
	public String someAssertFailAtEnd() {
		// Each entry gets a trailing newline, so two failures "a" and "b" yield "FailureAtEnd:
		// a\nFailureAtEnd: b\n".
		StringBuilder sb = new StringBuilder();
		lstAssertsAtEnd.stream().forEach(string -> sb.append(string).append("\n"));
		if(sb.length() > 0){
			return sb.toString();
		}else{
			return null;
		}
	}
	
	/**
	 * Sends the message to each listener in the inherited eventListeners collection; with no
	 * listeners it does nothing.
	 */
	public void log(String message){
		for (MobileEventListener a : eventListeners) {
			a.log(message);
		}
	}
	
	/**
	 * Each array element must be an object with string fields name and type and integer fields x,
	 * y, w and h, otherwise org.json throws and printing stops at that element. For each element,
	 * the name is printed alone, then a line numbered from 1 such as "1)Login : Button - x: 10, y:
	 * 20, w: 100, h: 40".
	 */
	public void printJSONArray(String data)throws Exception{
		JSONArray json = new JSONArray(data);
		int length = json.length();
		for (int i = 0; i < length; i++) {
			JSONObject element = json.getJSONObject(i);
			String name = element.getString("name");
			String type = element.getString("type");
			int x = element.getInt("x");
			int y = element.getInt("y");
			int w = element.getInt("w");
			int h = element.getInt("h");
			System.out.println(name);
			System.out.println((i+1)+")"+ name + " : " + type + " - x: " + x + ", y: "+y +
					", w: " + w + ", h: " + h);
		}
	}
	
	/**
	 * Echoes data to stdout, appends it to the log buffer and returns its string form; data must
	 * be non-null, since toString is called on it.
	 */
	public String println(Object data) throws Exception{
		JSONObject obj=new JSONObject();
		obj.put("action", "log");
		obj.put("target", "");
		obj.put("value", data.toString());
		obj.put("name", data.toString());
		System.out.println(data);
		log.append(data).append("\n");
		return data+"";
	}

	/**
	 * Single reporting point for results: stdout first, then every listener through log.
	 */
	public void printAssertion(String data) {
		System.out.println(data);
		log(data);
	}
	
	// On failure: throws for Fail, collects for FailAtEnd, prints for Warning
	public void assertCompleted(boolean status, String reasonFailureAssert, BehaviorType assertType)throws Exception{
		// Only a false status acts; a true status is a no-op in all modes, and the mode comes from
		// the argument rather than the field, so a caller can choose it per call.
		if(!status && assertType==Fail){
			throw new MobileAssertException(reasonFailureAssert);
		}
		if(!status && assertType==FailAtEnd){
			lstAssertsAtEnd.add("FailureAtEnd: "+reasonFailureAssert);
		}
		if(!status && assertType==Warning){
			System.out.println("Warning: "+reasonFailureAssert);
		}
	}
	
	private Boolean checkAssertNull(Object elem) throws Exception{
		return elem==null;
	}
	
	/**
	 * Checks elem2 <= elem1 <= elem3, inclusive at both ends. For example, (5.0, 1.0, 10.0)
	 * passes, (10.0, 1.0, 10.0) passes at the edge, and (0.5, 1.0, 10.0) fails.
	 */
	public boolean assertRange(Double elem1, Double elem2, Double elem3)throws Exception{
		if (elem1 == null || elem2 == null || elem3 == null) {
			printAssertion("AssertRange fails - Given values are null");
			assertCompleted(false,"AssertRange fails - Given values are null",assertType);
			return false;
		}else if(elem2>elem3 || elem3<elem2){
			printAssertion("AssertRange fails - Range values are not proper.");
			assertCompleted(false,"Range values are not proper.",assertType);
			return false;
		}
		if (elem1 >= elem2 && elem1 <= elem3) {
			// Success is reported on two lines, and assertCompleted is not called.
			printAssertion("AssertRange success - Given value " + elem1 + "is in the range of " + elem2 + "and" + elem3);
			printAssertion("AssertRange success - Given value is in the range");
			return true;
		} else {
			printAssertion("AssertRange fails - Given value " + elem1 + "not within the range");
			assertCompleted(false, "Given value " + elem1 + "not within the range", assertType);
			return false;
		}
	}

	
	public boolean assertNull(Object elem)throws Exception{
		if(!checkAssertNull(elem)){
			printAssertion("AssertNull fails - "+elem);
			// elem is known to be non-null in this branch, so toString cannot hit null.
			assertCompleted(false,"Expecting null value. Got "+elem.toString(),assertType);	
			return false;
		}else{
			printAssertion("AssertNull success - "+elem);	
			return true;
		}
	}
	public boolean assertNotNull(Object elem)throws Exception{
		if(checkAssertNull(elem)){
			printAssertion("AssertNotNull fails - "+elem);
			assertCompleted(false, "Expecting not null value. Got "+elem, assertType);	
			return false;
		}else{
			printAssertion("AssertNotNull success - "+elem);	
			return true;
		}
	}
	

	public boolean assertTrue(Object elem)throws Exception{
		// Compares string forms, so Boolean.TRUE, "true" and "TRUE" pass; null becomes "null" and
		// fails, as does any other value.
		if("true".equalsIgnoreCase(elem+"")){
			printAssertion("AssertTrue success");
			return true;
		}else{
			printAssertion("AssertTrue failed, expecting true. Got "+elem);
			assertCompleted(false, "Expecting true. Got "+elem, assertType);
			return false;
		}
	}
	
	public boolean assertFalse(Object elem)throws Exception{
		// A Boolean false passes at once without printing anything; a Boolean true falls through,
		// is not a String, and so fails.
		if(elem instanceof Boolean && !(Boolean)elem)
			return true;
		// Only a String is matched case-insensitively; every other type, including null, goes to
		// the failure branch.
		if(elem instanceof String && "false".equalsIgnoreCase((String)elem))
		{
			printAssertion("AssertFalse success - "+elem);
			return true;
		}else{
			printAssertion("AssertFalse fails - "+elem);
			assertCompleted(false, "Expecting false. Got "+elem, assertType);
			return false;
		}
	}
	
	public boolean assertStartsWith(Object elem1, Object elem2)throws Exception{
		if(elem1==null){
			printAssertion("AssertStartsWith fails. First element is null");
			assertCompleted(false, "AssertStartsWith failed. First element is null", assertType);
			return false;
		}else if(elem2==null){
			printAssertion("AssertStartsWith fails. Second element is null");
			assertCompleted(false, "AssertStartsWith failed. Second element is null", assertType);
			return false;
		}
		// Non-null values are compared by their toString forms, so assertStartsWith(12345, 12)
		// passes because "12345" starts with "12".
		String first = elem1.toString();
		String second = elem2.toString();
		
		// This failure is reported only through assertCompleted, not printAssertion, so in
		// FailAtEnd or Warning mode the listeners see nothing for it.
		if (!first.startsWith(second)) {
			assertCompleted(false, "AssertStartsWith failed. First element does not contain second element", assertType);
			return false;
		}else{
			printAssertion("AssertStartsWith success");
			return true;
		}
	}
	
	public boolean assertEndsWith(Object elem1, Object elem2)throws Exception{
		if(elem1==null){
			printAssertion("AssertEndsWith fails. First element is null");
			assertCompleted(false, "AssertEndsWith failed. First element is null", assertType);
			return false;
		}else if(elem2==null){
			printAssertion("AssertEndsWith fails. Second element is null");
			assertCompleted(false, "AssertEndsWith failed. Second element is null", assertType);
			return false;
		}
		String first = elem1.toString();
		String second = elem2.toString();
		
		// An empty second string matches any first string, since every string ends with "".
		if (!first.endsWith(second)) {
			assertCompleted(false, "AssertEndsWith failed. First element does not contain second element", assertType);
			return false;
		}else{
			printAssertion("AssertEndsWith success");
			return true;
		}
	}

	public boolean assertLessThan(Object elem1, Object elem2)throws Exception{
		if(elem1==null){
			printAssertion("AssertLessThan fails. First element is null");
			assertCompleted(false, "assertLessThan failed. First element is null", assertType);
			return false;
		}else if(elem2==null){
			printAssertion("AssertLessThan fails. Second element is null");
			assertCompleted(false, "assertLessThan failed. Second element is null", assertType);
			return false;
		}
		// Both sides are parsed as doubles from their string forms, so "3" and 3.0 compare
		// numerically; a non-numeric value throws NumberFormatException before anything is
		// reported.
		double first = Double.parseDouble(elem1.toString());
		double second = Double.parseDouble(elem2.toString());
		
		// Equal values fail: (2, 2) is not "less than".
		if (first >= second) {
			assertCompleted(false, "assertLessThan failed. First element ("+elem1+") is greater or equals than second element ("+elem2+")", assertType);
			return false;
		}else{
			printAssertion("AssertLessThan success - "+elem1+" - "+elem2);
			return true;
		}
	}
	public boolean assertLessOrEqual(Object elem1, Object elem2)throws Exception{
		if(elem1==null){
			printAssertion("AssertLessOrEqual fails. First element is null");
			assertCompleted(false, "AssertLessOrEqual failed. First element is null", assertType);
			return false;
		}else if(elem2==null){
			printAssertion("AssertLessOrEqual fails. Second element is null");
			assertCompleted(false, "AssertLessOrEqual failed. Second element is null", assertType);
			return false;
		}
		double first = Double.parseDouble(elem1.toString());
		double second = Double.parseDouble(elem2.toString());
		
		// Equal values pass here, so (2, 2) succeeds.
		if (first > second) 
		{
			assertCompleted(false, "AssertLessOrEqual failed. First element ("+elem1+") is greater than second element ("+elem2+")", assertType);
			return false;
		}else{
			printAssertion("AssertLessThan success - "+elem1+" - "+elem2);
			return true;
		}
	}
	
	public boolean assertGreaterThan(Object elem1, Object elem2)throws Exception{
		if(elem1==null){
			printAssertion("AssertGreaterThan fails. First element is null");
			assertCompleted(false, "AssertGreaterThan failed. First element is null", assertType);
			return false;
		}else if(elem2==null){
			printAssertion("AssertGreaterThan fails. Second element is null");
			assertCompleted(false, "AssertGreaterThan failed. Second element is null", assertType);
			return false;
		}
		double first = Double.parseDouble(elem1.toString());
		double second = Double.parseDouble(elem2.toString());
		
		// Equal values fail: (2, 2) is not "greater than".
		if (first <= second) 
		{
			assertCompleted(false, "AssertGreaterThan failed. First element ("+elem1+") is less or equals than second element ("+elem2+")", assertType);
			return false;
		}else{
			printAssertion("AssertGreaterThan success - "+elem1+" - "+elem2);
			return true;
		}
	}
	
	public boolean assertGreaterOrEqual(Object elem1, Object elem2)throws Exception{
		if(elem1==null){
			printAssertion("AssertGreaterOrEqual fails. First element is null");
			assertCompleted(false, "AssertGreaterOrEqual failed. First element is null", assertType);
			return false;
		}else if(elem2==null){
			printAssertion("AssertGreaterOrEqual fails. Second element is null");
			assertCompleted(false, "AssertGreaterOrEqual failed. Second element is null", assertType);
			return false;
		}
		double first = Double.parseDouble(elem1.toString());
		double second = Double.parseDouble(elem2.toString());
		
		// Equal values pass here, so (2, 2) succeeds.
		if (first < second) 
		{
			assertCompleted(false, "AssertGreaterOrEqual failed. First element ("+elem1+") is less than second element ("+elem2+")", assertType);
			return false;
		}else{
			printAssertion("AssertGreaterOrEqual success - "+elem1+" - "+elem2);
			return true;
		}
	}
	
	public boolean assertEquals(Object elem1, Object elem2)throws Exception{
		// Checks references first, so identical references, including two nulls, go straight to
		// success without calling equals.
		if (elem1 != elem2) {
			if (elem1 == null) {
				printAssertion("AssertEquals fails - First element is null, second is not");
				assertCompleted(false, "First element is null, second is not", assertType);
				return false;
			}
			// elem1's equals decides, so the types must agree as that method requires: Integer 1
			// and Long 1L are not equal.
			if (!elem1.equals(elem2)) {
				printAssertion("AssertEquals fails - " + elem1 + " is not equals to " + elem2);
				assertCompleted(false, elem1 + " is not equals to " + elem2, assertType);
				return false;
			}
			
		}
		printAssertion("AssertEquals success - "+elem1);
		return true;
	}
	
	public boolean assertNotEquals(Object elem1, Object elem2)throws Exception{
		if (elem1 == null && elem2 == null) {
			printAssertion("AssertNotEquals fails - Both elements are null");
			assertCompleted(false, "Both elements are null", assertType);
			return false;
		}
		// Runs only when the two values are not both null; if elem1 is null and elem2 is not, this
		// check is skipped and the values count as different.
		if (elem1 != null && (elem1.equals(elem2) || elem1 == elem2)) {
			printAssertion("AssertNotEquals fails - " + elem1 + " is equal to " + elem2);
			// Here the values are equal, so elem2 is "" whenever elem1 is, and the message names
			// the empty strings explicitly.
			if(elem1.equals("") && elem2.equals("")){
				assertCompleted(false, "Both elements are empty string", assertType);
				return false;
			}
			assertCompleted(false, elem1 + " is equal to " + elem2, assertType);
			return false;
		}
		printAssertion("AssertNotEquals success - "+elem1+" - "+elem2);
		return true;
	}
	public boolean assertContains(String full, String snipped)throws Exception{
		// Both arguments must be non-null, or contains throws; an empty snipped is contained in
		// every string and passes.
		if (!full.contains(snipped)) {
			// Long text is clipped for messages: a 60-character failure shows "[" plus the first
			// 45 characters plus "...]", while the success branch cuts at 20 characters plus
			// "...".
			if (full.length() > 50) {
				full = "[" + full.substring(0, 45) + "...]";
			}
			printAssertion("AssertContains fails - Full text " + full + " doesn't contain snipped " + snipped);
			assertCompleted(false, "Full text " + full + " doesn't contain snipped " + snipped, assertType);
			return false;
		}else{
			if (full.length() > 20) {
				full = full.substring(0, 20) + "...";
			}
			printAssertion("AssertContains success - " + full + " contains " + snipped);
			return true;
		}
	}
	
	public boolean assertDoesNotContain(String full, String snipped)throws Exception{
		if (full.contains(snipped)) {
			if (full.length() > 50) {
				full = "[" + full.substring(0, 45) + "...]";
			}
			printAssertion("AssertDoesNotContain - Full text " + full + " contains snipped " + snipped);
			assertCompleted(false, "Full text " + full + " contains snipped " + snipped, assertType);
			return false;
		}else{
			// On success, the full text is printed without clipping.
			printAssertion("AssertDoesNotContain success - " + full + " does not contain " + snipped);
			return true;
		}
	}

	public boolean assertExists(MobileDesignerElement elem)throws Exception{
		// Uses the element's own lookup result, so elem itself must not be null.
		if(elem.wasNotFound()){
			printAssertion("assertExists fails - "+elem.name);
			assertCompleted(false, "Element not found "+elem.name, assertType);
			return false;
		}else{
			printAssertion("AssertExists success - "+elem.name);
			return true;
		}
	}

	public boolean assertDoesNotExist(MobileDesignerElement elem)throws Exception{
		if(!elem.wasNotFound()){
			printAssertion("assertNotExists fails - "+elem.name);
			assertCompleted(false, "Element found "+elem.name, assertType);
			return false;
		}else{
			printAssertion("AssertNotExists success - "+elem.name);
			return true;
		}
	}
	
	/**
	 * Overload with the arguments in the other order; it delegates to the (text, obj) form.
	 */
	public boolean assertContainsText(MobileDesignerElement obj, String text) throws Exception {
		return assertContainsText(text, obj);
	}

	public boolean assertContainsText(String text, MobileDesignerElement obj) throws Exception {
		
		// A missing element fails before getText is called, and this failure is not printed
		// through printAssertion.
		if(obj.wasNotFound()){
			assertCompleted(false, "Element doesn't exist "+obj.name, assertType);
			return false;
		}
		String foundText = obj.element.getText();
		// Expected and found texts are printed whatever the outcome; a pass then returns without a
		// separate success line.
		printAssertion("AssertContainsText - Expected:" + text + " - Found: " + foundText);
		
		// Case-sensitive substring match; an empty expected text passes for any found text.
		if(!foundText.contains(text)){
			assertCompleted(false, "Text " + foundText + " does not contain " + text, assertType);
			return false;
		}
		return true;
	}
	
	public boolean assertDoesNotContainText(MobileDesignerElement obj, String text) throws Exception {
		return assertDoesNotContainText(text, obj);
	}

	public boolean assertDoesNotContainText(String text, MobileDesignerElement obj) throws Exception {
		
		// Same missing-element check as assertContainsText, before getText is called.
		if(obj.wasNotFound()){
			assertCompleted(false, "Element doesn't exist "+obj.name, assertType);
			return false;
		}
		String foundText = obj.element.getText();
		printAssertion("AssertDoesNotContainText - Expected:" + text + " - Found: " + foundText);
		
		// Fails when the text occurs anywhere in foundText; an empty text is always contained, so
		// it always fails here.
		if(foundText.contains(text)){
			assertCompleted(false, "Text " + foundText + " contains " + text, assertType);
			return false;
		}
		return true;
	}

}
