/*
 * Drives an Android app through an Appium UIAutomator2 session and turns its page-source XML into
 * JSON descriptions of elements a script can act on. processNodes walks the DOM depth-first and
 * classifies each node by the short class name after the last period. It asks createJSONElement,
 * which uses getLocator, for a locator and optional bounds, and a shared name set keeps each
 * locator once. Spinners are opened and read while the openedSpinner flag is set, then closed with
 * a press just below the status bar. The other members perform playback on the same driver: they
 * find elements either by polling smart-tag XPaths or through the base wait, and they send taps,
 * swipes, key events, file pushes and performance-metric reads.
 */
package com.peldaria.mobile.client;

import com.peldaria.ds.client.smarttags.SmartTagEngine;
import com.peldaria.enterprise.util.Pair;

import io.appium.java_client.MobileElement;
import io.appium.java_client.TouchAction;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.AndroidTouchAction;
import io.appium.java_client.android.PushesFiles;
import io.appium.java_client.android.nativekey.AndroidKey;
import io.appium.java_client.android.nativekey.KeyEvent;
import io.appium.java_client.android.nativekey.KeyEventMetaModifier;
import io.appium.java_client.touch.TapOptions;
import io.appium.java_client.touch.WaitOptions;
import io.appium.java_client.touch.offset.ElementOption;
import io.appium.java_client.touch.offset.PointOption;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openqa.selenium.Dimension;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Android flavour of BaseMobileClient, which passes TEXTVIEW and "text" to the base constructor;
 * Android-only driver calls cast driver to AndroidDriver or PushesFiles.
 */
public class AndroidPlaybackClient extends BaseMobileClient {
	/**
	 * Attribute and class names as they appear in UIAutomator2 page-source XML; ANDROID is also
	 * matched as a prefix of node names to tell android widget nodes from other nodes.
	 */
	public static final String CONTENT_DESC = "content-desc", RESOURCE_ID = "resource-id",
			ANDROID = "android", TEXTVIEW = "android.widget.TextView";

	/**
	 * Static, so one set is shared by every instance: it is seeded with system settings, installer
	 * and permission packages, and the server-connected constructor adds its appPackage option.
	 */
	private static final HashSet<String> VALID_PACKAGES = new HashSet<String>();
	/**
	 * Data-type names handed to Appium's getPerformanceData by getMetrics.
	 */
	public static final String CPUINFO = "cpuinfo", MEMORYINFO = "memoryinfo",
			NETWORKINFO = "networkinfo", BATTERYINFO = "batteryinfo";

	/**
	 * Flags set only around single calls and reset right after. useXPath lets getLocator return a
	 * generated XPath for plain view nodes instead of null. openedSpinner makes createJSONElement
	 * copy each node's text into its JSON so list options can be read back.
	 */
	private boolean useXPath, openedSpinner;

	static {
		VALID_PACKAGES.add(ANDROID);
		VALID_PACKAGES.add("com.android.settings");
		VALID_PACKAGES.add("com.android.managedprovisioning");
		VALID_PACKAGES.add("com.android.packageinstaller");
		VALID_PACKAGES.add("com.google.android.packageinstaller");
		VALID_PACKAGES.add("com.android.permissioncontroller");
		VALID_PACKAGES.add("com.google.android.permissioncontroller");
	}

	/**
	 * Builds the client without opening a session; no driver is created here.
	 */
	public AndroidPlaybackClient(HashMap<String, String> options) {
		super(options, TEXTVIEW, "text");
	}

	/**
	 * Opens a UIAutomator2 session on serverURL and reads status-bar height and pixel ratio from
	 * the session details. When a key is missing or not numeric, the exception is swallowed and
	 * the values fall back to 100 and 1.0.
	 */
	public AndroidPlaybackClient(URL serverURL, HashMap<String, String> options) {
		super(options, TEXTVIEW, "text");
		VALID_PACKAGES.add(options.get("appPackage"));
		capabilities.setCapability("automationName", "UIAutomator2");
		driver = new AndroidDriver(serverURL, capabilities);
		Map<String, Object> settings = driver.getSessionDetails();
		try {
			statusBarHeight = Integer.parseInt(settings.get("statBarHeight").toString());
		} catch (Exception ex) {
			statusBarHeight = 100;
		}
		try {
			pixelRatio = Double.parseDouble(settings.get("pixelRatio").toString());
		} catch (Exception ex) {
			pixelRatio = 1.0;
		}
	}

