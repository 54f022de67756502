/*
 * Drives an iOS app through an Appium XCUITest session. It walks the XML page source to build a
 * JSON list of visible interactive elements, each tagged with a locator string from getLocator.
 * The type-specific finders (button, cell, textField and the like) read the source again and match
 * an element by its name, value or label. They then resolve it through an XPath built at that
 * moment. Swipes and picker moves go through Appium "mobile:" scripts, and click compares the page
 * source before and after to decide on a second attempt. The constructor opens the session and
 * stores the status bar height and pixel ratio that pressByPercentages relies on.
 */
package com.peldaria.mobile.client;

import com.peldaria.ds.client.smarttags.SmartTagEngine;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.ios.IOSTouchAction;
import io.appium.java_client.ios.PushesFiles;
import io.appium.java_client.ios.touch.IOSPressOptions;
import io.appium.java_client.touch.offset.ElementOption;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.RemoteWebElement;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IOSPlaybackClient extends BaseMobileClient {

    public static final String ACCESSIBILITY_ID = "accessibility-id";
    public static final String NAME = "name";
    public static final String XCUIELEMENTTYPE = "XCUIElementType";
    public final static String STATICTEXT = "XCUIElementTypeStaticText";
    /**
     * Attribute names that confirmNodeMatch compares against the wanted text; any one of them
     * matching is enough, and HashSet order decides which is tried first.
     */
    public static final HashSet<String> attributes;

    /**
     * Maps each XCUI element type to the finder method of this class with that name, for example
     * XCUIElementTypeLink to linkButton and XCUIElementTypeSwitch to toggleSwitch.
     */
    public static final HashMap<String, String> locators = new HashMap<>();

    static {

        locators.put("XCUIElementTypeStaticText", "staticText");
        locators.put("XCUIElementTypeCell", "cell");
        locators.put("XCUIElementTypeNavigationBar", "navigationBar");
        locators.put("XCUIElementTypeTextField", "textField");
        locators.put("XCUIElementTypeLink", "linkButton");
        locators.put("XCUIElementTypeTextView", "textView");
        locators.put("XCUIElementTypeButton", "button");
        locators.put("XCUIElementTypeSwitch", "toggleSwitch");

        attributes = new HashSet<>();
        attributes.add("name");
        attributes.add("value");
        attributes.add("label");
    }

    /**
     * The base class receives the static-text type and the "name" attribute. The automationName
     * capability is set before the IOSDriver is built, because the session is created from these
     * capabilities in the driver constructor.
     */
    public IOSPlaybackClient(URL serverURL, HashMap<String, String> options) {
        super(options, STATICTEXT, NAME);
        capabilities.setCapability("automationName", "XCuiTest");
        this.driver = new IOSDriver(serverURL, capabilities);
        Map<String, Object> sessionDetails = driver.getSessionDetails();
        // The session details must include both statBarHeight and pixelRatio; if either is
        // missing, get returns null and construction fails.
        statusBarHeight = Integer.parseInt(sessionDetails.get("statBarHeight").toString());
        pixelRatio = Double.parseDouble(sessionDetails.get("pixelRatio").toString());
    }

    @Override
    public JSONObject createJSONElement(Node n, String type, Document document) throws JSONException {
        JSONObject json = null;
        String name = getLocator(n, document);
        if (name != null) {
            int x, y, w, h;

            x = Integer.parseInt(n.getAttributes().getNamedItem("x").getNodeValue());
            y = Integer.parseInt(n.getAttributes().getNamedItem("y").getNodeValue());
            w = Integer.parseInt(n.getAttributes().getNamedItem("width").getNodeValue());
            h = Integer.parseInt(n.getAttributes().getNamedItem("height").getNodeValue());

            json = createJSONLocator(name, type, n.getNodeName(), x, y,w,h);
        }
        return json;
    }

    @Override
    public boolean isKeyboardShown() {
        return ((IOSDriver)driver).isKeyboardShown();
    }

    @Override
    public boolean checkForPermissionAndAllow(String source) {
        return source.contains("permission");
    }

    @Override
    protected void processNodes(JSONArray result, HashSet<String> names, Document xml, Node parent, NodeList children) {
        int length = children.getLength();
        boolean isBrowser = false;
        // Only when the immediate parent has both name and label equal to "Safari" does this call
        // treat its direct children as browser content; deeper calls recompute the flag for their
        // own parent.
        if (parent != null && parent.getAttributes().getNamedItem("name") != null && parent.getAttributes().getNamedItem("label") != null && parent.getAttributes().getNamedItem("name").getNodeValue().equals("Safari") && parent.getAttributes().getNamedItem("label").getNodeValue().equals("Safari")) {
            isBrowser = true;
        }
        for (int i = 0; i < length; i++) {
            try {
                Node node = children.item(i);
                NamedNodeMap nm = node.getAttributes();
                if (nm == null)
                    continue;
                String name = node.getNodeName();
                JSONObject json = null;
                // A node without a "visible" attribute throws here; the catch below logs it, and
                // that node's whole subtree is skipped because the recursive call sits inside the
                // same try.
                String visbile = node.getAttributes().getNamedItem("visible").getNodeValue();
                if (Boolean.parseBoolean(visbile)) {
                    switch (name) {
                        case "XCUIElementTypeImage":
                            // An image is recorded through its parent when the parent has a
                            // non-empty name, and name switches to the parent's type so nodeName
                            // records the parent. The image itself is used only when the parent is
                            // also an image and yielded no locator.
                            Node parentNode = node.getParentNode();
                            if (parentNode != null && parentNode.getAttributes().getNamedItem("name") != null && !parentNode.getAttributes().getNamedItem("name").getNodeValue().isEmpty()) {
                                name = parentNode.getNodeName();
                                json = createJSONElement(parentNode, "Action", xml);
                                if (json == null && name.equals("XCUIElementTypeImage")) {
                                    json = createJSONElement(node, "Action", xml);
                                }
                            }
                            break;
                        case "XCUIElementTypeCell":
                            json = createJSONElement(node, "Action", xml);
                            break;
                        case "XCUIElementTypeNavigationBar":
                            // A navigation bar under the Safari container is recorded as a plain
                            // Action; elsewhere it becomes a Navigation entry.
                            if (isBrowser)
                                json = createJSONElement(node, "Action", xml);
                            else
                                json = createJSONElement(node, "Navigation", xml);
                            break;
                        case "XCUIElementTypeTextField":
                        case "XCUIElementTypeSecureTextField":
                            json = createJSONElement(node, "Text", xml);
                            break;
                        case "XCUIElementTypeStaticText":
                            // Text inside a button is left to the button entry. Other static text
                            // becomes a Label only when both its name and value are non-empty.
                            Node pdn = node.getParentNode();
                            if (pdn != null && !pdn.getNodeName().equals("XCUIElementTypeButton")) {
                                Node nodeNamedItem = nm.getNamedItem("name");
                                Node valueNamedItem = nm.getNamedItem("value");
                                if (nodeNamedItem != null && !nodeNamedItem.getNodeValue().isEmpty() && valueNamedItem != null && !valueNamedItem.getNodeValue().isEmpty()) {
                                    json = createJSONElement(node, "Label", xml);
                                }
                            }
                            break;
                        case "XCUIElementTypeButton":
                        case "XCUIElementTypeTextView":
                        case "XCUIElementTypeLink":
                            json = createJSONElement(node, "Action", xml);
                            break;
                        case "XCUIElementTypeSwitch":
                            // A switch entry lists "0" and "1" as its possible values.
                            json = createJSONElement(node, "Check", xml);
                            JSONArray jsonValues = new JSONArray();
                            jsonValues.put("0");
                            jsonValues.put("1");
                            json.put("values", jsonValues);
                            break;
                        // Picker wheels get no entry here; they are driven through setSelected and
                        // the picker scroll methods.
                        case "XCUIElementTypePickerWheel":
                            break;
                    }
                    if (json != null) {
                        // Only entries whose name does not begin with "//" get oncePerApp; every
                        // added entry also keeps its element type in nodeName.
                        String text = json.getString("name");
                        if (names.contains(text) == false) {
                            if (!text.startsWith("//")) {
                                json.put("oncePerApp", true);
                            }
                            json.put("nodeName", name);
                            result.put(json);
                            names.add(text);
                        }
                    }
                }
                // Recursion runs even for invisible nodes, so visible descendants of a hidden
                // container are still collected.
                processNodes(result, names, xml, node, node.getChildNodes());
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("COULD NOT PARSE NODE");
            }
        }
    }

    @Override
    public String getLocator(Node node, Document document) {
        String nodeName = node.getNodeName();
        // Strips the XCUIElementType prefix, so XCUIElementTypeOther becomes "Other"; this short
        // form is only used for the final check.
        String elementName = nodeName.replace(XCUIELEMENTTYPE, "");

        NamedNodeMap nm = node.getAttributes();

        Node attributeNode = nm.getNamedItem(ACCESSIBILITY_ID);

        if (attributeNode != null) {
            String accessibilityId = attributeNode.getNodeValue();
            if (isUnique(null, ACCESSIBILITY_ID, accessibilityId, document)) {
                // Inner double quotes are backslash-escaped so the id stays inside the quoted
                // argument of the returned string.
                return "byAccessibilityId(\"" + accessibilityId.replace("\"", "\\\"") + "\")";
            }
        }

        attributeNode = nm.getNamedItem("name");

        if (attributeNode != null) {
            String name = attributeNode.getNodeValue();
            if (isUnique(null, "name", name, document)) {
                return "byId(\"" + name.replace("\"", "\\\"") + "\")";
            }
        }
        attributeNode = nm.getNamedItem("value");

        if (attributeNode != null) {
            String value = attributeNode.getNodeValue();
            if (!value.equals("") && isUnique(nodeName, "value", value, document))
                return "byXPath(\"//" + nodeName + "[@value=" + xpathLiteral(value).replace("\"", "\\\"") + "]\")";
        }
        if (!elementName.equals("Other"))
            return "byXPath(\"" + SmartTagEngine.getXPath(node) + "\")";
        return null;
    }

    private Node firstInstance(String tagName, String attribute, String value, Document document) {
        XPathFactory xPathfactory = XPathFactory.newInstance();
        XPath xpath = xPathfactory.newXPath();
        try {
            XPathExpression expr = xpath.compile("//" + tagName + "[@" + attribute + "=\"" + value + "\"]");
            NodeList nodes = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                Node e = nodes.item(i);
                if (e.getNodeName().endsWith(tagName)) {
                    return e;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Same search across all tag names, returning the first matching node in document order; any
     * error yields null without logging.
     */
    private Node firstInstance(String attribute, String value, Document document) {
        XPathFactory xPathfactory = XPathFactory.newInstance();
        XPath xpath = xPathfactory.newXPath();
        try {
            XPathExpression expr = xpath.compile("//*[@" + attribute + "=\"" + value + "\"]");
            return (Node) expr.evaluate(document, XPathConstants.NODE);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Scans every element of the given tag in document order and returns the first whose name,
     * value or label equals the text exactly; null when none match.
     */
    public Node findElementByLocator(Document doc, String tagName, String tagAttribute) {
        NodeList nodes = doc.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (confirmNodeMatch(node, tagAttribute)) {
                return node;
            }
        }
        return null;
    }

    public boolean confirmNodeMatch(Node node, String attr) {
        NamedNodeMap nodeAttributes = node.getAttributes();
        for (String validAttributeName : attributes) {
            Node attributeNode = nodeAttributes.getNamedItem(validAttributeName);
            if (attributeNode != null && attributeNode.getNodeValue().equals(attr))
                return true;
        }
        return false;
    }

    /**
     * Reads a fresh page source on every call, so the match reflects the screen at that moment.
     * The display name, for example button(OK), is only used for the not-found result. A found
     * node is turned into a structural XPath from the tree just read and resolved through byXPath.
     */
    public MobileDesignerElement find(String tagName, String appiumName, String attr) throws Exception {
        String name = tagName + "(" + attr + ")";
        String source = getSource();
        Document doc = parseDocument(source);
        Node element = findElementByLocator(doc, appiumName, attr);
        if (element == null) {
            return MobileDesignerElement.notFound(name);
        }
        String xpathForThisMomentOnly = SmartTagEngine.getXPath(element);
        return byXPath(xpathForThisMomentOnly);
    }

    @Override
    public void click(MobileDesignerElement webElement) throws Exception {
        String before = getSource();
        super.click(webElement);
        Thread.sleep(1000);
        String after = getSource();
        // Screen unchanged after the click: retry through the Actions API
        if (before.equals(after)) {
            System.out.println("ACTIONS CLICK");
            Actions a = new Actions(driver);
            a.click(webElement.element);
            a.perform();
        }
    }

    @Override
    public void setValue(MobileDesignerElement webElement, String s) throws Exception {
        if (webElement.wasNotFound())
            throw new Exception("Element not found " + webElement.name);
        try {
            super.setValue(webElement, s);
        } catch (Exception e) {
            super.setValue(webElement, s);
        }
    }

    @Override
    public void setSelected(MobileDesignerElement webElement, String data) throws Exception {
        if (webElement.wasNotFound())
            throw new Exception("Element not found " + webElement.name);
        webElement.element.click();
        HashSet<String> seenValues = new HashSet<>();
        while (true) {
            // The wheel is looked up on every pass, and at least one must be on screen or get(0)
            // throws.
            List<MobileElement> elements = driver.findElementsByClassName("XCUIElementTypePickerWheel");
            String pickerWheelId = ((RemoteWebElement) elements.get(0)).getId();
            pickerScrollDown(pickerWheelId);
            String value = webElement.element.getAttribute("value");
            if (value.equals(data))
                break;
            if (!seenValues.add(value))
                throw new Exception("Value not found " + data);
        }
    }

    /**
     * A null or empty id falls back to the first picker wheel on screen. order "previous" moves
     * the wheel one value back, and the offset is passed unchanged to the mobile:
     * selectPickerWheelValue script.
     */
    public void pickerScrollUp(String id) {
        if (id == null || id.isEmpty()) {
            List<MobileElement> elements = driver.findElementsByClassName("XCUIElementTypePickerWheel");
            id = ((RemoteWebElement) elements.get(0)).getId();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("order", "previous");
        params.put("offset", 0.15);
        params.put("element", id);
        driver.executeScript("mobile: selectPickerWheelValue", new Object[]{params});
    }

    /**
     * Same as pickerScrollUp except that order "next" moves the wheel one value forward.
     */
    public void pickerScrollDown(String id) {
        if (id == null || id.isEmpty()) {
            List<MobileElement> elements = driver.findElementsByClassName("XCUIElementTypePickerWheel");
            id = ((RemoteWebElement) elements.get(0)).getId();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("order", "next");
        params.put("offset", 0.15);
        params.put("element", id);
        driver.executeScript("mobile: selectPickerWheelValue", new Object[]{params});
    }

    @Override
    public void scrollUp() {
        HashMap<String, Object> args = new HashMap<>();
        args.put("direction", "down");
        driver.executeScript("mobile: swipe", new Object[]{args});
    }

    @Override
    public void scrollDown() {
        HashMap<String, Object> args = new HashMap<>();
        args.put("direction", "up");
        driver.executeScript("mobile: swipe", new Object[]{args});
    }

    @Override
    public void scrollLeft() {
        HashMap<String, Object> args = new HashMap<>();
        args.put("direction", "left");
        driver.executeScript("mobile: swipe", new Object[]{args});
    }

    @Override
    public void scrollRight() {
        HashMap<String, Object> args = new HashMap<>();
        args.put("direction", "right");
        driver.executeScript("mobile: swipe", new Object[]{args});
    }

    @Override
    public void openSettings() {
        activateApp("com.apple.Preferences");
    }

    @Override
    public void openApp() {
        // The session must have been created with a bundleId capability; otherwise getCapability
        // returns null and toString throws.
        String bundleId = capabilities.getCapability("bundleId").toString();
        activateApp(bundleId);
    }

    /**
     * Each wrapper below pairs a display name with its XCUI element type and hands both to find,
     * which compares attr against name, value and label.
     */
    public MobileDesignerElement cell(String attr) throws Exception {
        return find("cell", "XCUIElementTypeCell", attr);
    }

    public MobileDesignerElement navigationBar(String attr) throws Exception {
        return find("navigationBar", "XCUIElementTypeNavigationBar", attr);
    }

    @Override
    public MobileDesignerElement textView(String attr) throws Exception {
        return find("textView", "XCUIElementTypeTextView", attr);
    }

    public MobileDesignerElement staticText(String attr) throws Exception {
        return find("staticText", "XCUIElementTypeStaticText", attr);
    }

    @Override
    public MobileDesignerElement button(String attr) throws Exception {
        return find("button", "XCUIElementTypeButton", attr);
    }

    public MobileDesignerElement linkButton(String attr) throws Exception {
        return find("linkButton", "XCUIElementTypeLink", attr);
    }

    public MobileDesignerElement textField(String attr) throws Exception {
        return find("textField", "XCUIElementTypeTextField", attr);
    }

    public MobileDesignerElement toggleSwitch(String attr) throws Exception {
        return find("toggleSwitch", "XCUIElementTypeSwitch", attr);
    }

    @Override
    public HashMap<String, HashMap<String, String>> getAllMetrics() {
        return new HashMap<>();
    }

    @Override
    public void pushFile(String remotePath, String localFile) throws Exception {
        ((PushesFiles) driver).pushFile(remotePath, new File(localFile));
    }

    @Override
    public void pressByPercentages(double widthPercentage, double heightPercentage) {
        Dimension d = driver.manage().window().getSize();
        pressByPercentages(d.getWidth() * pixelRatio, d.getHeight() * pixelRatio, widthPercentage, heightPercentage);
    }

    @Override
    public void press(MobileDesignerElement webElement) {
        new IOSTouchAction(driver).press(IOSPressOptions.iosPressOptions().withElement(ElementOption.element(webElement.element))).release().perform();
    }

    @Override
    public void keySearch() {
        if (this.isKeyboardShown()) {
            ((IOSDriver) this.driver).findElementByXPath("//XCUIElementTypeButton[@name='Search']").click();
        }
    }

    @Override
    public void setText(String s) {
        if (this.isKeyboardShown()) {
            WebElement currentElement = this.driver.switchTo().activeElement();
            currentElement.sendKeys(s);
        }
    }

    @Override
    public void scrollUpXY(int x1, int y1, int x2, int y2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void scrollDownXY(int x1, int y1, int x2, int y2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void scrollLeftXY(int x1, int y1, int x2, int y2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void scrollRightXY(int x1, int y1, int x2, int y2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setTextXpath(String name, String value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
