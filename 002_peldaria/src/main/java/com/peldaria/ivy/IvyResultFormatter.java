package com.peldaria.ivy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitTest;
import org.apache.tools.ant.taskdefs.optional.junit.XMLJUnitResultFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The formatter IvyTest gives its forked JUnit runs (see IntegrationFormatterElement): Ant's JUnit XML, plus one
 * <integration name type data method> element per IvyTestRunner integration added during the run, as
 * HtmlReportGenerator reads them.
 */
public class IvyResultFormatter extends XMLJUnitResultFormatter {

	private OutputStream finalOutput;
	private final ByteArrayOutputStream xml = new ByteArrayOutputStream();

	@Override
	public void setOutput(OutputStream out) {
		finalOutput = out;
		super.setOutput(xml);
	}

	@Override
	public void endTestSuite(JUnitTest suite) throws BuildException {
		super.endTestSuite(suite);
		if (finalOutput == null) {
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.toByteArray()));
			for (Integration integration : IvyTestRunner.getIntegrations()) {
				Element element = doc.createElement("integration");
				element.setAttribute("name", integration.name);
				element.setAttribute("type", integration.type.name());
				element.setAttribute("data", integration.data);
				element.setAttribute("method", integration.currentMethod);
				doc.getDocumentElement().appendChild(element);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(finalOutput));
			finalOutput.flush();
			if (finalOutput != System.out && finalOutput != System.err) {
				finalOutput.close();
			}
		} catch (Exception e) {
			throw new BuildException("Unable to write the integrations of " + suite.getName(), e);
		}
	}
}
