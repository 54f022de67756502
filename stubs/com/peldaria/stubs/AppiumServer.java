/*
 * Stand-in for an Appium 1.x server with a phone attached (UiAutomator2 for Android, XCUITest for iOS).
 * It serves the page source XML file it is given and answers the W3C WebDriver and Appium calls that
 * io.appium:java-client 7.6.0 makes from it: sessions, finds by id, accessibility id, xpath and class name
 * (run on the page), element text, attributes and rects (from the bounds), click, typed values, keys,
 * touch actions, a PNG screenshot drawn from the element rects, a screen recording (an mp4 of the screens
 * between start and stop at half size, encoded by jcodec), contexts, logs and pushed/pulled files.
 * A click or tap on an element that carries next-page="other.xml" loads that file (relative to the
 * current one) as the new page, so a flow of pages can be served.
 * An iOS picker wheel lists its values in order in values="January|February|March": "mobile:
 * selectPickerWheelValue" turns its value to the next (or previous) of them, and stops at either end.
 * Android's getPerformanceData answers, as a phone does, a row of names and a row of values that the
 * stand-in measures of itself: cpuinfo the CPU load of its process (percent), memoryinfo its heap (kB),
 * networkinfo the bytes it has received and sent; on mains power, batteryinfo reports a full battery.
 */
package com.peldaria.stubs;

