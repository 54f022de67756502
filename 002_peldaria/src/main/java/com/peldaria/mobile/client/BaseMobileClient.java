package com.peldaria.mobile.client;

import com.peldaria.ds.client.smarttags.SmartTagElement;
import com.peldaria.ds.client.smarttags.SmartTagEngine;
import com.peldaria.ds.client.smarttags.SmartTagRule;
import com.peldaria.ds.client.smarttags.SmartTagsLibrary;
import com.peldaria.enterprise.util.Pair;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.TouchAction;
import io.appium.java_client.screenrecording.CanRecordScreen;
import io.appium.java_client.touch.WaitOptions;
import io.appium.java_client.touch.offset.PointOption;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The part that the Android and the iOS playback clients share: finders, the page source as JSON,
 * stability, snapshots, recording, touches by coordinates and percentages, contexts and files.
 */
public abstract class BaseMobileClient {
	public static final String TAGS = "tags", SMARTTAGS = "smarttags";
	private static final long FIND_TIMEOUT = 5000, POLL = 500;
	private static final int MAX_STABILITY_CHECKS = 10, MAX_SCROLLS = 10;

	protected final DesiredCapabilities capabilities;
	protected AppiumDriver<MobileElement> driver;
	protected int statusBarHeight;
	protected double pixelRatio = 1.0;
	protected boolean shouldScrollDown, shouldScrollUp;
	protected String currentSource;
	protected SmartTagEngine engine;
	protected SmartTagsLibrary smartTagsLibrary;
	protected String stabilityType = TAGS;
	protected int approximateScrollCount;
	/** Where a vertical scroll starts and ends, as fractions of the screen width and height. */
	protected Pair<Double, Double> scrollInit = new Pair<Double, Double>(0.5, 0.3),
			scrollEnds = new Pair<Double, Double>(0.5, 0.7);
	protected final HashMap<String, String> cpu = new HashMap<String, String>(),
			ram = new HashMap<String, String>(), network = new HashMap<String, String>(),
			battery = new HashMap<String, String>();
	private final String textNodeName, textAttr;

	public BaseMobileClient(HashMap<String, String> options, String textNodeName, String textAttr) {
		this.textNodeName = textNodeName;
		this.textAttr = textAttr;
		capabilities = new DesiredCapabilities();
		for (Map.Entry<String, String> option : options.entrySet()) {
			capabilities.setCapability(option.getKey(), option.getValue());
		}
	}

	public abstract JSONObject createJSONElement(Node n, String type, Document document) throws JSONException;

	public abstract boolean isKeyboardShown();

	public abstract boolean checkForPermissionAndAllow(String source);

	protected abstract void processNodes(JSONArray result, HashSet<String> names, Document xml, Node parent,
			NodeList children);

	public abstract String getLocator(Node node, Document document);

	public abstract void scrollUp();

	public abstract void scrollDown();

	public abstract void scrollLeft();

	public abstract void scrollRight();

	public abstract void scrollUpXY(int x1, int y1, int x2, int y2);

	public abstract void scrollDownXY(int x1, int y1, int x2, int y2);

	public abstract void scrollLeftXY(int x1, int y1, int x2, int y2);

	public abstract void scrollRightXY(int x1, int y1, int x2, int y2);

	public abstract void openSettings();

	public abstract void openApp();

	public abstract HashMap<String, HashMap<String, String>> getAllMetrics();

	public abstract void pushFile(String remotePath, String localFile) throws Exception;

	public abstract void pressByPercentages(double widthPercentage, double heightPercentage);

	public abstract void press(MobileDesignerElement webElement) throws Exception;

	public abstract void setSelected(MobileDesignerElement webElement, String data) throws Exception;

	public abstract void keySearch();

	public abstract void setText(String text) throws Exception;

	public abstract void setTextXpath(String text, String xpath) throws Exception;

	public abstract MobileDesignerElement textView(String attr) throws Exception;

	public abstract MobileDesignerElement button(String attr) throws Exception;

	// ---------------------------------------------------------------- elements

	public void click(MobileDesignerElement webElement) throws Exception {
		if (webElement.wasNotFound()) {
			throw new Exception("Element not found " + webElement.name);
		}
		webElement.element.click();
	}

