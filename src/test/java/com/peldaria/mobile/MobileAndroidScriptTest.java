package com.peldaria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.AntSupport;
import com.peldaria.enterprise.integration.RuntimeIntegrable;
import com.peldaria.enterprise.tool.APCStepListener;
import com.peldaria.enterprise.tool.dpl.provided.TheLocker;
import com.peldaria.stubs.AppiumServer;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Mobile test scripts run by the README's example against the Appium stand-in serving an Android app. */
public class MobileAndroidScriptTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AppiumServer appium;
	private final RecordingListener listener = new RecordingListener();
	/**
	 * TheLocker is kept per thread, so what the scripts put is read here only because they run on
	 * this test's thread.
	 */
	private final TheLocker locker = new TheLocker();

	@Before
	public void startAppium() throws Exception {
		// A fresh server per test, serving the page tree of the resource file on a free port.
		appium = AppiumServer.start(0, new File("src/test/resources/mobile/android-login.xml"));
	}

	@After
	public void stopAppium() throws Exception {
		appium.stop();
	}

	private File script(String name, String body) throws Exception {
		// Every script starts with the client type, the server url and the capabilities, and its
		// body must call start() before any element lookup.
		String start = "setClientType('Android');\nsetServerURL('" + appium.getURL() + "');\n"
				+ "setCapabilities('{\"platformName\":\"Android\",\"deviceName\":\"emulator-5554\","
				+ "\"appPackage\":\"com.example.shop\",\"appActivity\":\".LoginActivity\"}');\n";
		return AntSupport.write(folder.getRoot(), name, start + body);
	}

	private void run(File script) throws Exception {
		// The dummy integration with no settings produces the Dummy content checked by
		// dummyOutput.
		HashMap<String, HashMap<String, String>> integrations = new LinkedHashMap<String, HashMap<String, String>>();
		integrations.put("dummy", new HashMap<String, String>());
		RunMobileScript.run(script, integrations, listener);
	}

	@Test
	public void logsInAndFailsAtTheEndOnAFailAtEndCheck() throws Exception {
		// After setVerifyType('FailAtEnd') a failed verify does not stop the script, so the last
		// locker.put still runs.
		File login = script("login.js", "start();\n"
				+ "var user = byId('com.example.shop:id/username');\n"
				+ "setValue(user, 'alice');\n"
				+ "setValue(byAccessibilityId('Password'), 'secret');\n"
				+ "assertEquals(getText(user), 'alice');\n"
				+ "assertEquals(getAttribute(user, 'content-desc'), 'User name');\n"
				+ "click(byXPath(\"//android.widget.Button[@text='LOG IN']\"));\n"
				+ "assertTextPresent('Welcome back');\n"
				+ "assertContainsText('Your orders', byText('Your orders'));\n"
				+ "setVerifyType('FailAtEnd');\n"
				+ "verifyContainsText('Your cart', byId('com.example.shop:id/orders'));\n"
				+ "locker.put('login.end', getTitle());\n");
		try {
			run(login);
			fail("the FailAtEnd check should fail the script at its end");
		} catch (RuntimeException e) {
			// The failures are collected and thrown at the end, each followed by a newline.
			assertEquals("FailureAtEnd: Text Your orders does not contain Your cart\n", e.getMessage());
		}
		assertEquals("Welcome back", locker.get("login.end"));
		assertTrue(listener.allLogs().contains("AssertTextPresent success - Text present: Welcome back"));
		// Only setValue and click are recorded as steps, not lookups, reads or asserts.
		assertEquals("[setValue byId(com.example.shop:id/username), setValue byAccessibilityId(Password), "
				+ "click byXPath(//android.widget.Button[@text='LOG IN'])]", listener.steps.toString());
		// The Dummy content keeps its trailing space.
		assertEquals("This is a Testcase integrator ", dummyOutput());
	}

	private Object dummyOutput() {
		// The listener holds only the latest testcase, so this reads the integrations of the
		// script just run.
		for (RuntimeIntegrable.IntegrationInfo integration : APCStepListener.getTestcase().integrations) {
			if (integration.name.equals("Dummy")) {
				return integration.content;
			}
		}
		// null when no integration is named Dummy.
		return null;
	}

	@Test
	public void pageAsJsonSmartTagsSnapshotRecordingScrollSwitchAndMetrics() throws Exception {
		File page = script("page.js", "addSmartTagsLibrary({smartTags: [{name: 'Field', type: 'input',"
				+ " tags: ['EditText'], rules: [{type: 'clickable', value: 'true', weight: 1}], methods: {}, info: {},"
				+ " scanOncePerApp: false, scanOnePerPage: false, singleton: false, validators: ['loginShown']}],"
				+ " validators: [{name: 'loginShown', when: 'postAction', operator: 'elementExists',"
				+ " locator: 'byId(\"com.example.shop:id/login\")'}]});\n"
				+ "start();\n"
				+ "startRecording();\n"
				+ "locker.put('elements', getAllElements().toString());\n"
				+ "locker.put('smartTags', getSmartTags().toString());\n"
				+ "setValue(Field('Password'), 'secret');\n"
				+ "setValue(Field(0), 'alice');\n"
				+ "locker.put('results', mobileClient.consumeSmartTagValidationResults().size());\n"
				+ "takeSnapshot();\n"
				+ "scrollDown();\n"
				+ "locker.put('server log', getLogsWithType('server'));\n"
				+ "stopRecording();\n"
				+ "assertEquals(getText(byId('com.example.shop:id/password')), 'secret');\n"
				+ "click(byId('com.example.shop:id/login'));\n"
				+ "useSmartTags();\n"
				+ "click(switchButton('Notifications'));\n"
				+ "assertEquals(getAttribute(byId('com.example.shop:id/notifications'), 'checked'), 'true');\n"
				+ "locker.put('metrics', getAllMetrics().toString());\n");
		run(page);
		String elements = (String) locker.get("elements");
		assertTrue(elements, elements.contains("{\"nodeName\":\"android.widget.EditText\",\"oncePerApp\":true,"
				+ "\"w\":960,\"name\":\"byId(\\\"com.example.shop:id/username\\\")\",\"x\":60,\"h\":120,\"y\":400,"
				+ "\"type\":\"Text\"}"));
		String smartTags = (String) locker.get("smartTags");
		assertTrue(smartTags, smartTags.contains("\"smartTag\":\"Field\""));
		// Split length minus one counts the occurrences of "smartTag". That holds only while the
		// text does not end with it, since trailing empty parts are dropped.
		assertEquals(2, smartTags.split("smartTag").length - 1);
		// Two results are expected, from the two setValue actions on Field elements.
		assertEquals(2, ((Number) locker.get("results")).intValue());
		// Stopping the recording hands one mp4 video to the listener.
		assertEquals("[video/mp4 ftyp]", listener.videos.toString());
		assertTrue(String.valueOf(locker.get("server log")), String.valueOf(locker.get("server log")).contains("swipe"));
		// The snapshot must decode as an image 1080 pixels wide.
		assertEquals(1080, ImageIO.read(new java.io.ByteArrayInputStream(listener.snapshots.get(0))).getWidth());
		JSONObject metrics = new JSONObject((String) locker.get("metrics"));
		assertEquals("100", metrics.getJSONObject("BATTERY").getString("level"));
		// Metric values arrive as strings, so they are parsed before being compared.
		assertTrue(metrics.toString(), Long.parseLong(metrics.getJSONObject("NET").getString("rxBytes")) > 0
				&& Long.parseLong(metrics.getJSONObject("RAM").getString("heapUsed")) > 0
				&& metrics.getJSONObject("CPU").has("processCpuLoad"));
	}
	@Test
	public void dataPoolAndValidationsWorkbenchDriveAScript() throws Exception {
		// With HashDPL('users.csv', 1) the script starts at zero-based row 1, so $username is bob.
		AntSupport.write(folder.getRoot(), "users.csv",
				"username,password\nalice,secret\nbob,hunter2\n");
		File workbench = AntSupport.write(folder.getRoot(), "validations.json", "{\"validations\": ["
				+ "{\"name\": \"user typed\", \"triggerType\": \"text\", \"match\": \"Sign in to Shop\","
				+ " \"validationType\": \"elementText\", \"locator\": \"byId('com.example.shop:id/username')\","
				+ " \"target\": \"$username\", \"passType\": \"pass\"},"
				+ "{\"name\": \"no error\", \"triggerType\": \"always\", \"validationType\": \"text\","
				+ " \"target\": \"'Error'\", \"passType\": \"fail\"},"
				+ "{\"name\": \"greets the user\", \"triggerType\": \"element\","
				+ " \"match\": \"byId('com.example.shop:id/greeting')\", \"validationType\": \"elementText\","
				+ " \"locator\": \"byId('com.example.shop:id/greeting')\", \"target\": \"'Welcome back, ' + $username\","
				+ " \"passType\": \"pass\"}],"
				+ " \"customActions\": {\"login\": \"function logIn() { click(byId('com.example.shop:id/login')); }\"}}");
		File data = script("data.js", "HashDPL('users.csv', 1);\n"
				+ "addValidationsWorkbench('validations.json');\n"
				+ "start();\n"
				+ "setValue(byId('com.example.shop:id/username'), $username);\n"
				+ "setValue(byId('com.example.shop:id/password'), $password);\n"
				+ "locker.put('typed', getText(byId('com.example.shop:id/username')));\n"
				+ "logIn();\n"
				+ "locker.put('after.login', 'yes');\n");
		// The greeting validation fails because the element reads "Welcome back" without ", bob".
		// The failure stops the script inside logIn, so after.login is never set.
		try {
			run(data);
			fail("the greeting validation should fail the script");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("does not contain \"Welcome back, bob\". Current text of the element: \"Welcome back\""));
		}
		assertEquals("bob", locker.get("typed"));
		assertEquals(null, locker.get("after.login"));
		assertTrue(listener.allLogs(), listener.allLogs().contains("Validation user typed succeed."));
		// A fail-type validation succeeds when its text is absent from the page.
		assertTrue(listener.allLogs(), listener.allLogs().contains("Validation no error succeed: Failing condition not found"));
	}

	@Test
	public void anElementNotOnThePageAnswersNotFound() throws Exception {
		// A missing element is still returned, with wasNotFound() true, instead of throwing at
		// lookup. Only actions and asserts on it throw.
		File missing = script("missing.js", "start();\n"
				+ "var missing = [byId('com.example.shop:id/none'), byAccessibilityId('Nothing'), byText('Nothing'),"
				+ " byXPath('//android.widget.Switch')];\n"
				+ "for (var i = 0; i < missing.length; i++) {\n"
				+ "  assertTrue(missing[i].wasNotFound());\n"
				+ "  assertDoesNotExist(missing[i]);\n"
				+ "}\n"
				+ "try { click(missing[0]); } catch (e) { locker.put('click.missing', e.message); }\n"
				+ "try { assertTextPresent('Nothing'); } catch (e) { locker.put('text.missing', e.message); }\n");
		// The script completes because its two expected errors are caught inside it and stored in
		// the locker.
		run(missing);
		assertTrue(String.valueOf(locker.get("click.missing")),
				String.valueOf(locker.get("click.missing")).contains("Element byId(com.example.shop:id/none) was not found"));
		assertTrue(String.valueOf(locker.get("text.missing")),
				String.valueOf(locker.get("text.missing")).contains("Source does not contain: Nothing"));
	}
}
