package com.peldaria.ci;

import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.util.TestCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the report of a scenario execution from the JUnit XML results of its testcases and the
 * {@code <scenario>_results.properties} written by ExecuteScenario and FetchScenarioResults: writes report.html
 * into the report folder and returns the execution JSON (execution.json).
 */
public class HtmlReportGenerator {

	/** The scenarios run by the CI tasks report JUnit results of functional testcases. */
	public static final String ScenarioType = "Functional";
	public static final String Template = "/com/peldaria/ci/ReportTemplate.html";

	private DocumentBuilder builder;

	public HtmlReportGenerator() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Reject DTDs so that parsed reports can't pull in external entities
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		builder = factory.newDocumentBuilder();
	}

	/**
	 * @param reportLocation where report.html will be published (the url of the execution)
	 * @param history testcases of the last executions by name, or null
	 */
	public JSONObject createReport(String environment, String projectName, String[] resultFolders, String reportFolder,
			String resultsFolder, String reportLocation, HashMap<String, List<TestCase>> history) throws Exception {
		JSONArray testcases = new JSONArray();
		StringBuilder rows = new StringBuilder();
		int success = 0, failures = 0;
		for (String folder : resultFolders) {
			File[] files = new File(folder).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (!file.getName().toLowerCase().endsWith(".xml")) {
					continue;
				}
				NodeList tests = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
						"/testsuite/testcase | /testsuites/testsuite/testcase", builder.parse(file), XPathConstants.NODESET);
				for (int i = 0; i < tests.getLength(); i++) {
					Element test = (Element) tests.item(i);
					String name = test.getAttribute("name");
					String duration = test.getAttribute("time").isEmpty() ? "0" : test.getAttribute("time");
					String message = failure(test);
					String status = message == null ? "success" : "failure";
					if (message == null) {
						success++;
					} else {
						failures++;
					}
					JSONObject testcase = new JSONObject();
					testcase.put("name", name);
					testcase.put("status", status);
					testcase.put("importance", "normal");
					testcase.put("duration", duration);
					testcases.put(testcase);
					rows.append("<tr class=\"").append(status).append("\"><td>").append(html(name)).append("</td><td>")
							.append(status).append("</td><td>").append(duration).append(" s</td><td>")
							.append(average(history, name)).append("</td><td><pre>")
							.append(html(message == null ? "" : message)).append("\n").append(html(output(test)))
							.append("</pre></td></tr>\n");
				}
			}
		}

		// the start time and durations recorded for the scenarios of the results folder
		long initial = Long.MAX_VALUE;
		int duration = 0;
		String adminDuration = "0:0:0";
		File[] files = new File(resultsFolder).listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.getName().endsWith("_results.properties")) {
				Properties properties = new Properties();
				FileInputStream fis = new FileInputStream(file);
				properties.load(fis);
				fis.close();
				initial = Math.min(initial, Long.parseLong(properties.getProperty("initial", String.valueOf(initial))));
				duration += Integer.parseInt(properties.getProperty("duration", "0"));
				adminDuration = properties.getProperty("adminDuration", adminDuration);
			}
		}
		String initialTime = new SimpleDateFormat("yyyy/MM/dd HH:mm zzz")
				.format(new Date(initial == Long.MAX_VALUE ? System.currentTimeMillis() : initial));
		String totalDuration = (duration / 3600) + ":" + (duration / 60 % 60) + ":" + (duration % 60);

		String template = StreamUtils.readStream(getClass().getResourceAsStream(Template));
		template = template.replace("PROJECT_NAME", html(projectName)).replace("ENVIRONMENT", html(environment))
				.replace("INITIAL_TIME", initialTime).replace("TOTAL_DURATION", totalDuration)
				.replace("SUCCESS_COUNT", String.valueOf(success)).replace("FAILURE_COUNT", String.valueOf(failures))
				.replace("TESTCASE_ROWS", rows.toString());
		new File(reportFolder).mkdirs();
		FileOutputStream fos = new FileOutputStream(new File(reportFolder, "report.html"));
		fos.write(template.getBytes("UTF-8"));
		fos.close();

		JSONObject report = new JSONObject();
		report.put("project", projectName);
		report.put("environment", environment);
		report.put("scenarioType", ScenarioType);
		report.put("initialTime", initialTime);
		report.put("totalDuration", totalDuration);
		report.put("adminDuration", adminDuration);
		report.put("success", success);
		report.put("failures", failures);
		report.put("testcases", testcases);
		report.put("url", reportLocation);
		return report;
	}

	/** The message of the testcase's failure or error, null when it passed. */
	private static String failure(Element test) {
		for (String tag : new String[] { "failure", "error" }) {
			NodeList nodes = test.getElementsByTagName(tag);
			if (nodes.getLength() > 0) {
				Element failure = (Element) nodes.item(0);
				return (failure.getAttribute("message") + "\n" + failure.getTextContent()).trim();
			}
		}
		return null;
	}

	private static String output(Element test) {
		NodeList nodes = test.getElementsByTagName("system-out");
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}

	/** Average duration of the testcase over the previous executions, with how many of them passed. */
	private static String average(HashMap<String, List<TestCase>> history, String name) {
		if (history == null || !history.containsKey(name)) {
			return "";
		}
		double total = 0;
		int passed = 0;
		List<TestCase> previous = history.get(name);
		for (TestCase testcase : previous) {
			total += testcase.getDuration() == null ? 0 : Double.parseDouble(testcase.getDuration());
			passed += "success".equals(testcase.getStatus()) ? 1 : 0;
		}
		return String.format("%.3f s (%d/%d passed)", total / previous.size(), passed, previous.size());
	}

	private static String html(String text) {
		return StringEscapeUtils.escapeHtml(text);
	}
}
