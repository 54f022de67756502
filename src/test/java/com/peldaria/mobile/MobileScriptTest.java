package com.peldaria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.AntSupport;
import com.peldaria.enterprise.tool.APCStepListener;
import com.peldaria.enterprise.tool.dpl.provided.TheLocker;
import com.peldaria.stubs.AppiumServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Test scripts run by the README's example: an iOS app on the Appium stand-in, HTTP requests, checks without a device. */
public class MobileScriptTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final RecordingListener listener = new RecordingListener();
	private final TheLocker locker = new TheLocker();

	private File script(String name, String body) throws Exception {
		return AntSupport.write(folder.getRoot(), name, body);
	}

	private void run(File script) throws Exception {
		RunMobileScript.run(script, new HashMap<String, HashMap<String, String>>(), listener);
	}

	@Test
	public void logsInOnIOS() throws Exception {
		File orders = script("list.txt", "3 orders");
		AppiumServer appium = AppiumServer.start(0, new File("src/test/resources/mobile/ios-login.xml"));
		try {
			run(script("ios.js", "setClientType('iOS');\n"
					+ "setServerURL('" + appium.getURL() + "');\n"
					+ "setCapabilities({platformName: 'iOS', deviceName: 'iPhone 14', bundleId: 'com.example.shop'});\n"
					+ "addSmartTagsLibrary({smartTags: [{name: 'Entry', type: 'input', tags: ['TextField'],"
					+ " rules: [{type: 'enabled', value: 'true', weight: 1}], methods: {}, info: {},"
					+ " scanOncePerApp: false, scanOnePerPage: false, singleton: false}]});\n"
					+ "start();\n"
					+ "locker.put('ios.smartTags', getSmartTags().toString());\n"
					+ "setValue(Entry('username'), 'alice');\n"
					+ "setValue(byXPath(\"//XCUIElementTypeSecureTextField\"), 'secret');\n"
					+ "assertEquals(getAttribute(byAccessibilityId('username'), 'value'), 'alice');\n"
					+ "click(byXPath(\"//XCUIElementTypeSwitch[@name='remember']\"));\n"
					+ "assertEquals(getAttribute(byId('remember'), 'value'), '1');\n"
					+ "locker.put('ios.elements', getAllElements().toString());\n"
					+ "pushFile('/Documents/orders/list.txt', '" + orders.getAbsolutePath() + "');\n"
					+ "locker.put('ios.folder', pullFolder('/Documents/orders'));\n"
					+ "locker.put('ios.file', pullFile('/Documents/orders/list.txt'));\n"
					+ "scrollDown();\n"
					+ "tapByPercentages(0.5, 0.5);\n"
					+ "assertExists(staticText('Welcome back'));\n"
					+ "assertEquals(getText(cell('orders')), 'Your orders');\n"
					+ "setSelected(byId('month'), 'March');\n"
					+ "assertEquals(getAttribute(byId('month'), 'value'), 'March');\n"
					+ "try { setSelected(byId('month'), 'Smarch'); } catch (e) { locker.put('ios.missing', String(e)); }\n"));
		} finally {
			appium.stop();
		}
		assertTrue(String.valueOf(locker.get("ios.missing")), String.valueOf(locker.get("ios.missing")).contains("Value not found Smarch"));
		String smartTags = (String) locker.get("ios.smartTags");
		// the text field and the secure text field
		assertEquals(smartTags, 2, smartTags.split("\"smartTag\":\"Entry\"").length - 1);
		assertTrue(smartTags, smartTags.contains("\"name\":\"byId(\\\"password\\\")\""));
		try (ZipInputStream folder = new ZipInputStream(new ByteArrayInputStream((byte[]) locker.get("ios.folder")))) {
			assertEquals("list.txt", folder.getNextEntry().getName());
			assertEquals("3 orders", new String(IOUtils.toByteArray(folder), StandardCharsets.UTF_8));
		}
		assertEquals("3 orders", new String((byte[]) locker.get("ios.file"), StandardCharsets.UTF_8));
		String elements = (String) locker.get("ios.elements");
		assertTrue(elements, elements.contains("\"name\":\"byId(\\\"login\\\")\""));
		assertTrue(elements, elements.contains("\"nodeName\":\"XCUIElementTypeTextField\""));
	}

	@Test
	public void fetchesPagesDirectlyAndThroughAProxyThatAsksForCredentials() throws Exception {
		Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		server.setHandler(new AbstractHandler() {
			public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
					throws IOException {
				baseRequest.setHandled(true);
				String credentials = request.getHeader("Proxy-Authorization");
				if (target.equals("/page")) {
					response.getWriter().write("<html>shop</html>");
				} else if (credentials == null) {
					response.setStatus(407);
					response.setHeader("Proxy-Authenticate", "Basic realm=\"proxy\"");
				} else {
					response.getWriter().write(new String(Base64.getDecoder().decode(credentials.substring(6)),
							StandardCharsets.UTF_8) + " for " + request.getHeader("Host"));
				}
			}
		});
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			run(script("http.js", "locker.put('page', get('http://127.0.0.1:" + port + "/page').getDataString());\n"
					+ "setProxy('127.0.0.1', " + port + ", 'alice', 'wonder');\n"
					+ "locker.put('proxied', get('http://shop.test/orders').getDataString());\n"));
		} finally {
			server.stop();
		}
		assertEquals("<html>shop</html>", locker.get("page"));
		assertEquals("alice:wonder for shop.test", locker.get("proxied"));
		assertEquals(2, APCStepListener.getTestcase().getSteps().get(0).getRequests().size());
	}

	@Test
	public void assertAndVerifyFollowTheBehaviorType() throws Exception {
		run(script("warning.js", "setVerifyType('Warning');\n"
				+ "verifyEquals('a', 'b');\n"
				+ "locker.put('after.warning', 'yes');\n"));
		assertEquals("yes", locker.get("after.warning"));
		assertTrue(listener.allLogs(), listener.allLogs().contains("verifyEquals fails"));

		try {
			run(script("fail.js", "setVerifyType('Fail');\n"
					+ "verifyGreaterThan(1, 2);\n"
					+ "locker.put('after.fail', 'yes');\n"));
			fail("a failing verify of type Fail should stop the script");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("MobileAssertException"));
		}
		assertNull(locker.get("after.fail"));

		try {
			run(script("assert.js", "setVerifyType('Warning');\n"
					+ "assertContains('abc', 'z');\n"
					+ "locker.put('after.assert', 'yes');\n"));
			fail("a failing assert should stop the script whatever the verify type");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("MobileAssertException"));
		}
		assertNull(locker.get("after.assert"));
	}

	@Test
	public void failAtEndFailuresAreRaisedWhenTheTopLevelScriptEnds() throws Exception {
		script("part.js", "setVerifyType('FailAtEnd');\nverifyEquals('a', 'b');\n");
		try {
			run(script("main.js", "include('part.js');\nlocker.put('after.include', 'yes');\n"));
			fail("the FailAtEnd failure should be raised at the end");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("FailureAtEnd: "));
		}
		assertEquals("yes", locker.get("after.include"));
	}
}