	public void setValue(MobileDesignerElement webElement, String data) throws Exception {
		if (webElement.wasNotFound()) {
			throw new Exception("Element not found " + webElement.name);
		}
		webElement.element.setValue(data);
	}

	/**
	 * Swipes from the centre of the element by x and y pixels.
	 */
	public void scroll(MobileDesignerElement webElement, int x, int y) throws Exception {
		if (webElement.wasNotFound()) {
			throw new Exception("Element not found " + webElement.name);
		}
		Rectangle rect = webElement.element.getRect();
		int centreX = rect.x + rect.width / 2, centreY = rect.y + rect.height / 2;
		new TouchAction(driver).press(PointOption.point(centreX, centreY)).waitAction(new WaitOptions())
				.moveTo(PointOption.point(centreX + x, centreY + y)).release().perform();
	}

	// ---------------------------------------------------------------- finders

	public MobileDesignerElement byId(String id) throws Exception {
		try {
			return new MobileDesignerElement("byId(" + id + ")", driver.findElementById(id));
		} catch (NoSuchElementException e) {
			return MobileDesignerElement.notFound("byId(" + id + ")");
		}
	}

	public MobileDesignerElement byAccessibilityId(String id) throws Exception {
		try {
			return new MobileDesignerElement("byAccessibilityId(" + id + ")", driver.findElementByAccessibilityId(id));
		} catch (NoSuchElementException e) {
			return MobileDesignerElement.notFound("byAccessibilityId(" + id + ")");
		}
	}

	public MobileDesignerElement byText(String text) throws Exception {
		MobileDesignerElement found = byXPath("//*[@" + textAttr + "=" + xpathLiteral(text) + "]");
		found.name = "byText(" + text + ")";
		return found;
	}

	public MobileDesignerElement byXPath(String xpath) throws Exception {
		try {
			return new MobileDesignerElement("byXPath(" + xpath + ")", driver.findElementByXPath(xpath));
		} catch (NoSuchElementException e) {
			return MobileDesignerElement.notFound("byXPath(" + xpath + ")");
		}
	}

	/**
	 * Waits until an element is on the page. With plainAttribute, locator is a value that an attribute of
	 * the element holds (an id, an accessibility id or a text); without it, locator is a finder call as
	 * getLocator writes it, such as byId("...").
	 */
	public MobileDesignerElement waitUntilPresenceElementLocated(String locator, boolean plainAttribute)
			throws Exception {
		long end = System.currentTimeMillis() + FIND_TIMEOUT;
		while (true) {
			MobileDesignerElement found;
			if (plainAttribute) {
				String value = xpathLiteral(locator);
				found = byXPath("//*[@*=" + value + " or substring-after(@resource-id, ':id/')=" + value + "]");
				found.name = locator;
			} else {
				found = evaluateLocator(locator);
			}
			if (found.wasFound() || System.currentTimeMillis() > end) {
				return found;
			}
			Thread.sleep(POLL);
		}
	}

	private MobileDesignerElement evaluateLocator(String locator) throws Exception {
		int open = locator.indexOf("(\""), close = locator.lastIndexOf("\")");
		if (open < 0 || close < open) {
			throw new Exception("Unknown locator " + locator);
		}
		String finder = locator.substring(0, open).trim(),
				value = locator.substring(open + 2, close).replace("\\\"", "\"").replace("\\'", "'");
		switch (finder) {
			case "byId" :
				return byId(value);
			case "byAccessibilityId" :
				return byAccessibilityId(value);
			case "byXPath" :
				return byXPath(value);
			case "byText" :
				return byText(value);
			default :
				throw new Exception("Unknown locator " + locator);
		}
	}

	/** An XPath 1.0 string literal holding the value. */
	protected static String xpathLiteral(String value) {
		if (!value.contains("'")) {
			return "'" + value + "'";
		}
		if (!value.contains("\"")) {
			return "\"" + value + "\"";
		}
		return "concat('" + value.replace("'", "', \"'\", '") + "')";
	}

	// ---------------------------------------------------------------- smart tags

	public void addSmartTagsLibrary(SmartTagsLibrary library) throws Exception {
		smartTagsLibrary = library;
		engine = new SmartTagEngine();
	}

	public void enableTags() {
		stabilityType = TAGS;
	}