import java.net.InetSocketAddress;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.jcodec.api.awt.AWTSequenceEncoder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppiumServer {
	public static final int DEFAULT_PORT = 4723;
	private static final String ELEMENT_KEY = "element-6066-11e4-a52e-4f735466cecf";

	private final File firstPage;
	private Server server;
	private int port;

	// state of the session
	private String sessionId;
	private JSONObject capabilities;
	private File pageFile;
	private Document page;
	private boolean ios;
	private final HashMap<String, Element> elements = new HashMap<String, Element>();
	private Element focused;
	private String context = "NATIVE_APP";
	private String activeApp;
	private final LinkedHashMap<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final JSONArray log = new JSONArray();
	private ArrayList<BufferedImage> recording;
	private long lastFrame;
	private long received, sent;

	public AppiumServer(File page) {
		this.firstPage = page;
	}

	public static AppiumServer start(int port, File page) throws Exception {
		AppiumServer appium = new AppiumServer(page);
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(new AbstractHandler() {
			@Override
			public void handle(String target, Request baseRequest, HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				appium.handle(target, baseRequest, request, response);
			}
		});
		server.start();
		appium.server = server;
		appium.port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		return appium;
	}

	public int getPort() {
		return port;
	}

	public String getURL() {
		return "http://127.0.0.1:" + port + "/wd/hub";
	}

	public void stop() throws Exception {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: AppiumServer <page source xml> [port]");
			System.exit(1);
		}
		AppiumServer appium = start(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT, new File(args[0]));
		System.out.println("Appium stand-in serving " + args[0] + " at " + appium.getURL());
	}

	private synchronized void handle(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		baseRequest.setHandled(true);
		String method = request.getMethod();
		String path = target;
		int index = path.indexOf("/session");
		String body = IOUtils.toString(request.getInputStream(), "UTF-8");
		received += body.getBytes("UTF-8").length;
		Object value;
		int status = 200;
		try {
			if (index < 0) {
				throw new WebDriverError(404, "unknown command", path);
			}
			path = path.substring(index).replace("/se/log", "/log");
			JSONObject json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
			log("info", method + " " + path + " " + body);
			value = dispatch(method, path.split("/"), json);
			if (recording != null && System.currentTimeMillis() - lastFrame >= 1000) {
				recording.add(render());
				lastFrame = System.currentTimeMillis();
			}
		} catch (WebDriverError e) {
			status = e.status;
			value = error(e.error, e.getMessage());
		} catch (Exception e) {
			status = 500;
			value = error("unknown error", String.valueOf(e));
		}
		response.setStatus(status);
		response.setContentType("application/json; charset=utf-8");
		try {
			JSONObject result = new JSONObject();
			result.put("value", value == null ? JSONObject.NULL : value);
			String answer = result.toString();
			sent += answer.getBytes("UTF-8").length;
			response.getWriter().write(answer);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static JSONObject error(String error, String message) {
		try {
			JSONObject json = new JSONObject();
			json.put("error", error);
			json.put("message", message);
			json.put("stacktrace", "");
			return json;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static class WebDriverError extends Exception {
		final int status;
		final String error;

		WebDriverError(int status, String error, String message) {
			super(message);
			this.status = status;
			this.error = error;
		}
	}

	// parts: "", "session", id, command...
	private Object dispatch(String method, String[] parts, JSONObject json) throws Exception {
		if (parts.length == 2) {
			return newSession(json);
		}
		if (sessionId == null || !sessionId.equals(parts[2])) {
			throw new WebDriverError(404, "invalid session id", "No session " + parts[2]);
		}
		if (parts.length == 3) {
			if (method.equals("DELETE")) {
				sessionId = null;
				return null;
			}
			return sessionDetails();
		}
		String command = join(parts, 3);
		if (command.startsWith("element/") && parts.length > 5) {
			return elementCommand(method, elementById(parts[4]), join(parts, 5), json);
		}
		if (command.startsWith("appium/element/") && parts.length > 6) {
			return elementCommand(method, elementById(parts[5]), "appium/" + join(parts, 6), json);
		}
		switch (command) {
			case "source":
				return source();
			case "element":
				return reference(find(json.getString("using"), json.getString("value"), true).get(0));
			case "elements": {
				JSONArray result = new JSONArray();
				for (Element e : find(json.getString("using"), json.getString("value"), false)) {
					result.put(reference(e));
				}
				return result;
			}
			case "screenshot":
				return Base64.getEncoder().encodeToString(screenshot());
			case "window/rect": {
				int[] size = screenSize();
				JSONObject rect = new JSONObject();
				rect.put("x", 0);
				rect.put("y", 0);
				rect.put("width", size[0]);
				rect.put("height", size[1]);
				return rect;
			}
			case "touch/perform":
				touch(json.getJSONArray("actions"));
				return null;
			case "actions":
				actions(json.getJSONArray("actions"));
				return null;
			case "execute/sync":
				return execute(json.getString("script"), json.optJSONArray("args"));
			case "contexts": {
				JSONArray result = new JSONArray();
				result.put("NATIVE_APP");
				NodeList webViews = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
						"//*[contains(name(),'WebView')]", page, XPathConstants.NODESET);
				for (int i = 0; i < webViews.getLength(); i++) {
					result.put("WEBVIEW_" + (i + 1));
				}
				return result;
			}
			case "context":
				if (method.equals("POST")) {
					context = json.getString("name");
					return null;
				}
				return context;
			case "log/types": {
				JSONArray types = new JSONArray();
				types.put("server");
				return types;
			}
			case "log": {
				JSONArray entries = new JSONArray();
				for (int i = 0; i < log.length(); i++) {
					entries.put(log.get(i));
				}
				return entries;
			}
			case "element/active":
				if (focused == null) {
					throw new WebDriverError(404, "no such element", "No focused element");
				}
				return reference(focused);
			case "appium/device/press_keycode":
				pressKeyCode(json.getInt("keycode"), json.optInt("metastate"));
				return null;
			case "appium/device/is_keyboard_shown":
				return focused != null;
			case "appium/device/hide_keyboard":
				focused = null;
				return null;
			case "appium/device/current_activity":
				return capabilities.optString("appActivity");
			case "appium/device/activate_app":
				activeApp = json.has("appId") ? json.getString("appId") : json.getString("bundleId");
				log("info", "activated " + activeApp);
				return null;
			case "appium/device/push_file":
				files.put(json.getString("path"), Base64.getDecoder().decode(json.getString("data")));
				return null;
			case "appium/device/pull_file": {
				byte[] data = files.get(json.getString("path"));
				if (data == null) {
					throw new WebDriverError(404, "unknown error", "Remote file not found " + json.getString("path"));
				}
				return Base64.getEncoder().encodeToString(data);
			}
			case "appium/start_recording_screen":
				recording = new ArrayList<BufferedImage>();
				lastFrame = 0;
				return "";
			case "appium/stop_recording_screen":
				return Base64.getEncoder().encodeToString(stopRecording());
			case "appium/device/pull_folder":
				return Base64.getEncoder().encodeToString(zipFolder(json.getString("path")));
			case "appium/getPerformanceData":
				return performanceData(json.getString("dataType"));
			default:
				throw new WebDriverError(404, "unknown command", method + " " + command);
		}
	}

	private static String join(String[] parts, int from) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < parts.length; i++) {
			sb.append(i > from ? "/" : "").append(parts[i]);
		}
		return sb.toString();
	}

	private Object newSession(JSONObject json) throws Exception {
		capabilities = new JSONObject();
		JSONObject desired = json.optJSONObject("desiredCapabilities");
		JSONObject w3c = json.optJSONObject("capabilities");
		if (w3c != null) {
			copy(w3c.optJSONObject("alwaysMatch"), capabilities);
			JSONArray firstMatch = w3c.optJSONArray("firstMatch");
			if (firstMatch != null && firstMatch.length() > 0) {
				copy(firstMatch.getJSONObject(0), capabilities);
			}
		}
		copy(desired, capabilities);
		sessionId = UUID.randomUUID().toString();
		elements.clear();
		files.clear();
		focused = null;
		context = "NATIVE_APP";
		load(firstPage);
		JSONObject result = new JSONObject();
		result.put("sessionId", sessionId);
		result.put("capabilities", capabilities);
		return result;
	}

	private static void copy(JSONObject from, JSONObject to) throws Exception {
		if (from == null) {
			return;
		}
		Iterator<?> keys = from.keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			to.put(key.startsWith("appium:") ? key.substring(7) : key, from.get(key));
		}
	}

	private void load(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		page = factory.newDocumentBuilder().parse(file);
		pageFile = file;
		ios = page.getDocumentElement().getNodeName().startsWith("XCUIElementType")
				|| page.getDocumentElement().getNodeName().equals("AppiumAUT");
		elements.clear();
		focused = null;
		log("info", "page " + file.getName());
	}

	private void log(String level, String message) {
		try {
			JSONObject entry = new JSONObject();
			entry.put("timestamp", System.currentTimeMillis());
			entry.put("level", level.toUpperCase());
			entry.put("message", message);
			log.put(entry);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject sessionDetails() throws Exception {
		JSONObject details = new JSONObject();
		copy(capabilities, details);
		int[] size = screenSize();
		details.put("deviceScreenSize", size[0] + "x" + size[1]);
		details.put("pixelRatio", capabilities.has("pixelRatio") ? capabilities.getString("pixelRatio") : "1");
		Element statusBar = first(ios ? "//XCUIElementTypeStatusBar"
				: "//*[@resource-id='android:id/statusBarBackground']");
		details.put("statBarHeight", statusBar == null ? 0 : rect(statusBar)[3]);
		return details;
	}

	private String source() throws Exception {
		javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		java.io.StringWriter writer = new java.io.StringWriter();
		transformer.transform(new DOMSource(page), new StreamResult(writer));
		return writer.toString();
	}

	private Element first(String xpath) throws Exception {
		return (Element) XPathFactory.newInstance().newXPath().evaluate(xpath, page, XPathConstants.NODE);
	}

	private ArrayList<Element> find(String using, String value, boolean one) throws Exception {
		ArrayList<Element> found = new ArrayList<Element>();
		String[] attributes;
		switch (using) {
			case "xpath": {
				NodeList nodes;
				try {
					nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(value, page,
							XPathConstants.NODESET);
				} catch (Exception e) {
					throw new WebDriverError(400, "invalid selector", "Bad xpath " + value);
				}
				for (int i = 0; i < nodes.getLength(); i++) {
					if (nodes.item(i) instanceof Element) {
						found.add((Element) nodes.item(i));
					}
				}
				attributes = null;
				break;
			}
			case "class name": {
				NodeList nodes = page.getElementsByTagName(value);
				for (int i = 0; i < nodes.getLength(); i++) {
					found.add((Element) nodes.item(i));
				}
				attributes = null;
				break;
			}
			case "id":
				attributes = ios ? new String[] { "name" } : new String[] { "resource-id" };
				break;
			case "accessibility id":
				attributes = ios ? new String[] { "accessibility-id", "name" } : new String[] { "content-desc" };
				break;
			default:
				throw new WebDriverError(400, "invalid selector", "Unsupported locator strategy " + using);
		}
		if (attributes != null) {
			NodeList nodes = page.getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				for (String attribute : attributes) {
					String actual = e.getAttribute(attribute);
					// UiAutomator2 completes a bare id with the app package: "name" matches "pkg:id/name"
					if (actual.equals(value) || (!ios && attribute.equals("resource-id") && !value.contains(":id/")
							&& actual.endsWith(":id/" + value))) {
						found.add(e);
						break;
					}
				}
			}
		}
		if (one && found.isEmpty()) {
			throw new WebDriverError(404, "no such element",
					"An element could not be located on the page using the given search parameters (" + using + ", " + value + ")");
		}
		return found;
	}

	private JSONObject reference(Element element) throws Exception {
		String id = null;
		for (Map.Entry<String, Element> entry : elements.entrySet()) {
			if (entry.getValue() == element) {
				id = entry.getKey();
			}
		}
		if (id == null) {
			id = String.valueOf(elements.size() + 1) + "-" + sessionId.substring(0, 8);
			elements.put(id, element);
		}
		JSONObject json = new JSONObject();
		json.put(ELEMENT_KEY, id);
		json.put("ELEMENT", id);
		return json;
	}

	private Element elementById(String id) throws WebDriverError {
		Element e = elements.get(id);
		if (e == null) {
			throw new WebDriverError(404, "stale element reference", "Element " + id + " is not on the page any more");
		}
		return e;
	}

	private String textOf(Element e) {
		if (ios) {
			return !e.getAttribute("value").isEmpty() ? e.getAttribute("value") : e.getAttribute("label");
		}
		return e.getAttribute("text");
	}

	private void setText(Element e, String text) {
		e.setAttribute(ios ? "value" : "text", text);
	}

	private boolean editable(Element e) {
		String name = e.getNodeName();
		return name.endsWith("EditText") || name.endsWith("TextField") || name.endsWith("AutoCompleteTextView")
				|| name.endsWith("TextView") && ios;
	}

	private Object elementCommand(String method, Element e, String command, JSONObject json) throws Exception {
		switch (command) {
			case "text":
				return textOf(e);
			case "rect": {
				int[] r = rect(e);
				JSONObject rect = new JSONObject();
				rect.put("x", r[0]);
				rect.put("y", r[1]);
				rect.put("width", r[2]);
				rect.put("height", r[3]);
				return rect;
			}
			case "click":
				click(e);
				return null;
			case "value": {
				// W3C send keys: appended to the current text
				focused = e;
				setText(e, textOf(e) + typed(json));
				return null;
			}
			case "appium/value":
				focused = e;
				setText(e, typed(json));
				return null;
			default:
				if (command.startsWith("attribute/")) {
					String name = command.substring("attribute/".length());
					if (e.hasAttribute(name)) {
						return e.getAttribute(name);
					}
					return name.equals("value") ? textOf(e) : null;
				}
				throw new WebDriverError(404, "unknown command", method + " element/" + command);
		}
	}

	private static String typed(JSONObject json) throws Exception {
		if (json.has("text")) {
			return json.getString("text");
		}
		Object value = json.get("value");
		if (value instanceof JSONArray) {
			StringBuilder sb = new StringBuilder();
			JSONArray chars = (JSONArray) value;
			for (int i = 0; i < chars.length(); i++) {
				sb.append(chars.getString(i));
			}
			return sb.toString();
		}
		return value.toString();
	}

	private void click(Element e) throws Exception {
		log("info", "click " + e.getNodeName());
		if (editable(e)) {
			focused = e;
		} else if (e.hasAttribute("checked") && "true".equals(e.getAttribute("checkable"))) {
			e.setAttribute("checked", String.valueOf(!"true".equals(e.getAttribute("checked"))));
		} else if (ios && e.getNodeName().equals("XCUIElementTypeSwitch")) {
			e.setAttribute("value", "1".equals(e.getAttribute("value")) ? "0" : "1");
		}
		for (Node n = e; n instanceof Element; n = n.getParentNode()) {
			String next = ((Element) n).getAttribute("next-page");
			if (!next.isEmpty()) {
				load(new File(pageFile.getParentFile(), next));
				return;
			}
		}
	}

	/** x, y, width, height of an element: Android from bounds="[x1,y1][x2,y2]", iOS from its attributes. */
	private int[] rect(Element e) {
		if (ios) {
			return new int[] { number(e, "x"), number(e, "y"), number(e, "width"), number(e, "height") };
		}
		String bounds = e.getAttribute("bounds");
		if (bounds.isEmpty()) {
			return new int[4];
		}
		String[] n = bounds.replace("][", ",").replace("[", "").replace("]", "").split(",");
		int x1 = Integer.parseInt(n[0].trim()), y1 = Integer.parseInt(n[1].trim());
		return new int[] { x1, y1, Integer.parseInt(n[2].trim()) - x1, Integer.parseInt(n[3].trim()) - y1 };
	}

	private static int number(Element e, String attribute) {
		String value = e.getAttribute(attribute);
		return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
	}

	private int[] screenSize() {
		Element root = page.getDocumentElement();
		int[] r = rect(root);
		if (r[2] == 0) {
			// a UiAutomator2 <hierarchy> has no bounds: take its first child
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					r = rect((Element) n);
					break;
				}
			}
		}
		return new int[] { r[2] + r[0], r[3] + r[1] };
	}

	/** The deepest element whose rect holds the point. */
	private Element elementAt(int x, int y) {
		Element best = null;
		NodeList nodes = page.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			int[] r = rect(e);
			if (r[2] > 0 && x >= r[0] && y >= r[1] && x < r[0] + r[2] && y < r[1] + r[3]) {
				best = e;
			}
		}
		return best;
	}

	private void touch(JSONArray actions) throws Exception {
		boolean moved = false;
		Element target = null;
		for (int i = 0; i < actions.length(); i++) {
			JSONObject action = actions.getJSONObject(i);
			JSONObject options = action.optJSONObject("options");
			String name = action.getString("action");
			if (name.equals("moveTo")) {
				moved = true;
			} else if (options != null && (name.equals("press") || name.equals("tap") || name.equals("longPress"))) {
				if (options.has("element")) {
					target = elementById(options.getString("element"));
				} else if (options.has("x")) {
					target = elementAt(options.getInt("x"), options.getInt("y"));
				}
			}
		}
		if (moved) {
			log("info", "swipe");
		} else if (target != null) {
			click(target);
		}
	}

	private void actions(JSONArray sources) throws Exception {
		for (int i = 0; i < sources.length(); i++) {
			JSONObject source = sources.getJSONObject(i);
			JSONArray steps = source.getJSONArray("actions");
			Element pointed = null;
			for (int j = 0; j < steps.length(); j++) {
				JSONObject step = steps.getJSONObject(j);
				String type = step.getString("type");
				if (type.equals("keyDown") && focused != null) {
					setText(focused, textOf(focused) + step.getString("value"));
				} else if (type.equals("pointerMove")) {
					Object origin = step.opt("origin");
					if (origin instanceof JSONObject) {
						pointed = elementById(((JSONObject) origin).optString(ELEMENT_KEY));
					} else {
						pointed = elementAt(step.optInt("x"), step.optInt("y"));
					}
				} else if (type.equals("pointerUp") && pointed != null) {
					click(pointed);
				}
			}
		}
	}

	private Object execute(String script, JSONArray args) throws Exception {
		JSONObject arguments = args != null && args.length() > 0 ? args.optJSONObject(0) : null;
		switch (script) {
			case "mobile: swipe":
				log("info", "swipe " + (arguments == null ? "" : arguments.optString("direction")));
				return null;
			case "mobile: performEditorAction":
				log("info", "editor action " + (arguments == null ? "" : arguments.optString("action")));
				focused = null;
				return null;
			case "mobile: selectPickerWheelValue": {
				Element wheel = elementById(arguments.getString("element"));
				List<String> values = Arrays.asList(wheel.getAttribute("values").split("\\|"));
				int at = values.indexOf(wheel.getAttribute("value")) + (arguments.optString("order").equals("previous") ? -1 : 1);
				if (at >= 0 && at < values.size()) {
					wheel.setAttribute("value", values.get(at));
				}
				log("info", "picker " + arguments.optString("order") + " on " + wheel.getAttribute("value"));
				return null;
			}
			default:
				throw new WebDriverError(404, "unknown command", "Unsupported script " + script);
		}
	}

	/** The names, then the values, of one type of performance data. */
	private JSONArray performanceData(String type) throws Exception {
		JSONArray names = new JSONArray(), values = new JSONArray();
		Runtime runtime = Runtime.getRuntime();
		switch (type) {
			case "cpuinfo":
				double load = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
						.getProcessCpuLoad();
				names.put("processCpuLoad");
				values.put(Math.round(Math.max(load, 0) * 1000) / 10.0);
				break;
			case "memoryinfo":
				names.put("heapUsed").put("heapTotal");
				values.put((runtime.totalMemory() - runtime.freeMemory()) / 1024).put(runtime.totalMemory() / 1024);
				break;
			case "networkinfo":
				names.put("rxBytes").put("txBytes");
				values.put(received).put(sent);
				break;
			case "batteryinfo":
				names.put("level");
				values.put(100);
				break;
			default:
				throw new WebDriverError(400, "invalid argument", "Unknown performance data type " + type);
		}
		return new JSONArray().put(names).put(values);
	}

	private void pressKeyCode(int keycode, int metastate) throws WebDriverError {
		if (focused == null) {
			throw new WebDriverError(400, "invalid element state", "No focused element to type into");
		}
		boolean shift = (metastate & 1) != 0;
		String c;
		if (keycode >= 29 && keycode <= 54) {
			c = String.valueOf((char) ((shift ? 'A' : 'a') + keycode - 29));
		} else if (keycode >= 7 && keycode <= 16) {
			c = String.valueOf((char) ('0' + keycode - 7));
		} else if (keycode == 62) {
			c = " ";
		} else if (keycode == 56) {
			c = ".";
		} else if (keycode == 77) {
			c = "@";
		} else if (keycode == 69) {
			c = shift ? "_" : "-";
		} else if (keycode == 156) {
			c = "-";
		} else if (keycode == 66) {
			focused = null;
			return;
		} else {
			throw new WebDriverError(400, "invalid argument", "Unknown key code " + keycode);
		}
		setText(focused, textOf(focused) + c);
	}

	private byte[] screenshot() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(render(), "PNG", bos);
		return bos.toByteArray();
	}

	/** The screens since the recording started, one a second at half size, as an mp4. */
	private byte[] stopRecording() throws Exception {
		if (recording == null) {
			throw new WebDriverError(400, "unknown error", "The screen is not being recorded");
		}
		ArrayList<BufferedImage> frames = recording;
		recording = null;
		frames.add(render());
		File mp4 = File.createTempFile("recording", ".mp4");
		try {
			AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(mp4, 1);
			for (BufferedImage frame : frames) {
				BufferedImage half = new BufferedImage(frame.getWidth() / 4 * 2, frame.getHeight() / 4 * 2,
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g = half.createGraphics();
				g.drawImage(frame, 0, 0, half.getWidth(), half.getHeight(), null);
				g.dispose();
				encoder.encodeImage(half);
			}
			encoder.finish();
			return Files.readAllBytes(mp4.toPath());
		} finally {
			mp4.delete();
		}
	}

	/** The screen: the element rects and their texts. */
	private BufferedImage render() {
		int[] size = screenSize();
		BufferedImage image = new BufferedImage(Math.max(size[0], 1), Math.max(size[1], 1), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		NodeList nodes = page.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			int[] r = rect(e);
			g.setColor(Color.LIGHT_GRAY);
			g.drawRect(r[0], r[1], r[2] - 1, r[3] - 1);
			String text = textOf(e);
			if (!text.isEmpty()) {
				g.setColor(Color.BLACK);
				g.drawString(text, r[0] + 4, r[1] + Math.min(r[3] - 4, 16));
			}
		}
		g.dispose();
		return image;
	}

	private byte[] zipFolder(String folder) throws Exception {
		String prefix = folder.endsWith("/") ? folder : folder + "/";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				if (file.getKey().startsWith(prefix)) {
					zip.putNextEntry(new ZipEntry(file.getKey().substring(prefix.length())));
					zip.write(file.getValue());
					zip.closeEntry();
				}
			}
		}
		return bos.toByteArray();
	}
}
