/*
 * Adds or removes random packet loss on the local host by running operating-system commands, one
 * set/unset pair per platform, each guarded by an os.name check so a call on another platform does
 * nothing. Linux adds or deletes an iptables rule that drops incoming TCP on port 8080 with a
 * given probability. macOS enables pf, appends a probabilistic block rule to the loaded rules, and
 * resets by reloading /etc/pf.conf. Windows starts an external emulator with an XML profile that
 * createXMLprofile writes, and stops it through an exit event. Every failure is printed rather
 * than thrown, and commands are started without waiting for them to finish.
 */
package com.peldaria.enterprise.tool.packetloss;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PacketLoss {

	// ########## LINUX #######################
	public static void setPacketLossLinux(Double percentage) {
		// percentage goes straight into --probability, which takes a fraction, so 0.03 drops about
		// 3 of every 100 matching packets. Each call appends another rule with -A.
		try {
			if (System.getProperty("os.name").toLowerCase().contains("linux")) {
				Runtime rt = Runtime.getRuntime();
				String cmd = "iptables -A INPUT  -p tcp --dport 8080 -m statistic  --mode random  --probability " + percentage + " -j DROP";
				rt.exec(cmd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unsetPacketLossLinux(Double percentage) {
		// iptables -D removes a rule only when its spec matches, so this needs the same percentage
		// that was passed to set. Two set calls need two unset calls.
		try {
			if (System.getProperty("os.name").toLowerCase().contains("linux")) {
				Runtime rt = Runtime.getRuntime();
				String cmd = "iptables -D INPUT  -p tcp --dport 8080 -m statistic  --mode random  --probability " + percentage + " -j DROP";
				rt.exec(cmd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ########## MAC #######################
	public static void enablePFMac() {
		// Rules added by setPacketLossMac take effect only with pf enabled: -e enables it and -f
		// loads /etc/pf.conf. sudo runs with no terminal input here, so it must not prompt.
		try {
			if (System.getProperty("os.name").toLowerCase().contains("mac")) {
				Runtime rt = Runtime.getRuntime();
				rt.exec("sudo pfctl -ef /etc/pf.conf");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the current rules with pfctl -sr, echoes one more block rule, and loads the combined
	 * list from standard input, so existing rules stay in place. The pipe and subshell are shell
	 * syntax, which is why the command runs through /bin/sh -c. With 0.03 the echoed line becomes:
	 * block in proto tcp probability 0.03.
	 */
	public static void setPacketLossMac(Double percentage) {
		try {
			if (System.getProperty("os.name").toLowerCase().contains("mac")) {
				Runtime rt = Runtime.getRuntime();
				String cmd = "(sudo pfctl -sr;  echo \"block in proto tcp probability\" " + percentage + ")|sudo pfctl -f -";
				rt.exec(new String[] { "/bin/sh", "-c", cmd });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unsetPacketLossMac() {
		try {
			if (System.getProperty("os.name").toLowerCase().contains("mac")) {
				Runtime rt = Runtime.getRuntime();
				// -F all flushes the loaded rules, then /etc/pf.conf is loaded again, which leaves
				// out the appended block rule.
				rt.exec("sudo pfctl -F all -f /etc/pf.conf");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ########## WINDOWS (NEWTMAN)#######################
	public static void setPacketLossWindows(String profile) {
		try {
			// profile is the path of an XML file such as the one createXMLprofile writes. It is
			// passed after the executable path as its argument.
			if (System.getProperty("os.name").toLowerCase().contains("windows")) {
				Runtime rt = Runtime.getRuntime();
				String cmd = "c:\\Program Files\\Network Emulator for Windows Toolkit\\bin\\newtman.exe " + profile;
				rt.exec(cmd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unsetPacketLossWindows() {
		try {
			if (System.getProperty("os.name").toLowerCase().contains("windows")) {
				Runtime rt = Runtime.getRuntime();
				// Signals the running emulator to stop through the named event instead of passing
				// a profile.
				rt.exec("c:\\Program Files\\Network Emulator for Windows Toolkit\\bin\\newtman.exe /f NEWTMAN_EXIT_EVENT");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the emulator profile as a DOM tree: one VirtualChannel holding a filter and a virtual
	 * link, with an upstream and a downstream rule that each drop packets at random at the given
	 * rate. Writes the tree to fileName, then echoes the same XML to standard output.
	 */
	private static void createXMLprofile(String fileName, Double percentage) {

		try {

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			DOMImplementation domImpl = dBuilder.getDOMImplementation();

			// Only the root Emulation element is created in this namespace; every other element
			// comes from createElement and carries no namespace.
			Document doc = domImpl.createDocument("http://research.microsoft.com/asia", "Emulation", null);
			doc.setXmlVersion("1.0");
			doc.setXmlStandalone(true);

			Element emulation = doc.getDocumentElement();

			// VirtualChannel
			Element virtualChannel = doc.createElement("VirtualChannel");
			emulation.appendChild(virtualChannel);
			// set attributes on the channel element
			Attr attrName = doc.createAttribute("name");
			attrName.setValue("VirtualChannel");
			virtualChannel.setAttributeNode(attrName);
			Attr attrDispatch = doc.createAttribute("DispatchType");
			attrDispatch.setValue("packet");
			virtualChannel.setAttributeNode(attrDispatch);

			// FilterList
			Element filterList = doc.createElement("FilterList");
			virtualChannel.appendChild(filterList);

			Element filter = doc.createElement("Filter");
			filterList.appendChild(filter);
			Attr attrName2 = doc.createAttribute("name");
			attrName2.setValue("FILTER");
			filter.setAttributeNode(attrName2);
			Attr attrNot = doc.createAttribute("not");
			attrNot.setValue("0");
			filter.setAttributeNode(attrNot);

			Element ipVersion = doc.createElement("IpVersion");
			ipVersion.appendChild(doc.createTextNode("IPv4"));
			filter.appendChild(ipVersion);

			// local

			Element local = doc.createElement("Local");
			filter.appendChild(local);

			Element ipAddress = doc.createElement("IpAddress");
			ipAddress.appendChild(doc.createTextNode("255.255.255.255"));
			local.appendChild(ipAddress);

			Element ipMask = doc.createElement("IpMask");
			ipMask.appendChild(doc.createTextNode("0.0.0.0"));
			local.appendChild(ipMask);

			Element PortBegin = doc.createElement("PortBegin");
			PortBegin.appendChild(doc.createTextNode("0"));
			local.appendChild(PortBegin);

			Element PortEnd = doc.createElement("PortEnd");
			PortEnd.appendChild(doc.createTextNode("65535"));
			local.appendChild(PortEnd);

			// remote

			Element remote = doc.createElement("Remote");
			filter.appendChild(remote);

			Element ipAddress2 = doc.createElement("IpAddress");
			ipAddress2.appendChild(doc.createTextNode("255.255.255.255"));
			remote.appendChild(ipAddress2);

			Element ipMask2 = doc.createElement("IpMask");
			ipMask2.appendChild(doc.createTextNode("0.0.0.0"));
			remote.appendChild(ipMask2);

			Element PortBegin2 = doc.createElement("PortBegin");
			PortBegin2.appendChild(doc.createTextNode("0"));
			remote.appendChild(PortBegin2);

			Element PortEnd2 = doc.createElement("PortEnd");
			PortEnd2.appendChild(doc.createTextNode("65535"));
			remote.appendChild(PortEnd2);

			// VirtualLink
			Element virtualLink = doc.createElement("VirtualLink");
			virtualChannel.appendChild(virtualLink);

			Attr attrName3 = doc.createAttribute("name");
			attrName3.setValue("LINK");
			virtualLink.setAttributeNode(attrName3);
			Attr attrInstances = doc.createAttribute("instances");
			attrInstances.setValue("1");
			virtualLink.setAttributeNode(attrInstances);

			// Link Rule UP

			Element linkRuleUp = doc.createElement("LinkRule");
			Attr attrDir1 = doc.createAttribute("dir");
			attrDir1.setValue("upstream");
			linkRuleUp.setAttributeNode(attrDir1);
			virtualLink.appendChild(linkRuleUp);

			Element lossUp = doc.createElement("Loss");
			linkRuleUp.appendChild(lossUp);

			Element randomUp = doc.createElement("Random");
			lossUp.appendChild(randomUp);

			Element rateUp = doc.createElement("Rate");
			// String concatenation uses Double.toString, so 0.03 is written as 0.03. The same text
			// is also used for the downstream rule.
			rateUp.appendChild(doc.createTextNode("" + percentage));
			randomUp.appendChild(rateUp);

			// Link Rule DOWN

			Element linkRuleDown = doc.createElement("LinkRule");
			Attr attrDir2 = doc.createAttribute("dir");
			attrDir2.setValue("downstream");
			linkRuleDown.setAttributeNode(attrDir2);
			virtualLink.appendChild(linkRuleDown);

			Element lossDown = doc.createElement("Loss");
			linkRuleDown.appendChild(lossDown);

			Element randomDown = doc.createElement("Random");
			lossDown.appendChild(randomDown);

			Element rateDown = doc.createElement("Rate");
			rateDown.appendChild(doc.createTextNode("" + percentage));
			randomDown.appendChild(rateDown);

			// write the content into xml file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// Default output settings: the XML declaration is written and no indentation is added.
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(fileName));

			// Output to file
			transformer.transform(source, result);

			// Output to console
			System.out.println("XML:");
			StreamResult consoleResult = new StreamResult(System.out);
			// The same transformer and source are reused, so the console copy matches the file
			// exactly.
			transformer.transform(source, consoleResult);

			System.out.println("\nPercentage:" + percentage + "\n");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void main(String[] args) {

		// Writes profile.xml to the working directory and hands that relative name to the
		// emulator. On non-Windows hosts the file is still written, but the next call does
		// nothing.
		createXMLprofile("profile.xml", 0.03);
		
		setPacketLossWindows("profile.xml");
		
	}

}