	public void enableSmartTags() {
		stabilityType = SMARTTAGS;
	}

	public void useTags() {
		enableTags();
	}

	public void useSmartTags() {
		enableSmartTags();
	}

	/** The first element of the smart tag that has an attribute of that value. */
	public MobileDesignerElement searchSmartTag(String tag, String text) throws Exception {
		for (Element node : smartTagNodes(smartTag(tag), parseDocument(getSource()))) {
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.item(i).getNodeValue().equals(text)) {
					return smartTagElement(tag, text, SmartTagEngine.getXPath(node));
				}
			}
		}
		return smartTagElement(tag, text, null);
	}

	/** The element of the smart tag at that index (from 0) in page order. */
	public MobileDesignerElement searchSmartTag(String tag, int index) throws Exception {
		List<Element> nodes = smartTagNodes(smartTag(tag), parseDocument(getSource()));
		return smartTagElement(tag, String.valueOf(index),
				index >= 0 && index < nodes.size() ? SmartTagEngine.getXPath(nodes.get(index)) : null);
	}

	private SmartTagElement smartTag(String tag) throws Exception {
		SmartTagElement smartTag = smartTagsLibrary == null ? null : smartTagsLibrary.smartTags.get(tag);
		if (smartTag == null) {
			throw new Exception("Smart tag '" + tag + "' is not in the smart tags library");
		}
		return smartTag;
	}

	private MobileDesignerElement smartTagElement(String tag, String content, String xpath) throws Exception {
		MobileDesignerElement found = xpath == null ? MobileDesignerElement.notFound(tag) : byXPath(xpath);
		found.name = tag + "(" + content + ")";
		found.smartTag = smartTagsLibrary.smartTags.get(tag);
		return found;
	}

	/**
	 * The elements of the page that a smart tag recognises: the element's name ends with one of the tag's
	 * tags (element classes), and the rules that hold, an attribute (rule type) containing the rule value,
	 * weigh more than half of all the rules' weight.
	 */
	private List<Element> smartTagNodes(SmartTagElement smartTag, Document document) {
		List<Element> result = new ArrayList<Element>();
		if (smartTag.disabled) {
			return result;
		}
		double total = 0;
		for (SmartTagRule rule : smartTag.rules) {
			total += rule.weight;
		}
		NodeList nodes = document.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			boolean tagged = smartTag.tags.isEmpty();
			for (String tag : smartTag.tags) {
				tagged |= node.getNodeName().endsWith(tag);
			}
			if (!tagged) {
				continue;
			}
			double score = 0;
			for (SmartTagRule rule : smartTag.rules) {
				if (node.hasAttribute(rule.type) && node.getAttribute(rule.type).contains(rule.value)) {
					score += rule.weight;
				}
			}
			if (total == 0 || score * 2 > total) {
				result.add(node);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- page as JSON

	/** The elements of the page with their locator, type and rect. */
	public JSONArray getAllElements() throws Exception {
		boolean outermost = !shouldScrollDown;
		shouldScrollDown = true;
		try {
			return scanPage();
		} finally {
			if (outermost) {
				shouldScrollDown = false;
			}
		}
	}

	/** The elements of the page with their locator and type only. */
	public JSONArray getAllTags() throws Exception {
		return scanPage();
	}

	private JSONArray scanPage() throws Exception {
		String source = currentSource != null ? currentSource : getSource();
		Document document = parseDocument(source);
		JSONArray result = new JSONArray();
		// from the children of the root: the root of an XCUITest source, <AppiumAUT>, has no attributes
		Element root = document.getDocumentElement();
		processNodes(result, new HashSet<String>(), document, root, root.getChildNodes());
		return result;
	}

	/** The elements of the page that the smart tags of the library recognise, with their rects. */
	public JSONArray getAllSmartTags() throws Exception {
		JSONArray result = new JSONArray();
		if (smartTagsLibrary == null) {
			return result;
		}
		Document document = parseDocument(getSource());
		boolean outermost = !shouldScrollDown;
		shouldScrollDown = true;
		try {
			for (SmartTagElement smartTag : smartTagsLibrary.smartTags.values()) {
				for (Element node : smartTagNodes(smartTag, document)) {
					JSONObject json = createJSONElement(node, String.valueOf(smartTag.type), document);
					if (json != null) {
						json.put("smartTag", smartTag.name);
						result.put(json);
					}
				}
			}
		} finally {
			if (outermost) {
				shouldScrollDown = false;
			}
		}
		return result;
	}

	public JSONArray getSelectValues(MobileDesignerElement webElement) throws Exception {
		JSONArray result = new JSONArray();
		webElement.element.click();
		for (MobileElement wheel : driver.findElementsByClassName("XCUIElementTypePickerWheel")) {
			result.put(wheel.getAttribute("value"));
		}
		return result;
	}

	public JSONArray getContexts() throws Exception {
		JSONArray result = new JSONArray();
		for (String context : driver.getContextHandles()) {
			result.put(context);
		}
		return result;
	}

	public JSONObject createJSONLocator(String name, String type, String nodeName, int x, int y, int w, int h)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("type", type);
		json.put("nodeName", nodeName);
		json.put("x", x);
		json.put("y", y);
		json.put("w", w);
		json.put("h", h);
		return json;
	}

	// ---------------------------------------------------------------- source and stability

	public String getSource() {
		return driver.getPageSource();
	}

	public int pageHashCode() {
		return getSource().hashCode();
	}

	/** The text of the first text node of the page that has one. */
	public String getTitle() throws Exception {
		NodeList nodes = parseDocument(getSource()).getElementsByTagName(textNodeName);
		for (int i = 0; i < nodes.getLength(); i++) {
			String text = ((Element) nodes.item(i)).getAttribute(textAttr);
			if (!text.isEmpty()) {
				return text;
			}
		}
		return "";
	}

	/**
	 * Waits until two page sources in a row are the same, and lets a permission dialog through.
	 */
	public void checkStability() {
		try {
			String before = getSource();
			for (int i = 0; i < MAX_STABILITY_CHECKS; i++) {
				Thread.sleep(POLL);
				String after = getSource();
				if (after.equals(before)) {
					if (!checkForPermissionAndAllow(after)) {
						return;
					}
					after = getSource();
				}
				before = after;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- contexts

	public String getWebView() {
		for (String context : driver.getContextHandles()) {
			if (context.startsWith("WEBVIEW")) {
				return context;
			}
		}
		return null;
	}

	public void enterContext(String handle) {
		driver.context(handle);
	}

	// ---------------------------------------------------------------- capture

	public byte[] takeSnapshot() {
		return driver.getScreenshotAs(OutputType.BYTES);
	}

	/** A snapshot with everything dimmed but the elements that scroll. */
	public BufferedImage highlightScrolling() throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(takeSnapshot()));
		BufferedImage dim = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = dim.createGraphics();
		g2d.setColor(new Color(0f, 0f, 0f, 0.6f));
		g2d.fillRect(0, 0, img.getWidth(), img.getHeight());
		g2d.setComposite(java.awt.AlphaComposite.Clear);
		List<MobileElement> scrollables = driver.findElementsByXPath(
				"//*[@scrollable='true' or contains(name(), 'ScrollView') or contains(name(), 'Table')"
						+ " or contains(name(), 'CollectionView')]");
		Dimension window = driver.manage().window().getSize();
		double scale = window.getWidth() > 0 ? (double) img.getWidth() / window.getWidth() : 1.0;
		for (MobileElement scrollable : scrollables) {
			Rectangle rect = scrollable.getRect();
			g2d.fillRect((int) Math.round(rect.x * scale), (int) Math.round(rect.y * scale),
					(int) Math.round(rect.width * scale), (int) Math.round(rect.height * scale));
		}
		g2d.dispose();
		Graphics2D g = img.createGraphics();
		g.drawImage(dim, 0, 0, null);
		g.dispose();
		return img;
	}

	public void startRecording() {
		((CanRecordScreen) driver).startRecordingScreen();
	}

	/** The recording since startRecording, an mp4 in base64. */
	public String stopRecording() {
		return ((CanRecordScreen) driver).stopRecordingScreen();
	}

	// ---------------------------------------------------------------- apps and session

	public void activateApp(String id) {
		driver.activateApp(id);
	}

	public void close() {
		try {
			driver.quit();
		} catch (WebDriverException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- scrolling to the edges

	public void scrollToTop() throws Exception {
		scrollUntilUnchanged(0);
	}

	public void scrollToBottom() throws Exception {
		scrollUntilUnchanged(1);
	}

	public void scrollToLeft() throws Exception {
		scrollUntilUnchanged(2);
	}

	public void scrollToRight() throws Exception {
		scrollUntilUnchanged(3);
	}

	private void scrollUntilUnchanged(int direction) throws Exception {
		String before = getSource();
		for (int i = 0; i < MAX_SCROLLS; i++) {
			switch (direction) {
				case 0 :
					scrollUp();
					break;
				case 1 :
					scrollDown();
					break;
				case 2 :
					scrollLeft();
					break;
				default :
					scrollRight();
			}
			String after = getSource();
			if (after.equals(before)) {
				return;
			}
			before = after;
		}
	}

	// ---------------------------------------------------------------- files

	public byte[] pullFolder(String remotePath) throws Exception {
		return driver.pullFolder(remotePath);
	}

	public byte[] pullFile(String remotePath) throws Exception {
		return driver.pullFile(remotePath);
	}

	// ---------------------------------------------------------------- touches and keys

	public void pressByCoordinates(int x, int y) {
		new TouchAction(driver).press(PointOption.point(x, y)).release().perform();
	}

	public void tapByCoordinates(int x, int y) {
		new TouchAction(driver).tap(PointOption.point(x, y)).perform();
	}

	public void tapByPercentages(double widthPercentage, double heightPercentage) {
		Dimension d = driver.manage().window().getSize();
		Pair<Integer, Integer> xy = getCoordinates(d.getWidth(), d.getHeight(), widthPercentage, heightPercentage);
		tapByCoordinates(xy.first, xy.second);
	}

	public void pressByPercentages(double width, double height, double widthPercentage, double heightPercentage) {
		Pair<Integer, Integer> xy = getCoordinates((int) width, (int) height, widthPercentage, heightPercentage);
		pressByCoordinates(xy.first, xy.second);
	}

	/** Types the text into the element that has the focus. */
	public void pressKeyCodes(String text) throws Exception {
		driver.getKeyboard().sendKeys(text);
	}

	public double getDevicePixelRatio() {
		return pixelRatio;
	}

	// ---------------------------------------------------------------- helpers

	public Pair<Integer, Integer> getCoordinates(int width, int height, double widthPercentage,
			double heightPercentage) {
		return new Pair<Integer, Integer>((int) (width * widthPercentage), (int) (height * heightPercentage));
	}

	public HashMap<String, String> copyMap(HashMap<String, String> map) {
		return new HashMap<String, String>(map);
	}

	public static Document parseDocument(String source) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder()
				.parse(new InputSource(new StringReader(source)));
	}

	/** Whether one node only (of that name, or of any name for null) has the attribute value. */
	public boolean isUnique(String nodeName, String attribute, String value, Document document) {
		NodeList nodes = document.getElementsByTagName(nodeName == null ? "*" : nodeName);
		int count = 0;
		for (int i = 0; i < nodes.getLength() && count < 2; i++) {
			Element e = (Element) nodes.item(i);
			if (e.hasAttribute(attribute) && e.getAttribute(attribute).equals(value)) {
				count++;
			}
		}
		return count == 1;
	}

	/** The short name of an element class: android.view.View is "view", XCUIElementTypeStaticText "staticText". */
	public String getElementName(String nodeName) {
		String name = nodeName.substring(nodeName.lastIndexOf('.') + 1).replace("XCUIElementType", "");
		return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/** Whether the two images have the same pixels inside the bounds. */
	public static boolean compareImages(BufferedImage image1, BufferedImage image2, int downXBound, int upXBound,
			int downYBound, int upYBound) {
		int maxX = Math.min(upXBound, Math.min(image1.getWidth(), image2.getWidth()));
		int maxY = Math.min(upYBound, Math.min(image1.getHeight(), image2.getHeight()));
		for (int x = Math.max(downXBound, 0); x < maxX; x++) {
			for (int y = Math.max(downYBound, 0); y < maxY; y++) {
				if (image1.getRGB(x, y) != image2.getRGB(x, y)) {
					return false;
				}
			}
		}
		return true;
	}
}