	/**
	 * Returns null when getLocator finds no locator, so callers must treat null as not recordable.
	 * Without shouldScrollDown only name and type are stored. With it, the node's pixel bounds are
	 * parsed into position and size and passed to createJSONLocator.
	 */
	@Override
	public JSONObject createJSONElement(Node n, String type, Document document) throws JSONException {
		JSONObject json = null;
		String name = getLocator(n, document);
		if (name != null) {
			if (shouldScrollDown == false) {
				json = new JSONObject();
				json.put("name", name);
				json.put("type", type);
			} else {
				// bounds has the form [x1,y1][x2,y2]. For "[10,20][110,80]" the indexes are 3, 6,
				// 11 and 14, which gives x1=10, y1=20, x2=110 and y2=80, so width 100 and height
				// 60. firstClose + 2 skips the "][" between the two corners.
				String bounds = n.getAttributes().getNamedItem("bounds").getNodeValue(),
						x1, y1, x2, y2;
				int firstComma = bounds.indexOf(","), firstClose = bounds.indexOf("]", firstComma),
						secondComma = bounds.indexOf(",", firstClose),
						secondClose = bounds.indexOf("]", secondComma);
				x1 = bounds.substring(1, firstComma);
				y1 = bounds.substring(firstComma + 1, firstClose);
				x2 = bounds.substring(firstClose + 2, secondComma);
				y2 = bounds.substring(secondComma + 1, secondClose);
				int elementX = Integer.parseInt(x1), elementY = Integer.parseInt(y1),
						elementWidth = Integer.parseInt(x2) - elementX,
						elementHeight = Integer.parseInt(y2) - elementY;
				json = createJSONLocator(name, type, n.getNodeName(), elementX, elementY,
						elementWidth, elementHeight);
				// Text is added only while a spinner list is open, and it is what processNodes and
				// getSelectValues read as option values; a node without a text attribute gets no
				// text key.
				if (openedSpinner == true) {
					NamedNodeMap nm = n.getAttributes();
					if (nm != null) {
						Node textNode = nm.getNamedItem("text");
						if (textNode != null) {
							String text = textNode.getNodeValue();
							json.put("text", text);
						}
					}
				}
			}
		}
		return json;
	}

	/**
	 * keySearch, setText and setTextXpath do nothing unless this reports the soft keyboard as
	 * shown.
	 */
	@Override
	public boolean isKeyboardShown() {
		return ((AndroidDriver) driver).isKeyboardShown();
	}

	public String getCurrentActivity() {
		return ((AndroidDriver) driver).currentActivity();
	}

