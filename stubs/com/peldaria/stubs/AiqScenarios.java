/*
 * Stands in for the AIQ server's scenario engine (part of the AIQ stand-in, see AiqStandIn for the scenario
 * file format): runs a scenario file of the repository, then answers its status, testcase executions,
 * iterations (one per testcase run), ticks (elapsed seconds, rounded up, at the end of each step), a JUnit XML
 * report per testcase execution and the functional tree (scenario > node > testcase > step).
 * It also generates scripts and a scenario from HTTP server logs (Common Log Format): one script per client.
 */
package com.peldaria.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AiqScenarios {

	static class Step {
		String name;
		long duration;
		String failure;
	}

	static class TestcaseRun {
		int id;
		String name;
		long duration;
		final List<Step> steps = new ArrayList<Step>();
		final List<Integer> ticks = new ArrayList<Integer>();

		boolean passed() {
			for (Step step : steps) {
				if (step.failure != null) {
					return false;
				}
			}
			return true;
		}
	}

	static class Execution {
		long id;
		String path;
		volatile String status = "Loading";
		final StringBuffer output = new StringBuffer();
		volatile boolean complete;
		final List<TestcaseRun> testcases = new ArrayList<TestcaseRun>();
	}

	private final AiqStandIn aiq;
	private final AtomicLong executionIds = new AtomicLong();
	private final AtomicInteger testcaseIds = new AtomicInteger();
	private final Map<String, Execution> latest = new ConcurrentHashMap<String, Execution>();
	private final Map<Long, Execution> executions = new ConcurrentHashMap<Long, Execution>();

	AiqScenarios(AiqStandIn aiq) {
		this.aiq = aiq;
	}

	/** Starts a run of the scenario file; files is the optional [{"fileName","password"}] list. */
	public void start(final String path, final JSONArray files) throws Exception {
		final Execution execution = new Execution();
		execution.id = executionIds.incrementAndGet();
		execution.path = path;
		executions.put(execution.id, execution);
		latest.put(path, execution);
		new Thread() {
			@Override
			public void run() {
				try {
					execute(execution, files);
				} catch (Exception e) {
					execution.output.append("Error: ").append(e.getMessage()).append("\n");
					execution.status = "Error";
					execution.complete = true;
				}
			}
		}.start();
	}

	private void execute(Execution execution, JSONArray files) throws Exception {
		execution.output.append("Starting scenario ").append(execution.path).append("\n");
		File scenario = aiq.file(execution.path);
		Map<String, String[]> testcases;
		try {
			testcases = parse(scenario);
		} catch (Exception e) {
			execution.output.append("Invalid scenario: ").append(e.getMessage()).append("\n");
			execution.status = "Invalid scenario: " + e.getMessage();
			execution.complete = true;
			return;
		}
		for (int i = 0; files != null && i < files.length(); i++) {
			execution.output.append("Password given for ").append(files.getJSONObject(i).getString("fileName")).append("\n");
		}
		execution.status = "Running";
		String folder = execution.path.contains("/") ? execution.path.substring(0, execution.path.lastIndexOf('/') + 1) : "";
		long start = System.currentTimeMillis();
		for (Map.Entry<String, String[]> testcase : testcases.entrySet()) {
			TestcaseRun run = new TestcaseRun();
			run.id = testcaseIds.incrementAndGet();
			run.name = testcase.getKey();
			long runStart = System.currentTimeMillis();
			for (String resource : testcase.getValue()) {
				long stepStart = System.currentTimeMillis();
				Step step = new Step();
				step.name = resource;
				File file = aiq.file(resource.startsWith("/") ? resource : folder + resource);
				// A step passes as soon as its resource file exists in the repository and the
				// resource is never run, unlike the AIQ server, whose scenario steps run their
				// resources.
				if (!file.isFile()) {
					step.failure = "Resource not found: " + resource;
				}
				step.duration = System.currentTimeMillis() - stepStart;
				run.steps.add(step);
				run.ticks.add(seconds(System.currentTimeMillis() - runStart));
			}
			run.duration = System.currentTimeMillis() - runStart;
			synchronized (execution.testcases) {
				execution.testcases.add(run);
			}
			execution.output.append("Testcase ").append(run.name).append(run.passed() ? ": passed" : ": failed").append("\n");
		}
		int seconds = seconds(System.currentTimeMillis() - start);
		execution.output.append("Execution done in ").append(seconds / 3600).append(":").append(seconds / 60 % 60)
				.append(":").append(seconds % 60).append(".\n");
		execution.status = "Completed";
		execution.complete = true;
	}

	private static int seconds(long millis) {
		return (int) ((millis + 999) / 1000);
	}

	/** Reads the testcase lines of a scenario file: name = resource[, resource...]. */
	static Map<String, String[]> parse(File scenario) throws IOException {
		if (!scenario.isFile()) {
			throw new IOException("file not found");
		}
		Map<String, String[]> testcases = new LinkedHashMap<String, String[]>();
		int number = 0;
		for (String line : FileUtils.readLines(scenario, StandardCharsets.UTF_8)) {
			number++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			int equals = line.indexOf('=');
			String name = equals < 0 ? "" : line.substring(0, equals).trim();
			List<String> resources = new ArrayList<String>();
			for (String resource : line.substring(equals + 1).split(",")) {
				if (!resource.trim().isEmpty()) {
					resources.add(resource.trim());
				}
			}
			if (name.isEmpty() || resources.isEmpty()) {
				throw new IOException("line " + number + " is not 'testcase = resource, ...'");
			}
			testcases.put(name, resources.toArray(new String[0]));
		}
		if (testcases.isEmpty()) {
			throw new IOException("no testcases");
		}
		return testcases;
	}

	private Execution latest(String path) throws Exception {
		Execution execution = latest.get(path);
		if (execution == null) {
			throw new Exception("No execution of " + path);
		}
		return execution;
	}

	private Execution execution(String config, long execId) throws Exception {
		Execution execution = executions.get(execId);
		if (execution == null || !execution.path.equals(config)) {
			throw new Exception("No execution " + execId + " of " + config);
		}
		return execution;
	}

	private static List<TestcaseRun> runs(Execution execution) {
		synchronized (execution.testcases) {
			return new ArrayList<TestcaseRun>(execution.testcases);
		}
	}

	public JSONObject status(String path) throws Exception {
		Execution execution = latest(path);
		int success = 0;
		int failures = 0;
		for (TestcaseRun run : runs(execution)) {
			if (run.passed()) {
				success++;
			} else {
				failures++;
			}
		}
		JSONObject status = new JSONObject();
		status.put("status", execution.status);
		status.put("output", execution.output.toString());
		status.put("complete", execution.complete);
		status.put("success", success);
		status.put("failures", failures);
		status.put("config", execution.path);
		status.put("execId", execution.id);
		return status;
	}

	public JSONArray testcaseExecutions(String path) throws Exception {
		JSONArray list = new JSONArray();
		for (TestcaseRun run : runs(latest(path))) {
			JSONObject testcase = new JSONObject();
			testcase.put("id", run.id);
			testcase.put("name", run.name);
			testcase.put("success", run.passed());
			list.put(testcase);
		}
		return list;
	}

	public JSONArray iterations(String config, long execId) throws Exception {
		JSONArray list = new JSONArray();
		for (TestcaseRun run : runs(execution(config, execId))) {
			JSONObject iteration = new JSONObject();
			iteration.put("id", run.id);
			list.put(iteration);
		}
		return list;
	}

	public JSONArray ticks(String config, long execId, int iterationId) throws Exception {
		return new JSONArray(run(execution(config, execId), iterationId).ticks);
	}

	private static TestcaseRun run(Execution execution, int id) throws Exception {
		for (TestcaseRun run : runs(execution)) {
			if (run.id == id) {
				return run;
			}
		}
		throw new Exception("No testcase execution " + id);
	}

	/** The JUnit XML of a testcase execution: {file name, contents}. */
	public String[] junitReport(String config, long execId, int testcaseExecutionId) throws Exception {
		TestcaseRun run = run(execution(config, execId), testcaseExecutionId);
		String scenario = new File(config).getName().replace(".scenario", "");
		StringBuilder steps = new StringBuilder();
		for (Step step : run.steps) {
			steps.append(step.name).append(": ").append(step.failure == null ? "passed" : step.failure).append("\n");
		}
		String time = String.valueOf(run.duration / 1000.0);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<testsuite name=\"").append(xml(scenario)).append("\" tests=\"1\" failures=\"")
				.append(run.passed() ? 0 : 1).append("\" errors=\"0\" time=\"").append(time).append("\">\n");
		xml.append("  <testcase classname=\"").append(xml(scenario)).append("\" name=\"").append(xml(run.name))
				.append("\" time=\"").append(time).append("\">\n");
		for (Step step : run.steps) {
			if (step.failure != null) {
				xml.append("    <failure message=\"").append(xml(step.failure)).append("\"/>\n");
			}
		}
		xml.append("    <system-out>").append(xml(steps.toString())).append("</system-out>\n");
		xml.append("  </testcase>\n</testsuite>\n");
		return new String[] {scenario + "_" + run.name.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + run.id + ".xml",
				xml.toString()};
	}

	private static String xml(String text) {
		return StringEscapeUtils.escapeXml(text);
	}

	/** scenario > node > testcases > steps, cut below the level (1 = nodes, 2 = testcases, 3 = steps). */
	public JSONObject functionalTree(String path, int level) throws Exception {
		Execution execution = latest(path);
		JSONArray testcases = new JSONArray();
		boolean nodePassed = true;
		for (TestcaseRun run : runs(execution)) {
			JSONArray steps = new JSONArray();
			for (Step step : run.steps) {
				JSONObject stepNode = node(step.name, step.failure == null, level > 3);
				stepNode.put("stepDuration", step.duration);
				if (step.failure != null) {
					stepNode.put("failure", step.failure);
				}
				steps.put(stepNode);
			}
			JSONObject testcase = node(run.name, run.passed(), level > 2);
			testcase.put("stepDuration", run.duration);
			if (level > 2) {
				testcase.put("children", steps);
			}
			testcases.put(testcase);
			nodePassed &= run.passed();
		}
		JSONObject node = node("localhost", nodePassed, level > 1);
		if (level > 1) {
			node.put("children", testcases);
		}
		JSONObject root = node(path, nodePassed, level > 0);
		if (level > 0) {
			root.put("children", new JSONArray().put(node));
		}
		return root;
	}

	private static JSONObject node(String name, boolean passed, boolean hasChildren) throws Exception {
		JSONObject node = new JSONObject();
		node.put("name", name);
		node.put("iconCls", passed ? "test-ok" : "test-error");
		node.put("leaf", !hasChildren);
		return node;
	}

	/* ---------------------------------------------------------------- script generation */

	private static final Pattern LOG_LINE = Pattern.compile("^(\\S+) \\S+ \\S+ \\[[^\\]]*\\] \"(\\S+) (\\S+)[^\"]*\" (\\d{3})");

	/**
	 * Reads the logs under ServerLogs.Path and writes, in Output.outputDir, one script per client of the logs
	 * with its requests in order, and the scenario Output.scenario.name running them. Returns the number of scripts.
	 */
	public int generateScripts(String user, JSONObject configuration) throws Exception {
		File logs = aiq.file(configuration.getJSONObject("ServerLogs").getString("Path"));
		String outputDir = configuration.getJSONObject("Output").getString("outputDir");
		String scenarioName = configuration.getJSONObject("Output").getJSONObject("scenario").getString("name");
		Map<String, List<String>> clients = new LinkedHashMap<String, List<String>>();
		if (!logs.exists()) {
			throw new Exception("Server logs not found: " + configuration.getJSONObject("ServerLogs").getString("Path"));
		}
		for (File log : logs.isDirectory() ? FileUtils.listFiles(logs, null, true) : Collections.singletonList(logs)) {
			for (String line : FileUtils.readLines(log, StandardCharsets.UTF_8)) {
				Matcher matcher = LOG_LINE.matcher(line);
				if (matcher.find()) {
					if (!clients.containsKey(matcher.group(1))) {
						clients.put(matcher.group(1), new ArrayList<String>());
					}
					clients.get(matcher.group(1)).add("[" + JSONObject.quote(matcher.group(2)) + ", "
							+ JSONObject.quote(matcher.group(3)) + ", " + matcher.group(4) + "]");
				}
			}
		}
		if (clients.isEmpty()) {
			return 0;
		}
		File output = aiq.file(outputDir);
		output.mkdirs();
		StringBuilder scenario = new StringBuilder("# Generated by " + user + " from " + logs.getName() + "\n");
		int number = 0;
		for (Map.Entry<String, List<String>> client : clients.entrySet()) {
			number++;
			String script = scenarioName + "_" + number + ".js";
			StringBuilder text = new StringBuilder("// Requests of client " + client.getKey() + " in the server logs\n");
			text.append("var requests = [\n  ");
			for (int i = 0; i < client.getValue().size(); i++) {
				text.append(i > 0 ? ",\n  " : "").append(client.getValue().get(i));
			}
			text.append("\n];\n");
			FileUtils.writeStringToFile(new File(output, script), text.toString(), StandardCharsets.UTF_8);
			scenario.append("client").append(number).append(" = ").append(script).append("\n");
		}
		FileUtils.writeStringToFile(new File(output, scenarioName + ".scenario"), scenario.toString(), StandardCharsets.UTF_8);
		return number;
	}
}
