package com.peldaria.mobile;

import com.peldaria.mobile.client.BaseMobileClient;
import com.peldaria.mobile.client.MobileElementInterface;
import com.peldaria.mobile.client.MobileOS;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Evaluates the locators that the mobile clients write (byId("..."), byAccessibilityId("..."),
 * byXPath("..."), byText("...")) on a page source instead of the device.
 */
public class XMLExtractor {
	private final MobileOS os;
	private final Document document;

	public static class XMLElement implements MobileElementInterface {
		public final String name;
		public final Element node;

		public XMLElement(String name, Element node) {
			this.name = name;
			this.node = node;
		}

		@Override
		public boolean wasFound() {
			return node != null;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public XMLExtractor(MobileOS os, String source) throws Exception {
		this.os = os;
		this.document = BaseMobileClient.parseDocument(source);
	}

	public XMLElement byId(String id) {
		if (os == MobileOS.iOS) {
			return byAttribute("byId", id, "name");
		}
		XMLElement element = byAttribute("byId", id, "resource-id");
		if (!element.wasFound() && !id.contains(":id/")) {
			NodeList nodes = document.getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				if (e.getAttribute("resource-id").endsWith(":id/" + id)) {
					return new XMLElement(element.name, e);
				}
			}
		}
		return element;
	}

	public XMLElement byAccessibilityId(String id) {
		if (os == MobileOS.iOS) {
			return byAttribute("byAccessibilityId", id, "accessibility-id", "name");
		}
		return byAttribute("byAccessibilityId", id, "content-desc");
	}

	public XMLElement byText(String text) {
		if (os == MobileOS.iOS) {
			return byAttribute("byText", text, "value", "label", "name");
		}
		return byAttribute("byText", text, "text");
	}

	public XMLElement byXPath(String xpath) throws Exception {
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document,
				XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				return new XMLElement("byXPath(" + xpath + ")", (Element) nodes.item(i));
			}
		}
		return new XMLElement("byXPath(" + xpath + ")", null);
	}

	private XMLElement byAttribute(String finder, String value, String... attributes) {
		String name = finder + "(" + value + ")";
		NodeList nodes = document.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			for (String attribute : attributes) {
				if (e.hasAttribute(attribute) && e.getAttribute(attribute).equals(value)) {
					return new XMLElement(name, e);
				}
			}
		}
		return new XMLElement(name, null);
	}
}
