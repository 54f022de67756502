/*
 * Builds an HTML test report from JUnit-style XML result files and returns a JSON summary of the
 * same counts. createReport drives the work. createResults parses every XML file in the given
 * folders through processXML into TestResults objects, moving the image files of integrations next
 * to the report. addDependencies turns each dependency's report.json into table rows. filterBy and
 * addResults then split the results into failure, success and skipped row blocks, which replace
 * placeholder words in an HTML template loaded from the classpath.
 */
package com.peldaria.ivy;

import com.peldaria.enterprise.tool.util.StreamUtils;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HtmlReportGenerator {
	/**
	 * When true, createReport builds no dependency rows and hides every template block styled
	 * display:block by rewriting it to display:none.
	 */
	public boolean hideDeps;
	
	/**
	 * Shared parser for every result XML. If the constructor fails to create it, the exception is
	 * only printed and the field stays null.
	 */
	private DocumentBuilder builder;
	/**
	 * Internal class representing test results
	 *
	 */
	class TestResults {
		String folder;
		String classname;
		/**
		 * One of "success", "failure" or "skipped". processXML sets it from the testcase's child
		 * elements, and filterBy selects on it.
		 */
		String type;
		/**
		 * Display label built in processXML. addResults splits it at its last dash into a name
		 * cell and a time cell.
		 */
		String name;
		/**
		 * Escaped output and error text, with any failure message prepended. It is placed inside a
		 * pre block in the report.
		 */
		String content;
		/**
		 * Integrations whose method attribute equals this test case's name attribute.
		 */
		ArrayList<Integration> integrations = new ArrayList<Integration>();
	}
	
	/**
	 * Constructor
	 */
	public HtmlReportGenerator(boolean shouldHideDeps) {
		hideDeps = shouldHideDeps;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Reject DTDs so that parsed reports can't pull in external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			builder = factory.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get all the test results of the certain type;
	 * @param results - all the results
	 * @param type - type of the result they are looking for
	 * @return set of test results
	 */
	private HashSet<TestResults> filterBy(HashSet<TestResults> results, String type) {
		// Keeps only results whose type equals the given string. Calling type.equals(t.type) means
		// a result with a null type is skipped rather than causing an exception. TestResults
		// doesn't override equals, so each object counts once even when two hold equal contents.
		HashSet<TestResults> filter = new HashSet<TestResults>();
		for (TestResults t : results) {
			if (type.equals(t.type)) {
				filter.add(t);
			}
		}
		return filter;
	}

	/**
	 * Process the results folders and then return all the test results
	 * Handles parsing and moving the integrations resource the finalFolder 
	 * @param folders
	 * @param finalFolder
	 * @return
	 * @throws Exception
	 */
	private HashSet<TestResults> createResults(String[] folders, File finalFolder) throws Exception {
		HashSet<TestResults> ts  = new HashSet<TestResults>();
		for (String folder : folders) {
			System.out.println(new File(folder).getCanonicalPath());
			// Only the direct entries of each folder are scanned. Any name ending in xml is
			// parsed, and each file's test cases go into the one shared set.
			for (File file : new File(folder).listFiles()) {
				if (file.getName().endsWith("xml")) {
					processXML(file, ts,finalFolder);
				}
			}
		}
		return ts;
	}
	
	/**
	 * Add results content to HTML. Iterates over all TestResults and adds them to HTML.
	 * 
	 * @param ts results
	 * @return html rows of the results
	 */
	private String addResults(HashSet<TestResults> ts) {
		StringBuilder sb = new StringBuilder();
		for (TestResults testResult : ts) {
			// For "com.x.ATest.run - 0.42 s." the last dash gives a name cell "com.x.ATest.run "
			// and a time cell " 0.42 s.". Names without a dash get the single-cell layout.
			int index = testResult.name.lastIndexOf("-");
			sb.append("<tr class='testcase-row'>"); 
			if (index > -1) {
				// Each test case yields two rows: a summary row with the Show Details link, and a
				// details row that holds the content in a pre block.
				sb.append("<td> ").append(testResult.name.substring(0, index)).append(" <span class=\"testcase-detail-link\">Show Details</span></td> <td>").append(testResult.name.substring(index + 1)).append("</td></tr>");
				sb.append("<tr  class=\"testcase-details-row\"> <td colspan='2'> <div><pre>").append(testResult.content);
			} else {
				sb.append("<tr class='testcase-row'> <td> ").append(testResult.name).append(" <span class=\"testcase-detail-link\">Show Details</span></td> </tr>");
				sb.append("<tr class=\"testcase-details-row\"> <td> <div><pre>").append(testResult.content);
			}
			sb.append("</pre>");
			// The heading appears only when at least one integration is attached. Text
			// integrations are written inline as "name: data". Jpg and Png use data as the img
			// src, which resolves relative to the report because processXML moved those files into
			// the report's folder.
			if (!testResult.integrations.isEmpty()) {
				sb.append("<br/><br/><b >Integrations</b><br/>");
			}
			for (Integration integration : testResult.integrations) {
				switch (integration.type) {
				case Text:
					sb.append("<span>").append(integration.name).append(": ").append(integration.data).append("</span>");
					break;
				case Jpg:
				case Png:
					sb.append("<span>").append(integration.name);
					sb.append("<br/><img src=\"").append(integration.data).append("\"></img>");
					sb.append("<br/><br/></span>");
					break;
				}
			}
			sb.append("</div></td></tr>");
		}
		
		return sb.toString();
	}

	/**
	 * A single test results writes everything to the output stream. It is separated using a token IVYNEWMETHODSTARTING.
	 * This splits all the outputs/errors by method name.
	 * 
	 * @param content
	 * @return
	 */
	public HashMap<String, String> splitByMethodName(String content) {
		HashMap<String, String> map = new HashMap<String,String>();
		// Limit -1 keeps trailing empty pieces, so the last method's text still exists at i+1.
		// Example: "pre", then token, "testA", token, " out A ", token, "testB", token, "" splits
		// into ["pre","testA"," out A ","testB",""]. That gives {testA="out A", testB=""}.
		String[] split = content.split("IVYNEWMETHODSTARTING", -1);
		// Text before the first token (index 0) is dropped. Odd indexes hold method names, and the
		// next index holds that method's trimmed text. Content with no token splits into one
		// piece, so the map stays empty.
		for (int i = 1; i < split.length; i += 2) {
			map.put(split[i], split[i+1].trim());
		}
		return map;
	}
	/**
	 * Process the individual XML to find the test results folder and process them. 
	 * It also moves any integrations resource to the final folder to the the relative html accessible.
	 * 
	 * @param xml file to be processed
	 * @param set - all the test results so far
	 * @param finalFolder - the folder in which they are going to be placed
	 * @throws Exception
	 */
	private void processXML(File xml, HashSet<TestResults> set, File finalFolder) throws Exception {
		// The shared builder rejects any DOCTYPE, so a file that has one stops the whole report
		// with an exception.
		Document doc = builder.parse(xml);
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		// The union finds test cases both in a single-suite file and in a file that wraps several
		// suites in a testsuites element.
		XPathExpression expr = xpath.compile("/testsuite/testcase | /testsuites/testsuite/testcase");
		NodeList tests = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
		
		XPathExpression systemOut = xpath.compile("//system-out");
		// Evaluated as a string, //system-out yields the text of only the first system-out element
		// in document order.
		String fullOut = systemOut.evaluate(doc);
		HashMap<String, String> outMap = splitByMethodName(fullOut);
		
		XPathExpression systemErr = xpath.compile("//system-err");
		String fullErr = systemErr.evaluate(doc);
		HashMap<String, String> errMap = splitByMethodName(fullErr);
		
		XPath integrationXPath = xPathfactory.newXPath();
		XPathExpression integrationXPression = integrationXPath.compile("//integration");
		NodeList integrations = (NodeList) integrationXPression.evaluate(doc, XPathConstants.NODESET);	
		
		ArrayList<Integration> integrationsList = new ArrayList<Integration>();
		String parentFolder = xml.getParent();
		// Walking backwards adds integrations in reverse document order, and that is the order
		// they later show under each test case. Each integration element needs name, type, data
		// and method attributes. The type must exactly match an IntegrationType constant such as
		// Png, or valueOf throws.
		for (int i = integrations.getLength() - 1; i >= 0; i--) {
			NamedNodeMap  integrationAttributes = integrations.item(i).getAttributes();		
			Integration integration = new Integration(
					integrationAttributes.getNamedItem("name").getNodeValue(),
					IntegrationType.valueOf(integrationAttributes.getNamedItem("type").getNodeValue()),
					integrationAttributes.getNamedItem("data").getNodeValue(),
					integrationAttributes.getNamedItem("method").getNodeValue());	
			integrationsList.add(integration);
			if (integration.type != IntegrationType.Text) {
				// Jpg and Png files are renamed from the XML file's folder into the report folder
				// under the same relative path, so the data value works as a relative img src.
				new File(parentFolder + "/" + integration.data).renameTo(new File(finalFolder.getCanonicalPath()  + "/" + integration.data));
			}
		}
		
		for (int x = 0; x < tests.getLength(); x++) {
			TestResults testcaseResult = new TestResults();
			// Adding the object before its fields are filled is harmless, because TestResults uses
			// identity hashing.
			set.add(testcaseResult);
			NamedNodeMap attributesTest = tests.item(x).getAttributes();
			String name = attributesTest.getNamedItem("name").getNodeValue();
			// Matching uses the exact method name only, so two test cases with the same name in
			// one file both receive the same integrations.
			for (Integration integration : integrationsList) {
				if (integration.currentMethod.equals(name)) {
					testcaseResult.integrations.add(integration);
				}
			}
			
			testcaseResult.classname = attributesTest.getNamedItem("classname").getNodeValue();
			String output;
			// When system-out has no section for this method, the whole system-out text is used,
			// so every such test shows the full log.
			if (outMap.containsKey(name)) {
				output = outMap.get(name);
			} else {
				output = fullOut;
			}
			
			String error;
			if (errMap.containsKey(name)) {
				error = errMap.get(name);
			} else {
				error = fullErr;
			}

			// Angle brackets are escaped so that log text shows literally instead of forming tags
			// inside the pre block.
			testcaseResult.content = "Output Log:\n" + output.replace("<", "&lt;").replace(">", "&gt;") +
					"\nError Log:\n" + error.replace("<", "&lt;").replace(">", "&gt;");   
			testcaseResult.type = "success";
			// An error or failure child marks the test as failed and prepends its text to content.
			// A skipped child sets the type to skipped. Children are read in order, so a later
			// child's type replaces an earlier one.
			if (tests.item(x).hasChildNodes()) {
				NodeList childTest = tests.item(x).getChildNodes();
				for (int y = 0; y < childTest.getLength(); y++) {
					Node childTestItem = childTest.item(y);
					String testItemName = childTestItem.getNodeName();
					if (testItemName.equals("error") || testItemName.equals("failure")) {
						testcaseResult.type = "failure";
						Node message = childTestItem.getAttributes().getNamedItem("message");
						if (message != null) {
							// With a message attribute, content becomes "Failure:
							// <message>.</br><body>" followed by the logs. Without one, only the
							// body text is prepended.
							testcaseResult.content = "Failure: " + message.getNodeValue().replace("<", "&lt;").replace(">", "&gt;") + ".</br>" + childTestItem.getTextContent().replace("<", "&lt;").replace(">", "&gt;") + "\n" + testcaseResult.content;
						} else if (childTestItem.getTextContent() != null) {
							testcaseResult.content = "Failure: " + childTestItem.getTextContent().replace("<", "&lt;").replace(">", "&gt;") + "\n" + testcaseResult.content;
						}
					} else if (testItemName.equals("skipped")) {
						testcaseResult.type = "skipped";
					}
				}
			}
			
			// Tests run through JUnit4TestCaseFacade are reported by their class
			if (testcaseResult.classname.startsWith("junit.framework.JUnit4TestCaseFacade")) {
				// The testcase name attribute becomes the classname. For name "com.x.LegacyTest"
				// the label is "Class com.x.LegacyTest", and the JSON class lists use that name
				// too.
				testcaseResult.classname = name;
				testcaseResult.name = "Class " + testcaseResult.classname;
			} else if (testcaseResult.type.equals("skipped")) {
				testcaseResult.name = "Method " + testcaseResult.classname + "." + name;
			} else {
				// Example: classname com.x.ATest, name run and time 0.42 give "com.x.ATest.run -
				// 0.42 s.". Only this branch reads the time attribute.
				testcaseResult.name = testcaseResult.classname + "." + name + " - " + attributesTest.getNamedItem("time").getNodeValue() + " s.";
			}
			
			// Trimming drops whitespace left at the end when the error log is empty or untrimmed.
			testcaseResult.content = testcaseResult.content.trim();
		}
	}

	/**
	 * Make html content out of a set of strings
	 * 
	 * @param classes set to be made into HTML
	 * @return
	 */
	public String getList(HashSet<String> classes) {
		// Each string is followed by a line-break tag, in HashSet iteration order. An empty set
		// gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (String clazz : classes) {
			sb.append(clazz).append("<br/>");
		}
		return sb.toString();
	}
	
	/**
	 * Grab the dependencies information and add it to the html
	 * 
	 * @param folder
	 * @param branch
	 * @param projectName
	 * @param buildNumber
	 * @return
	 * @throws Exception
	 */
	private JSONObject addDependencies(String folder, String branch, String projectName, String buildNumber) throws Exception {
		// Every subdirectory of folder must contain a report.json. The method adds one row per
		// subdirectory with its counts, success rate and build number, then a bold totals row
		// labelled with projectName. It returns JSON with the row HTML under "output" and one
		// entry per subdirectory in the "deps" array.
		int totalSuccesses = 0;
		int totalFailures = 0;
		int totalSkipped = 0;
		int totalTested = 0;
		int totalNottested = 0;
		StringBuilder sb = new StringBuilder("");
		File dir = new File(folder);
		System.out.println("add Dependencies in folder:" + folder);
//		get all the subdirectories of the folder
		FileFilter fileFilter = new FileFilter() {
		    public boolean accept(File file) {
		        return file.isDirectory();
		    }
		};
		// Only directories are kept. listFiles returns null when folder is not a readable
		// directory, and that path leads to the no-dependencies row.
		File[] files =  dir.listFiles(fileFilter);
		JSONObject jsonDepsResult = new JSONObject();
		JSONArray jsonDeps = new JSONArray();
		jsonDepsResult.put("deps", jsonDeps);
		if(files != null && files.length > 0)
		  {
		    for (File theFile : files) 
		    {
		        // The file must hold integer success, failures, skipped, tested and nottested
		        // values, plus string branch and buildNumber values. A missing key makes getInt or
		        // getString throw.
		        String fileName = theFile.getCanonicalPath() + "/report.json";
		        String content = new String (Files.readAllBytes(Paths.get(fileName)));
		        JSONObject obj = new JSONObject(content);
		        sb.append("<tr><td>");
		        sb.append(theFile.getName()).append("</td><td>");
		        int success = obj.getInt("success");
		        int failures = obj.getInt("failures");
		        int skipped = obj.getInt("skipped");
		        totalSuccesses += success;
		        totalFailures += failures;
		        totalSkipped += skipped;
		        sb.append(obj.getString("branch")).append("</td><td>");
		        sb.append(success).append("</td><td>");
		        sb.append(failures).append("</td><td>");
		        sb.append(skipped).append("</td><td>");
		        
		        JSONObject jsonDep = new JSONObject();
		        // The project field is the caller's projectName, not the subdirectory's name.
		        // Branch and buildNumber come from the dependency's own file.
		        jsonDep.put("project", projectName);
		        jsonDep.put("branch", obj.getString("branch"));
		        jsonDep.put("buildNumber", obj.getString("buildNumber"));
		        jsonDeps.put(jsonDep);
		        
		        // Example: success 7, failures 2 and skipped 1 give a total of 10.0 and a rate of
		        // 70. Two of 3 gives 66.66…, which the cast truncates to 66. A zero total leaves
		        // the rate at 0.
		        double total = (success+failures+skipped);
		        int successRate = 0;
		        if (total != 0) {
		        	successRate = (int)(success*100/total);
		        }
		        sb.append(successRate).append(" %").append("</td><td>");
		        int tested = obj.getInt("tested");
		        int nottested = obj.getInt("nottested");
		        totalTested += tested;
		        totalNottested += nottested;
		        sb.append(tested).append("</td><td>");
		        sb.append(nottested).append("</td><td>");
		        sb.append(obj.getString("buildNumber")).append("</td></tr>");
		    }
		    
		    sb.append("<tr><td><strong>");
		    sb.append(projectName).append(" Totals").append("</strong></td><td>");
		    sb.append(branch).append("</td><td>");
		    sb.append(totalSuccesses).append("</td><td>");
		    sb.append(totalFailures).append("</td><td>");
		    sb.append(totalSkipped).append("</td><td>");
		    // Totals use integer arithmetic: 15 successes out of 20 give 1500/20 = 75, and any
		    // fraction is truncated.
		    int total = totalSuccesses+totalFailures+totalSkipped;
		    int successRate = 0;
		    if (total != 0) {
		    	successRate = totalSuccesses*100/total;
		    }
	        sb.append(successRate).append(" %").append("</td><td>");
	        sb.append(totalTested).append("</td><td>");
	        sb.append(totalNottested).append("</td><td>")
	        	.append(buildNumber)
	        	.append("</td></tr>");
		  }
		else
		  {
		    // colspan 9 matches the nine cells of each dependency row.
		    sb.append("<tr class='no-depentency'> <td colspan='9'> No dependencies found  </td> </tr>");
		  }
		jsonDepsResult.put("output", sb.toString());
		return jsonDepsResult;
	}
	
	/**
	 * Method exposed to generate the report. Goes through all the folder to grab results and generate a html.
	 * @param projectName
	 * @param branch
	 * @param notTested
	 * @param tested
	 * @param folders
	 * @param finalFile
	 * @param depsFolder
	 * @param buildNumber
	 * @return
	 * @throws Exception
	 */
	public JSONObject createReport(String projectName, String branch, HashSet<String> notTested, HashSet<String> tested, String[] folders, String finalFile, String depsFolder, String buildNumber) throws Exception {
		// The report's parent folder is created first, because processXML moves integration images
		// into it before the HTML is written.
		File finalFolder = new File(finalFile).getParentFile();
		finalFolder.mkdirs();
		String template = StreamUtils.readStream(this.getClass().getResourceAsStream("/com/peldaria/ivy/MainTemplate.html"));
		// Results are gathered before the template is filled, since every list and count below
		// comes from them.
		HashSet<TestResults> results = createResults(folders, finalFolder);
		JSONObject obj = new JSONObject();

		// String.replace changes every occurrence, so all display:block blocks are hidden. The
		// depentencyDetails placeholder is left as it is on this path.
		if (hideDeps) {
			template = template.replace("style=\"display:block;\"", "style=\"display:none;\"");
		} else if (depsFolder != null && !depsFolder.isEmpty()) {
			JSONObject jsonDeps = addDependencies(depsFolder, branch, projectName, buildNumber);
			// Only this path puts the deps array into the returned JSON.
			template = template.replace("depentencyDetails", jsonDeps.getString("output"));
			obj.put("deps", jsonDeps.get("deps"));
		} else {
			template = template.replace("depentencyDetails", "<tr class='no-depentency'> <td colspan='9'> No dependencies found  </td> </tr>");
		}

		// Placeholder words are plain text in the template, and each replace call substitutes
		// every occurrence.
		template = template.replace("ClassesNotTested", getList(notTested));
		template = template.replace("PROJECTNAME", projectName);
		template = template.replace("CNTCount", notTested.size() + "");
		template = template.replace("ClassesTested", getList(tested));
		template = template.replace("CTCount", tested.size() + "");

		// The three filterBy calls cover every result, because processXML gives each one exactly
		// one of these types.
		HashSet<TestResults> failures = filterBy(results, "failure");
		String failureList = addResults(failures);
		template = template.replace("FailureCount", failures.size() + "");
		template = template.replace("FailureList", failureList);
				
		HashSet<TestResults> success = filterBy(results, "success");
		String successList = addResults(success);		
		template = template.replace("SuccessCount", success.size() + "");
		template = template.replace("SuccessList", successList);
		
		HashSet<TestResults> skipped = filterBy(results, "skipped");
		String skippedList = addResults(skipped);		
		template = template.replace("SkippedCount", skipped.size() + "");
		template = template.replace("SkippedList", skippedList);
		
		// getBytes without a charset writes the HTML in the platform's default encoding.
		FileOutputStream fos = new FileOutputStream(finalFile);
		fos.write(template.getBytes());
		fos.close();
		
		// The class lists are sets of class names, so several tests of one class collapse into one
		// entry. The success, failure and skipped numbers count tests, not classes.
		obj.put("success", success.size());
		obj.put("failures", failures.size());
		HashSet<String> jsonFailureDetails = new HashSet<String>();
		for (TestResults failure : failures) {
			jsonFailureDetails.add(failure.classname);
		}
		obj.put("failingClasses", jsonFailureDetails);
		
		HashSet<String> jsonWorkingDetails = new HashSet<String>();
		for (TestResults workingClass : success) {
			jsonWorkingDetails.add(workingClass.classname);
		}
		obj.put("workingClasses", jsonWorkingDetails);
		
		HashSet<String> jsonSkippedDetails = new HashSet<String>();
		for (TestResults skippedClass : skipped) {
			jsonSkippedDetails.add(skippedClass.classname);
		}
		obj.put("skippedClasses", jsonSkippedDetails);
		
		obj.put("skipped", skipped.size());
		obj.put("tested", tested.size());
		obj.put("nottested", notTested.size());		
		
		return obj;
	}	
}
