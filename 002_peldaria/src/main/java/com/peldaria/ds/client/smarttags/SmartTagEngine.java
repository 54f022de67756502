package com.peldaria.ds.client.smarttags;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Finds elements of a page source (XML) and gives their absolute XPath.
 */
public class SmartTagEngine {

	/** Absolute XPath of an element, each step indexed among the siblings of the same name: /a[1]/b[2]. */
	public static String getXPath(Node node) {
		StringBuilder xpath = new StringBuilder();
		for (Node current = node; current != null && current.getNodeType() == Node.ELEMENT_NODE; current = current.getParentNode()) {
			int index = 1;
			for (Node sibling = current.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
				if (sibling.getNodeType() == Node.ELEMENT_NODE && sibling.getNodeName().equals(current.getNodeName())) {
					index++;
				}
			}
			xpath.insert(0, "/" + current.getNodeName() + "[" + index + "]");
		}
		return xpath.toString();
	}

	/**
	 * XPath of the first element of the source whose name ends with tag and that has an attribute of value attr;
	 * null when there is none.
	 */
	public String findTagXPath(String src, String tag, String attr) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = factory.newDocumentBuilder()
				.parse(new InputSource(new StringReader(src)));
		NodeList elements = document.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Node element = elements.item(i);
			if (!element.getNodeName().endsWith(tag)) {
				continue;
			}
			NamedNodeMap attributes = element.getAttributes();
			for (int a = 0; a < attributes.getLength(); a++) {
				if (attributes.item(a).getNodeValue().equals(attr)) {
					return getXPath(element);
				}
			}
		}
		return null;
	}
}