	/**
	 * Looks in the given page source for the package-installer permission dialog. Inside its
	 * button group it clicks the first Button whose trimmed text is exactly ALLOW or OK. Returns
	 * true only after that click; no dialog, no matching button, or any exception (printed) gives
	 * false.
	 */
	@Override
	public boolean checkForPermissionAndAllow(String source) {
		boolean result = false;
		// Both ids belong to the package-installer package, so dialogs shown by other permission
		// packages are not matched by this method.
		String permissionDialogId = "com.android.packageinstaller:id/dialog_container",
				buttonGroupId = "com.android.packageinstaller:id/button_group";
		try {
			Document doc = parseDocument(source);
			Node dialog = firstInstance("android.widget.LinearLayout", RESOURCE_ID,
					permissionDialogId, doc);
			if (dialog != null) {
				Node group = firstInstance("android.widget.LinearLayout", RESOURCE_ID,
						buttonGroupId, dialog);
				if (group != null) {
					NodeList children = group.getChildNodes();
					int length = children.getLength();
					for (int i = 0; i < length; i++) {
						Node node = children.item(i);
						String name = node.getNodeName();
						if (name.equals("android.widget.Button")) {
							Node textNode = node.getAttributes().getNamedItem("text");
							if (textNode != null) {
								String text = textNode.getNodeValue().trim();
								if (text.equals("ALLOW") || text.equals("OK")) {
									// The DOM node cannot be clicked itself, so it is turned into
									// a locator string and resolved to an element by
									// waitUntilPresenceElementLocated.
									String locator = getLocator(node, doc);
									MobileDesignerElement button = waitUntilPresenceElementLocated(
											locator, false);
									click(button);
									result = true;
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Depth-first walk of the page-source DOM. Each element node is classified by the part of its
	 * class name after the last period (android.widget.Button becomes Button), may be turned into
	 * a JSON entry, and then has its children visited. Entries are appended to result in document
	 * order, and names holds the locators already emitted, so no locator is emitted twice.
	 */
	@Override
	protected void processNodes(JSONArray result, HashSet<String> names, Document xml,
			Node parent, NodeList children) {
		int length = children.getLength();
		for (int i = 0; i < length; i++) {
			try {
				Node node = children.item(i);
				NamedNodeMap nm = node.getAttributes();
				// Text and other non-element nodes have no attributes and are skipped along with
				// their subtrees.
				if (nm != null) {
					String name = node.getNodeName();
					int period = name.lastIndexOf(".") + 1;
					name = name.substring(period);
					JSONObject json = null;
					// Any short name containing Layout (LinearLayout, FrameLayout and so on) is
					// recorded as an Action only if it is clickable and does not have exactly one
					// android child. With exactly one, the layout is skipped and that child is
					// left to the recursive visit.
					if (name.contains("Layout")) {
						Node clickableNode = nm.getNamedItem("clickable");
						if (clickableNode != null
								&& Boolean.parseBoolean(clickableNode.getNodeValue()) == true) {
							NodeList childNodes = node.getChildNodes();
							int lengthChildren = childNodes.getLength();
							Node validChild = null;
							// Counts android-prefixed children and stops at the second one, so
							// validChild ends non-null only when there is exactly one.
							for (int j = 0; j < lengthChildren; j++) {
								Node child = childNodes.item(j);
								if (child.getNodeName().startsWith(ANDROID)) {
									if (validChild != null) {
										validChild = null;
										break;
									}
									validChild = child;
								}
							}
							if (validChild == null) {
								json = createJSONElement(node, "Action", xml);
							}
						}
					} else {
						switch (name) {
							// Tabs are recorded as Navigation only when clickable.
							case "Tab" :
								Node clickableNode = nm.getNamedItem("clickable");
								if (clickableNode != null
										&& Boolean.parseBoolean(clickableNode.getNodeValue()) == true) {
									json = createJSONElement(node, "Navigation", xml);
								}
								break;
							case "ViewGroup" :
							case "ImageButton" :
							case "Button" :
							case "View" :
							case "TextView" :
							case "Image" :
							case "ImageView" :
								// These widgets become an Action when clickable, or when they
								// carry a non-empty content-desc or resource-id; in the latter
								// case the break leaves the switch without checking ancestors.
								clickableNode = nm.getNamedItem("clickable");
								if (clickableNode != null
										&& Boolean.parseBoolean(clickableNode.getNodeValue()) == true) {
									json = createJSONElement(node, "Action", xml);
								} else {
									Node contentDescNode = nm.getNamedItem(CONTENT_DESC);
									Node resourceIdNode = nm.getNamedItem(RESOURCE_ID);
									if ((contentDescNode != null
											&& contentDescNode.getNodeValue().isEmpty() == false)
											|| (resourceIdNode != null
													&& resourceIdNode.getNodeValue().isEmpty() == false)) {
										json = createJSONElement(node, "Action", xml);
										break;
									} else if (name.equals("View")) {
										Node textNode = nm.getNamedItem("text");
										if (textNode != null) {
											String text = textNode.getNodeValue();
											if (text == null || text.isEmpty()) {
												break;
											}
										}
									}
									// Otherwise the node counts as an Action when its parent or
									// grandparent is a clickable android node. If the node itself
									// yields no locator, the clickable ancestor is recorded
									// instead, with useXPath set so getLocator can fall back to a
									// generated XPath. The inner break leaves only this two-step
									// loop.
									Node parentNode = node.getParentNode();
									for (int j = 0; j < 2; j++) {
										if (parentNode != null) {
											if (parentNode.getNodeName().startsWith(ANDROID)) {
												clickableNode = parentNode.getAttributes().getNamedItem("clickable");
												if (clickableNode != null
														&& Boolean.parseBoolean(
																clickableNode.getNodeValue()) == true) {
													json = createJSONElement(node, "Action", xml);
													if (json == null) {
														useXPath = true;
														json = createJSONElement(parentNode,
																"Action", xml);
														useXPath = false;
													}
													break;
												}
											}
											parentNode = parentNode.getParentNode();
										}
									}
								}
								break;
							// Editable text fields are recorded as Text inputs.
							case "EditText" :
							case "MultiAutoCompleteTextView" :
								json = createJSONElement(node, "Text", xml);
								break;
							// A Spinner is recorded as Select. On the first sighting of its
							// locator, and only when shouldScrollDown makes createJSONElement
							// include bounds, the list is opened and its entries' texts are stored
							// as values. The list is then closed by a press just below the status
							// bar.
							case "Spinner" :
								json = createJSONElement(node, "Select", xml);
								String locator = json.getString("name");
								if (names.contains(locator) == false && shouldScrollDown == true) {
									JSONArray jsonValues = new JSONArray();
									int x = json.getInt("x"), y = json.getInt("y");
									// Pressing one pixel inside the top-left corner opens the
									// list; a spinner at (40, 300) is pressed at (41, 301).
									pressByCoordinates(x + 1, y + 1);

									// currentSource is swapped to the opened list's source for
									// getAllElements and restored afterwards. shouldScrollUp is
									// cleared after the nested read.
									String options = getSource();
									String before = currentSource;
									currentSource = options;
									openedSpinner = true;
									JSONArray jsonOptions = getAllElements();
									currentSource = before;
									shouldScrollUp = false;
									openedSpinner = false;
									int lengthOptions = jsonOptions.length();
									for (int j = 0; j < lengthOptions; j++) {
										// Each option needs a text key; an entry without one makes
										// getString throw, and the loop's catch then logs this
										// spinner.
										jsonValues.put(jsonOptions.getJSONObject(j).getString("text"));
									}
									json.put("values", jsonValues);
									try {
										pressByCoordinates(1, statusBarHeight + 1);
									} catch (Exception e) {}
								}
								break;
							// RadioGroup values are the locators of its direct children whose
							// class ends in RadioButton, and they are gathered only when
							// shouldScrollDown is set.
							case "RadioGroup" :
								json = createJSONElement(node, "Radio", xml);
								if (shouldScrollDown == true) {
									JSONArray jsonValues = new JSONArray();
									NodeList radioButtons = node.getChildNodes();
									int rLength = radioButtons.getLength();
									for (int j = 0; j < rLength; j++) {
										Node rb = radioButtons.item(j);
										if (rb.getNodeName().endsWith("RadioButton")) {
											jsonValues.put(getLocator(rb, xml));
										}
									}
									json.put("values", jsonValues);
								}
								break;
							// Switches, check boxes and horizontal scroll views share the Scroll
							// type with the fixed values left and right.
							case "Switch" :
							case "CheckBox" :
							case "HorizontalScrollView" :
								json = createJSONElement(node, "Scroll", xml);
								JSONArray jsonValues = new JSONArray();
								jsonValues.put("left");
								jsonValues.put("right");
								json.put("values", jsonValues);
								break;
							// ToggleButton is recorded as Check with the fixed values true and
							// false.
							case "ToggleButton" :
								json = createJSONElement(node, "Check", xml);
								jsonValues = new JSONArray();
								jsonValues.put("true");
								jsonValues.put("false");
								json.put("values", jsonValues);
								break;
						}
					}
					// Duplicates are dropped by locator, and entries whose locator does not start
					// with // get oncePerApp set. The recursive call below runs whether or not
					// this node produced an entry.
					if (json != null) {
						String locator = json.getString("name");
						if (names.contains(locator) == false) {
							if (locator.startsWith("//") == false) {
								json.put("oncePerApp", true);
							}
							result.put(json);
							names.add(locator);
						}
					}
					processNodes(result, names, xml, node, node.getChildNodes());
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("COULD NOT PARSE NODE");
			}
		}
	}

	/**
	 * Picks the first locator that identifies the node uniquely in the document, in this order:
	 * resource-id, content-desc, text, then a generated XPath. The result is source text such as
	 * byId("...") or byXPath("..."), so embedded double quotes are escaped. Returns null for nodes
	 * whose element name is view unless useXPath is set.
	 */
	@Override
	public String getLocator(Node node, Document document) {
		String nodeName = node.getNodeName(),
				elementName = getElementName(nodeName);
		NamedNodeMap nm = node.getAttributes();
		Node attributeNode = nm.getNamedItem(RESOURCE_ID);
		if (attributeNode != null) {
			String resourceId = attributeNode.getNodeValue();
			if (isUnique(nodeName, RESOURCE_ID, resourceId, document) == true) {
				// A unique id containing :id/, such as com.example:id/login, becomes
				// byId("com.example:id/login"). Other unique ids are matched by an attribute XPath
				// on the node's class.
				if (resourceId.contains(":id/")) {
					return "byId(\"" + resourceId + "\")";
				} else {
					return "byXPath(\"//" + nodeName + "[@" + RESOURCE_ID + "=" + xpathLiteral(resourceId).replace("\"", "\\\"") + "]\")";
				}
			}
		}
		attributeNode = nm.getNamedItem(CONTENT_DESC);
		if (attributeNode != null) {
			String contentDesc = attributeNode.getNodeValue();
			// Empty descriptions and texts are skipped, so an empty value never becomes a locator.
			if (contentDesc.isEmpty() == false
					&& isUnique(nodeName, CONTENT_DESC, contentDesc, document) == true) {
				return "byAccessibilityId(\"" + contentDesc.replace("\"", "\\\"") + "\")";
			}
		}
		attributeNode = nm.getNamedItem("text");
		if (attributeNode != null) {
			String text = attributeNode.getNodeValue();
			if (text.isEmpty() == false
					&& isUnique(nodeName, "text", text, document) == true) {
				return "byXPath(\"//" + nodeName + "[@text=" + xpathLiteral(text).replace("\"", "\\\"") + "]\")";
			}
		}
		if (elementName.equals("view") && useXPath == false) {
			return null;
		}
		// Last resort: SmartTagEngine builds an XPath for the node, and no uniqueness check is
		// made here.
		return "byXPath(\"" + SmartTagEngine.getXPath(node) + "\")";
	}

	/**
	 * Returns the first node matching tagName whose attribute equals value, searching from context
	 * (a Document or a Node), and keeps only matches whose node name ends with tagName. No match
	 * gives null, and so does any error, which is printed.
	 */
	private static Node firstInstance(String tagName, String attribute, String value,
			Object context) {
		XPath xPath = XPathFactory.newInstance().newXPath();
		try {
			NodeList nodes = (NodeList) xPath.evaluate(
					"//" + tagName + "[@" + attribute + "=\"" + value + "\"]", context,
					XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node e = nodes.item(i);
				if (e.getNodeName().endsWith(tagName) == true) {
					return e;
				}
			}
			return null;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Polls the current page source through engine.findTagXPath for up to five seconds, sleeping
	 * two seconds after each miss; with a quick source fetch that is about three tries, near 0, 2
	 * and 4 seconds. A hit is named Tag(attr), for example Button(Login). After the deadline a
	 * not-found element with that name is returned instead of throwing.
	 */
	private MobileDesignerElement find(String tag, String attr) throws Exception {
		long maxTimeOut = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < maxTimeOut) {
			String xpath = engine.findTagXPath(getSource(), "." + tag, attr);
			if (xpath != null) {
				MobileDesignerElement mde = byXPath(xpath);
				mde.name = tag + "(" + attr + ")";
				return mde;
			}
			Thread.sleep(2000);
		}
		MobileDesignerElement notFound = MobileDesignerElement.notFound(tag + "(" + attr + ")");
		return notFound;
	}

	/**
	 * Every click through this client is followed by checkStability before returning.
	 */
	@Override
	public void click(MobileDesignerElement webElement) throws Exception {
		super.click(webElement);
		checkStability();
	}

	/**
	 * Sends a single touch tap on the wrapped element and, unlike click, does not call
	 * checkStability.
	 */
	@Override
	public void press(MobileDesignerElement webElement) {
		AndroidTouchAction ta = new AndroidTouchAction(driver);
		ta.tap(TapOptions.tapOptions().withElement(ElementOption.element(webElement.element))).perform();
	}

	/**
	 * The soft keyboard is hidden after typing, and then the same checkStability call that click
	 * uses runs.
	 */
	@Override
	public void setValue(MobileDesignerElement element, String data) throws Exception {
		super.setValue(element, data);
		driver.hideKeyboard();
		checkStability();
	}

	/**
	 * Opens the drop-down by clicking it, then looks for any node whose text equals data exactly
	 * (xpathLiteral quotes it for XPath) and clicks it. Throws when the drop-down or the option is
	 * not found.
	 */
	@Override
	public void setSelected(MobileDesignerElement webElement, String data) throws Exception {
		if (webElement.wasNotFound()) {
			throw new Exception("Element not found " + webElement.name);
		}
		webElement.element.click();
		String xpath = "//*[@text=" + xpathLiteral(data) + "]";
		MobileDesignerElement option = byXPath(xpath);
		if (option.wasNotFound()) {
			throw new Exception("Option \"" + data + "\" was not found");
		}
		option.element.click();
	}

	/**
	 * Sends the editor action search to the focused field through the mobile: performEditorAction
	 * script command.
	 */
	public void clickKeyboardSearch() {
		Map<String, String> args = new HashMap<>();
		args.put("action", "search");
		driver.executeScript("mobile: performEditorAction", args);
	}

	/**
	 * Scrolls UP using touch actions on the driver at the coordinates
	 * scrollInit to scrollEnds
	 */
	@Override
	public void scrollUp() {
		// approximateScrollCount keeps a net count of scroll steps: scrollDown and scrollLeft add
		// one, scrollUp and scrollRight subtract one, whether or not the screen actually moved.
		approximateScrollCount--;
		TouchAction a = new TouchAction(driver);
		Dimension d = driver.manage().window().getSize();
		double w = d.getWidth(), h = d.getHeight();
		// scrollInit and scrollEnds hold fractions of the window size; with a 1080x1920 window and
		// scrollInit of (0.5, 0.3), the press lands at (540, 576).
		a.press(PointOption.point((int) (w * scrollInit.first),
				(int) (h * scrollInit.second)));
		a.waitAction(new WaitOptions());
		a.moveTo(PointOption.point((int) (w * scrollEnds.first),
				(int) (h * scrollEnds.second)));
		a.release();
		a.perform();
	}

	/**
	 * Scrolls DOWN using touch actions on the driver at the coordinates
	 * scrollEnds to scrollInit
	 */
	@Override
	public void scrollDown() {
		// Same gesture as scrollUp with the points swapped: the finger starts at scrollEnds and
		// moves to scrollInit.
		approximateScrollCount++;
		TouchAction a = new TouchAction(driver);
		Dimension d = driver.manage().window().getSize();
		double w = d.getWidth(), h = d.getHeight();
		a.press(PointOption.point((int) (w * scrollEnds.first),
				(int) (h * scrollEnds.second)));
		a.waitAction(new WaitOptions());
		a.moveTo(PointOption.point((int) (w * scrollInit.first),
				(int) (h * scrollInit.second)));
		a.release();
		a.perform();
	}

	/**
	 * Raw pixel variant: the points are used as given, with no scaling by window size.
	 */
	@Override
	public void scrollUpXY(int x1, int y1, int x2, int y2) {
		approximateScrollCount--;
		TouchAction a = new TouchAction(driver);
		driver.manage().window().getSize();
		a.press(PointOption.point(x1, y1));
		a.waitAction(new WaitOptions());
		a.moveTo(PointOption.point(x2, y2));
		a.release();
		a.perform();
	}

	/**
	 * The XY variants differ only in which way they move approximateScrollCount; the drag follows
	 * the given points, so the caller chooses the real direction.
	 */
	@Override
	public void scrollDownXY(int x1, int y1, int x2, int y2) {
		approximateScrollCount++;
		TouchAction a = new TouchAction(driver);
		a.press(PointOption.point(x1, y1));
		a.waitAction(new WaitOptions());
		a.moveTo(PointOption.point(x2, y2));
		a.release();
		a.perform();
	}

	/**
	 * Drags at mid-height from 10% to 90% of the width; on a 1080-wide window that is from x=108
	 * to x=972.
	 */
	@Override
	public void scrollLeft() {
		approximateScrollCount++;
		TouchAction a = new TouchAction(driver);
		Dimension d = driver.manage().window().getSize();
		double w = d.getWidth(), h = d.getHeight();
		a.press(PointOption.point((int) (w * 0.1), (int) (h * 0.5)));
		a.waitAction(new WaitOptions());
		a.moveTo(PointOption.point((int) (w * 0.9), (int) (h * 0.5)));
		a.release();
		a.perform();
	}

	/**
	 * Mirror of scrollLeft, dragging from 90% to 10% of the width.
	 */
	@Override
	public void scrollRight() {
		approximateScrollCount--;
		TouchAction a = new TouchAction(driver);
		Dimension d = driver.manage().window().getSize();
		double w = d.getWidth(), h = d.getHeight();
		a.press(PointOption.point((int) (w * 0.9), (int) (h * 0.5)));
		a.waitAction(new WaitOptions());
		a.moveTo(PointOption.point((int) (w * 0.1), (int) (h * 0.5)));
		a.release();
		a.perform();
	}

	@Override
	public void scrollLeftXY(int x1, int y1, int x2, int y2) {
		approximateScrollCount++;
		TouchAction a = new TouchAction(driver);
		a.press(PointOption.point(x1, y1));
		a.waitAction(new WaitOptions());
		a.moveTo(PointOption.point(x2, y2));
		a.release();
		a.perform();
	}

	@Override
	public void scrollRightXY(int x1, int y1, int x2, int y2) {
		approximateScrollCount--;
		TouchAction a = new TouchAction(driver);
		a.press(PointOption.point(x1, y1));
		a.waitAction(new WaitOptions());
		a.moveTo(PointOption.point(x2, y2));
		a.release();
		a.perform();
	}

	@Override
	public void openSettings() {
		activateApp("com.android.settings");
	}

	/**
	 * Returns to the app under test using the appPackage capability; if that capability was never
	 * set, toString on null throws NullPointerException.
	 */
	@Override
	public void openApp() {
		String appPackage = capabilities.getCapability("appPackage").toString();
		activateApp(appPackage);
	}

	/**
	 * Plain views always go through the base wait, even in smart-tag mode.
	 */
	public MobileDesignerElement view(String attr) throws Exception {
		return waitUntilPresenceElementLocated(attr, true);
	}

	/**
	 * Each widget accessor below follows one rule: when stabilityType is smarttags, the element is
	 * found by polling find with the widget's class short name; otherwise attr is passed to
	 * waitUntilPresenceElementLocated.
	 */
	public MobileDesignerElement viewGroup(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("ViewGroup", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement linearLayout(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("LinearLayout", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement relativeLayout(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("RelativeLayout", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement frameLayout(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("FrameLayout", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement actionBar(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("ActionBar", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement tab(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("Tab", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	/**
	 * Overrides the base accessor with the same two-way rule, searching for the TextView short
	 * name.
	 */
	@Override
	public MobileDesignerElement textView(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("TextView", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	@Override
	public MobileDesignerElement button(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("Button", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement imageButton(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("ImageButton", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement webView(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("WebView", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement image(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("Image", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement imageView(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("ImageView", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement radioGroup(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("RadioGroup", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement spinner(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("Spinner", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement editText(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("EditText", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement checkBox(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("CheckBox", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	public MobileDesignerElement switchButton(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("Switch", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	/**
	 * ToggleButton is the short name find searches for in smart-tag mode.
	 */
	public MobileDesignerElement toggleButton(String attr) throws Exception {
		if (stabilityType.equals("smarttags") == true) {
			return find("ToggleButton", attr);
		} else {
			return waitUntilPresenceElementLocated(attr, true);
		}
	}

	/**
	 * Asks Appium for the given performance data type for the app package, with a data-read
	 * timeout of 1. The reply is a table whose first row holds field names and whose second row
	 * holds values. Fields with a null value are skipped, so the target map keeps any earlier
	 * value for them.
	 */
	private void getMetrics(HashMap<String, String> result, String type) {
		String appPackage = capabilities.getCapability("appPackage").toString();
		List<List<Object>> data = ((AndroidDriver) driver).getPerformanceData(appPackage, type, 1);
		List<Object> keys = data.get(0), values = data.get(1);
		int size = keys.size();
		for (int i = 0; i < size; i++) {
			String name = keys.get(i).toString();
			Object record = values.get(i);
			if (record != null) {
				result.put(name, record.toString());
			}
		}
	}

	/**
	 * Refills the shared cpu map in place and returns that same map, so a caller holding it sees
	 * later refreshes; the RAM, network and battery getters work the same way.
	 */
	public HashMap<String, String> getCPUMetrics() {
		getMetrics(cpu, CPUINFO);
		return cpu;
	}

	public HashMap<String, String> getRAMMetrics() {
		getMetrics(ram, MEMORYINFO);
		return ram;
	}

	public HashMap<String, String> getNetworkMetrics() {
		getMetrics(network, NETWORKINFO);
		return network;
	}

	public HashMap<String, String> getBatteryMetrics() {
		getMetrics(battery, BATTERYINFO);
		return battery;
	}

	/**
	 * Refreshes the four maps in turn and stores copyMap of each under the keys CPU, RAM, NET and
	 * BATTERY.
	 */
	@Override
	public HashMap<String, HashMap<String, String>> getAllMetrics() {
		HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();
		getCPUMetrics();
		result.put("CPU", copyMap(cpu));
		getRAMMetrics();
		result.put("RAM", copyMap(ram));
		getNetworkMetrics();
		result.put("NET", copyMap(network));
		getBatteryMetrics();
		result.put("BATTERY", copyMap(battery));
		return result;
	}

	/**
	 * Uploads a local file to remotePath on the device through the driver's PushesFiles
	 * capability.
	 */
	@Override
	public void pushFile(String remotePath, String localFile) throws Exception {
		((PushesFiles) driver).pushFile(remotePath, new File(localFile));
	}

	/**
	 * deviceScreenSize comes from the session details as WIDTHxHEIGHT. For "1080x1920" the split
	 * at index 4 gives width 1080 and height 1920, and getCoordinates turns these and the
	 * percentages into the point that is pressed.
	 */
	@Override
	public void pressByPercentages(double widthPercentage, double heightPercentage) {
		Map<String, Object> settings = driver.getSessionDetails();
		String deviceScreenSize = settings.get("deviceScreenSize").toString();
		int multiply = deviceScreenSize.indexOf("x");
		int width = Integer.parseInt(deviceScreenSize.substring(0, multiply));
		int height = Integer.parseInt(deviceScreenSize.substring(multiply + 1));
		Pair<Integer, Integer> xy = getCoordinates(width, height,
				widthPercentage, heightPercentage);
		pressByCoordinates(xy.first, xy.second);
	}

	/**
	 * Same parsing as pressByPercentages, ending in a tap instead of a press.
	 */
	@Override
	public void tapByPercentages(double widthPercentage, double heightPercentage) {
		Map<String, Object> settings = driver.getSessionDetails();
		String deviceScreenSize = settings.get("deviceScreenSize").toString();
		int multiply = deviceScreenSize.indexOf("x");
		int width = Integer.parseInt(deviceScreenSize.substring(0, multiply));
		int height = Integer.parseInt(deviceScreenSize.substring(multiply + 1));
		Pair<Integer, Integer> xy = getCoordinates(width, height,
				widthPercentage, heightPercentage);
		tapByCoordinates(xy.first, xy.second);
	}

	/**
	 * Opens the drop-down, waits one second, then reads the screen with openedSpinner set so each
	 * entry carries its text. The texts are returned in the order getAllElements lists them.
	 */
	@Override
	public JSONArray getSelectValues(MobileDesignerElement webElement) throws Exception {
		JSONArray result = new JSONArray();
		webElement.element.click();
		Thread.sleep(1000);
		openedSpinner = true;
		JSONArray jsonOptions = getAllElements();
		// shouldScrollUp is cleared after the read, as in the nested spinner read in processNodes.
		shouldScrollUp = false;
		openedSpinner = false;
		int lengthOptions = jsonOptions.length();
		for (int j = 0; j < lengthOptions; j++) {
			result.put(jsonOptions.getJSONObject(j).getString("text"));
		}
		try { // tap just below the status bar to close the opened list
			pressByCoordinates(1, statusBarHeight + 1);
		} catch (Exception e) {}
		return result;
	}

	@Override
	public void keySearch() {
		// Presses Enter only when the soft keyboard is showing; otherwise nothing happens.
		if (isKeyboardShown() == true) {
			((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.ENTER));
		}

	}

	@Override
	public void setText(String text) {
		// Types text through the driver keyboard only while the soft keyboard is up; otherwise the
		// text is dropped.
		if (isKeyboardShown() == true) {
			driver.getKeyboard().pressKey(text);
		}
	}

	/**
	 * Sends one Android key event per character, pausing 200 ms before each. Letters map to their
	 * key, with SHIFT added for upper case. Digits, space, '-', '_' (SHIFT plus MINUS), '.' and
	 * '@' have fixed keys, and any other character is skipped with no event. "Ab1" sends A with
	 * SHIFT, then B, then DIGIT_1.
	 */
	@Override
	public void pressKeyCodes(String text) throws Exception {
		for (int x = 0; x < text.length(); x++) {
			Thread.sleep(200);
			String value = String.valueOf(text.charAt(x));
			// toLowerCase folds both cases into one branch per letter; isUpperCase on the original
			// character then decides whether SHIFT is added.
			if (value.toLowerCase().equals("a")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.A).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.A));
				}
			} else if (value.toLowerCase().equals("b")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.B).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.B));
				}
			} else if (value.toLowerCase().equals("c")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.C).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.C));
				}
			} else if (value.toLowerCase().equals("d")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.D).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.D));
				}
			} else if (value.toLowerCase().equals("e")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.E).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.E));
				}
			} else if (value.toLowerCase().equals("f")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.F).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.F));
				}
			} else if (value.toLowerCase().equals("g")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.G).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.G));
				}
			} else if (value.toLowerCase().equals("h")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.H).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.H));
				}
			} else if (value.toLowerCase().equals("i")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.I).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.I));
				}
			} else if (value.toLowerCase().equals("j")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.J).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.J));
				}
			} else if (value.toLowerCase().equals("k")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.K).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.K));
				}
			} else if (value.toLowerCase().equals("l")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.L).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.L));
				}
			} else if (value.toLowerCase().equals("m")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.M).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.M));
				}
			} else if (value.toLowerCase().equals("n")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.N).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.N));
				}
			} else if (value.toLowerCase().equals("o")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.O).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.O));
				}
			} else if (value.toLowerCase().equals("p")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.P).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.P));
				}
			} else if (value.toLowerCase().equals("q")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.Q).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.Q));
				}
			} else if (value.toLowerCase().equals("r")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.R).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.R));
				}
			} else if (value.toLowerCase().equals("s")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.S).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.S));
				}
			} else if (value.toLowerCase().equals("t")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.T).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.T));
				}
			} else if (value.toLowerCase().equals("u")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.U).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.U));
				}
			} else if (value.toLowerCase().equals("v")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.V).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.V));
				}
			} else if (value.toLowerCase().equals("w")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.W).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.W));
				}
			} else if (value.toLowerCase().equals("x")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.X).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.X));
				}
			} else if (value.toLowerCase().equals("y")) {
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.Y).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.Y));
				}
			} else if (value.toLowerCase().equals("z")) {
				// z is the last letter branch; the branches after it compare the character as is,
				// with no case folding.
				if (Character.isUpperCase(text.charAt(x))) {
					((AndroidDriver) driver).pressKey(
							new KeyEvent(AndroidKey.Z).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
				} else {
					((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.Z));
				}
			} else if (value.equals("1")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.DIGIT_1));
			} else if (value.equals("2")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.DIGIT_2));
			} else if (value.equals("3")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.DIGIT_3));
			} else if (value.equals("4")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.DIGIT_4));
			} else if (value.equals("5")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.DIGIT_5));
			} else if (value.equals("6")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.DIGIT_6));
			} else if (value.equals("7")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.DIGIT_7));
			} else if (value.equals("8")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.DIGIT_8));
			} else if (value.equals("9")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.DIGIT_9));
			} else if (value.equals("0")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.DIGIT_0));
			} else if (value.equals(" ")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.SPACE));
			} else if (value.equals("-")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.NUMPAD_SUBTRACT));
			} else if (value.equals("_")) {
				((AndroidDriver) driver).pressKey(
						new KeyEvent(AndroidKey.MINUS).withMetaModifier(KeyEventMetaModifier.SHIFT_ON));
			} else if (value.equals(".")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.PERIOD));
			} else if (value.equals("@")) {
				((AndroidDriver) driver).pressKey(new KeyEvent(AndroidKey.AT));
			}
		}
	}

	@Override
	public void setTextXpath(String text, String xpath) {
		// Only while the keyboard is shown: finds the element by xpath, reads its value attribute
		// and writes that value back with text appended, so the field's content is extended rather
		// than replaced.
		if (isKeyboardShown() == true) {
			MobileElement mobileElement = driver.findElementByXPath(xpath);
			String newText = mobileElement.getAttribute("value") + text;
			mobileElement.setValue(newText);
		}
	}

}
