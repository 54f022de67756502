package com.peldaria.ds.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldaria.AntSupport;
import com.peldaria.ds.client.smarttags.SmartTagElement;
import com.peldaria.ds.client.smarttags.SmartTagRule;
import com.peldaria.ds.client.smarttags.SmartTagValidator;
import com.peldaria.ds.client.smarttags.SmartTagsLibrary;
import com.peldaria.ds.client.smarttags.WhenShouldEval;
import com.peldaria.ds.client.validations.CSVExtractor;
import com.peldaria.ds.client.validations.Validation;
import com.peldaria.ds.client.validations.ValidationsWorkbench;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test reads a library from JSON or CSV, writes it out and reads that output again, so a
 * field lost on writing shows up as a difference.
 */
public class LibrariesJSONTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * One smart tag with two rules, plus one validator and one extractor that it names; each part
	 * is checked after the second read.
	 */
	private static final String SMART_TAGS = "{\"smartTags\":[{\"name\":\"Login button\",\"type\":\"button\",\"disabled\":false,"
			+ "\"tags\":[\"android.widget.Button\"],\"rules\":[{\"type\":\"text\",\"value\":\"Login\",\"weight\":75},"
			+ "{\"type\":\"resource-id\",\"value\":\"login\",\"weight\":25}],\"extractors\":[\"user\"],\"validators\":[\"welcome\"],"
			+ "\"methods\":{\"click\":\"e.click()\"},\"info\":{\"screen\":\"start\"},\"scanOncePerApp\":false,\"singleton\":true,"
			+ "\"scanOnePerPage\":true}],"
			+ "\"validators\":[{\"name\":\"welcome\",\"target\":\"'Welcome'\",\"when\":\"postAction\",\"operator\":\"staticText\","
			+ "\"where\":\"presentWholePage\"}],"
			+ "\"extractors\":[{\"name\":\"user\",\"variable\":\"user\",\"value\":\"return 'alice';\",\"when\":\"preAction\"}]}";

	/**
	 * Rules are compared as a set of their JSON strings, so the checks do not depend on the order
	 * in which rules come back.
	 */
	private static Set<String> rules(SmartTagElement smartTag) throws Exception {
		Set<String> rules = new HashSet<>();
		for (SmartTagRule rule : smartTag.rules) {
			rules.add(rule.toJSON().toString());
		}
		return rules;
	}

	@Test
	public void smartTagsLibraryReadWrittenAndReadAgainKeepsItsContent() throws Exception {
		SmartTagsLibrary read = new SmartTagsLibrary();
		read.addLibrary(new JSONObject(SMART_TAGS));
		SmartTagsLibrary again = new SmartTagsLibrary();
		// 'again' is built only from what 'read' wrote, never from SMART_TAGS itself.
		again.addLibrary(read.toJSON());
		assertEquals(new ArrayList<>(Arrays.asList("Login button")), again.getSmartTagsNames());
		SmartTagElement smartTag = again.smartTags.get("Login button");
		assertEquals(rules(read.smartTags.get("Login button")), rules(smartTag));
		assertEquals(2, smartTag.rules.size());
		assertEquals("e.click()", smartTag.methods.values().iterator().next());
		assertTrue(smartTag.singleton);
		SmartTagValidator validator = again.validators.get("welcome");
		assertEquals(SmartTagValidator.Where.presentWholePage, validator.where);
		assertEquals("'Welcome'", validator.target);
		// SMART_TAGS declares the extractor with "preAction", so this shows the value survived the
		// write and second read.
		assertEquals(WhenShouldEval.preAction, again.extractors.get("user").when);
		assertEquals(read.validators.get("welcome").toJSON().toString(), validator.toJSON().toString());
		assertEquals(read.extractors.get("user").toJSON().toString(), again.extractors.get("user").toJSON().toString());
	}

	@Test
	public void validationsWorkbenchReadWrittenAndReadAgainKeepsItsContent() throws Exception {
		String json = "{\"validations\":[{\"name\":\"welcome\",\"triggerType\":\"text\",\"match\":\"Login\","
				+ "\"validationType\":\"elementText\",\"target\":\"'Welcome'\",\"locator\":\"byId('title')\",\"passType\":\"pass\"},"
				+ "{\"name\":\"no error\",\"disabled\":true,\"triggerType\":\"always\",\"validationType\":\"js\","
				+ "\"target\":\"check()\",\"passType\":\"js:'fail'\"}],\"customActions\":{\"check\":\"function check(){}\"}}";
		ValidationsWorkbench read = ValidationsWorkbench.fromJSON(new JSONObject(json));
		ValidationsWorkbench again = ValidationsWorkbench.fromJSON(read.toJSON());
		// Writing twice must give the same text; the field checks below compare against the input
		// values.
		assertEquals(read.toJSON().toString(), again.toJSON().toString());
		// Validations keep the order of the input array, not an alphabetical or hash order.
		assertEquals(Arrays.asList("welcome", "no error"), new ArrayList<>(again.validations.keySet()));
		Validation validation = again.validations.get("welcome");
		assertEquals(Validation.ValidationType.elementText, validation.validationType);
		assertEquals("byId('title')", validation.locator);
		assertTrue(again.validations.get("no error").disabled);
		assertEquals("function check(){}", again.customActions.get("check").content);
	}

	@Test
	public void csvExtractorReadsOneValidationARow() throws Exception {
		// The header names the columns; the empty Locator cell of each row must come back as null,
		// not as an empty string.
		File csv = AntSupport.write(dir.getRoot(), "validations.csv", "Name,Disabled,TriggerType,Match,ValidationType,Target,Locator,PassType\n"
				+ "welcome,false,text,Login,text,'Welcome',,pass\n"
				+ "title,true,element,byId('title'),element,byId('title'),,fail\n");
		ValidationsWorkbench workbench = CSVExtractor.fromCSVtoStags(csv.getAbsolutePath());
		// Keys follow the row order of the file.
		assertEquals(Arrays.asList("welcome", "title"), new ArrayList<>(workbench.validations.keySet()));
		Validation welcome = workbench.validations.get("welcome");
		assertEquals(Validation.TriggerType.text, welcome.triggerType);
		assertEquals("Login", welcome.match);
		assertEquals("'Welcome'", welcome.target);
		assertNull(welcome.locator);
		Validation title = workbench.validations.get("title");
		assertTrue(title.disabled);
		assertEquals("fail", title.passType);
		assertEquals(Validation.TriggerType.element, title.triggerType);
	}
}
