/*
 * Stands in for the AIQ server's blueprint scanner (part of the AIQ stand-in, see AiqStandIn). It does not crawl
 * the network: a scan is computed from the template ({"blueprint":{validDomains[],browser,maxBrowsers,delay,dplType,
 * blueprintType,executionName?,dataSetNames?}}) and the dataset ({"dataSetNames":[{name,values{column:value},used}]}):
 *  - one execution per used data row (named after the row; without rows one execution, named executionName or "default");
 *  - per valid domain d and row: the home page https://d/ and one page https://d/?column=value per column of the row,
 *    each reached by one action; a page answers 200, or 400 when its value is empty (the form was sent without it);
 *    every request lasts the template's delay (ms);
 *  - per page one validation ("page loads": status below the report status code), per column page one extractor
 *    (the value is found back), per column one smart tag (the pages where its value was used);
 *  - failed requests: status at or above the report status code; slow requests: delay above the requests max duration.
 * The scan runs SCAN_MILLIS, then its results and the report files are computed from the pages and current settings.
 * Saved blueprints are JSON files in the repository (the fields given plus the executions); the auto-validations are
 * the passing validations of the last blueprint the user saved.
 */
package com.peldaria.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AiqBlueprints {

	public static final long SCAN_MILLIS = 1000;

	static class Page {
		String url;
		String column;
		String value;
		int status;
	}

	static class Scan {
		JSONObject blueprint;
		long start;
		final Map<String, List<Page>> executions = new LinkedHashMap<String, List<Page>>();
		final Map<String, List<String>> columns = new LinkedHashMap<String, List<String>>();

		boolean running() {
			return System.currentTimeMillis() - start < SCAN_MILLIS;
		}
	}

	static class Settings {
		int reportStatusCode = 400;
		int requestsMaxDuration = 2000;
		boolean interactive = true;
		Scan scan;
		String lastSaved;
	}

	private final AiqStandIn aiq;
	private final Map<String, Settings> users = new HashMap<String, Settings>();

	AiqBlueprints(AiqStandIn aiq) {
		this.aiq = aiq;
	}

	private synchronized Settings settings(String user) {
		if (!users.containsKey(user)) {
			users.put(user, new Settings());
		}
		return users.get(user);
	}

	private Scan finished(String user) throws Exception {
		Scan scan = settings(user).scan;
		if (scan == null) {
			throw new Exception("No blueprint scan");
		}
		if (scan.running()) {
			throw new Exception("The blueprint scan is still running");
		}
		return scan;
	}

	public void remove(String user) {
		settings(user).scan = null;
	}

	public void setInteractive(String user, boolean interactive) {
		settings(user).interactive = interactive;
	}

	public void setReportStatusCode(String user, int code) {
		settings(user).reportStatusCode = code;
	}

	public int getReportStatusCode(String user) {
		return settings(user).reportStatusCode;
	}

	public void setRequestsMaxDuration(String user, int maxDuration) {
		settings(user).requestsMaxDuration = maxDuration;
	}

	public int getRequestsMaxDuration(String user) {
		return settings(user).requestsMaxDuration;
	}

	/** Starts a scan; 0 when it cannot start (no blueprint, no valid domain, a scan still running). */
	public synchronized int create(String user, JSONObject template, JSONObject dataset) throws Exception {
		Settings settings = settings(user);
		if (template == null || !template.has("blueprint") || (settings.scan != null && settings.scan.running())) {
			return 0;
		}
		JSONObject blueprint = template.getJSONObject("blueprint");
		JSONArray domains = blueprint.optJSONArray("validDomains");
		if (domains == null || domains.length() == 0) {
			return 0;
		}
		JSONArray rows = dataset != null ? dataset.optJSONArray("dataSetNames") : blueprint.optJSONArray("dataSetNames");
		Scan scan = new Scan();
		scan.blueprint = blueprint;
		scan.start = System.currentTimeMillis();
		Map<String, JSONObject> used = new LinkedHashMap<String, JSONObject>();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (row.optBoolean("used", true)) {
				used.put(row.getString("name"), row.optJSONObject("values") == null ? new JSONObject() : row.getJSONObject("values"));
			}
		}
		if (used.isEmpty()) {
			used.put(blueprint.optString("executionName", "default"), new JSONObject());
		}
		for (Map.Entry<String, JSONObject> row : used.entrySet()) {
			List<Page> pages = new ArrayList<Page>();
			for (int d = 0; d < domains.length(); d++) {
				String home = "https://" + domains.getString(d) + "/";
				Page page = new Page();
				page.url = home;
				page.status = 200;
				pages.add(page);
				for (Iterator<?> keys = row.getValue().keys(); keys.hasNext();) {
					String column = (String) keys.next();
					page = new Page();
					page.column = column;
					page.value = row.getValue().getString(column);
					page.url = home + "?" + column + "=" + page.value;
					page.status = page.value.trim().isEmpty() ? 400 : 200;
					pages.add(page);
				}
			}
			scan.executions.put(row.getKey(), pages);
		}
		settings.scan = scan;
		return 1;
	}

	public boolean running(String user) {
		Scan scan = settings(user).scan;
		return scan != null && scan.running();
	}

	private int delay(Scan scan) {
		return scan.blueprint.optInt("delay", 0);
	}

	/** action -> counters, plus blueprintType. */
	public JSONObject results(String user) throws Exception {
		Scan scan = finished(user);
		Settings settings = settings(user);
		JSONObject results = new JSONObject();
		long seconds = SCAN_MILLIS / 1000;
		for (Map.Entry<String, List<Page>> execution : scan.executions.entrySet()) {
			int failedRequests = 0;
			int successExtractors = 0;
			int failedExtractors = 0;
			Map<String, JSONArray> tags = new LinkedHashMap<String, JSONArray>();
			for (Page page : execution.getValue()) {
				if (page.status >= settings.reportStatusCode) {
					failedRequests++;
				}
				if (page.column != null) {
					if (!tags.containsKey(page.column)) {
						tags.put(page.column, new JSONArray());
					}
					if (page.status == 200) {
						successExtractors++;
						tags.get(page.column).put(page.url);
					} else {
						failedExtractors++;
					}
				}
			}
			int pages = execution.getValue().size();
			JSONArray smartTags = new JSONArray();
			int notFound = 0;
			for (Map.Entry<String, JSONArray> tag : tags.entrySet()) {
				smartTags.put(new JSONObject().put("name", tag.getKey()).put("urls", tag.getValue()));
				notFound += tag.getValue().length() == 0 ? 1 : 0;
			}
			JSONObject counters = new JSONObject();
			counters.put("duration", String.format("%02d:%02d", seconds / 60, seconds % 60));
			counters.put("totalBrowsers", scan.blueprint.optInt("maxBrowsers", 1));
			counters.put("actionsFound", pages);
			counters.put("pagesFound", pages);
			counters.put("totalActions", pages * scan.blueprint.optInt("maxBrowsers", 1));
			counters.put("slowRequests", delay(scan) > settings.requestsMaxDuration ? pages : 0);
			counters.put("failedRequests", failedRequests);
			counters.put("successValidators", pages - failedRequests);
			counters.put("failedValidators", failedRequests);
			counters.put("successfulValidations", pages - failedRequests);
			counters.put("failedValidations", failedRequests);
			counters.put("ratioValidations", (pages - failedRequests) * 100 / pages);
			counters.put("successExtractors", successExtractors);
			counters.put("failedExtractors", failedExtractors);
			counters.put("failedActionsSmartTags", notFound);
			counters.put("inconsistentActionsSmartTags", 0);
			counters.put("smartTags", smartTags);
			results.put(execution.getKey(), counters);
		}
		results.put("blueprintType", scan.blueprint.optString("blueprintType", "web"));
		return results;
	}

	/** {"akm": the scan settings}, validDomains as a comma-separated string. */
	public JSONObject stats(String user) throws Exception {
		Scan scan = finished(user);
		JSONObject akm = new JSONObject();
		for (Iterator<?> keys = scan.blueprint.keys(); keys.hasNext();) {
			String key = (String) keys.next();
			if (!key.equals("dataSetNames")) {
				akm.put(key, scan.blueprint.get(key));
			}
		}
		StringBuilder domains = new StringBuilder();
		JSONArray validDomains = scan.blueprint.getJSONArray("validDomains");
		for (int i = 0; i < validDomains.length(); i++) {
			domains.append(i > 0 ? "," : "").append(validDomains.getString(i));
		}
		akm.put("validDomains", domains.toString());
		akm.put("url", "https://" + validDomains.getString(0) + "/");
		akm.put("maxBrowsers", scan.blueprint.optInt("maxBrowsers", 1));
		akm.put("delay", delay(scan));
		if (!"mobile".equals(scan.blueprint.optString("blueprintType", "web"))) {
			akm.put("browser", scan.blueprint.optString("browser", "chrome"));
			akm.put("dplType", scan.blueprint.optString("dplType", "none"));
		}
		return new JSONObject().put("akm", akm);
	}

	/** Writes the blueprint (fields + executions) at its path in the repository. */
	public boolean save(String user, JSONObject fields) throws Exception {
		Scan scan = finished(user);
		JSONObject saved = new JSONObject(fields.toString());
		JSONObject executions = new JSONObject();
		for (Map.Entry<String, List<Page>> execution : scan.executions.entrySet()) {
			JSONArray pages = new JSONArray();
			for (Page page : execution.getValue()) {
				pages.put(new JSONObject().put("url", page.url).put("status", page.status));
			}
			executions.put(execution.getKey(), pages);
		}
		saved.put("executions", executions);
		saved.put("reportStatusCode", settings(user).reportStatusCode);
		File file = aiq.file(fields.getString("path"));
		FileUtils.writeStringToFile(file, saved.toString(2), StandardCharsets.UTF_8);
		settings(user).lastSaved = fields.getString("path");
		return true;
	}

	/** The passing validations of the last blueprint saved, as a JSON array. */
	public String autovalidations(String user) throws Exception {
		String path = settings(user).lastSaved;
		if (path == null) {
			throw new Exception("No blueprint saved");
		}
		JSONObject saved = new JSONObject(FileUtils.readFileToString(aiq.file(path), StandardCharsets.UTF_8));
		JSONArray validations = new JSONArray();
		JSONObject executions = saved.getJSONObject("executions");
		for (Iterator<?> keys = executions.keys(); keys.hasNext();) {
			String execution = (String) keys.next();
			JSONArray pages = executions.getJSONArray(execution);
			for (int i = 0; i < pages.length(); i++) {
				JSONObject page = pages.getJSONObject(i);
				if (page.getInt("status") < saved.getInt("reportStatusCode")) {
					validations.put(new JSONObject().put("name", "page loads").put("execution", execution)
							.put("url", page.getString("url")).put("match", "status < " + saved.getInt("reportStatusCode"))
							.put("disabled", false));
				}
			}
		}
		return validations.toString(2);
	}

	/* ---------------------------------------------------------------- report files */

	/** scripts.zip: one script per execution with its actions. */
	public byte[] actions(String user) throws Exception {
		Scan scan = finished(user);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (Map.Entry<String, List<Page>> execution : scan.executions.entrySet()) {
			StringBuilder script = new StringBuilder("// Actions of blueprint execution " + execution.getKey() + "\n");
			for (Page page : execution.getValue()) {
				script.append("navigate(").append(JSONObject.quote(page.url)).append(");\n");
			}
			zip.putNextEntry(new ZipEntry(execution.getKey() + ".js"));
			zip.write(script.toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static String html(String text) {
		return StringEscapeUtils.escapeHtml(text);
	}

	private static String row(String... cells) {
		StringBuilder row = new StringBuilder("<tr>");
		for (String cell : cells) {
			row.append("<td>").append(html(cell)).append("</td>");
		}
		return row.append("</tr>\n").toString();
	}

	private static String page(String title, String rows) {
		return "<html><head><title>" + html(title) + "</title></head><body><h1>" + html(title) + "</h1>\n<table>\n" + rows
				+ "</table></body></html>\n";
	}

	/** A report file by its method name; requests fail from the status code given. */
	public String report(String user, String name, int code) throws Exception {
		Scan scan = finished(user);
		Settings settings = settings(user);
		boolean slow = delay(scan) > settings.requestsMaxDuration;
		StringBuilder[] parts = {new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder()};
		JSONArray failedJson = new JSONArray();
		for (Map.Entry<String, List<Page>> execution : scan.executions.entrySet()) {
			for (Page page : execution.getValue()) {
				boolean failed = page.status >= code;
				String status = String.valueOf(page.status);
				if (name.equals("getValidations") || name.equals("getValidationsReportCICD")) {
					parts[failed ? 0 : 1].append(row(execution.getKey(), "page loads", page.url, failed ? "failed" : "passed"));
					if (page.column != null) {
						parts[page.status == 200 ? 3 : 2].append(row(execution.getKey(), page.column, page.url));
					}
				} else if (name.equals("createJsonValidationReportCICD") && failed) {
					failedJson.put(new JSONObject().put("name", "page loads").put("detail", page.url + " answered " + status)
							.put("scripts", new JSONArray().put("navigate(" + JSONObject.quote(page.url) + ");")));
				} else if (name.equals("getSmokeTestReport") || name.equals("getRequestsReportCICD")) {
					if (failed) {
						parts[0].append(row(execution.getKey(), page.url, status));
					}
					if (slow) {
						parts[1].append(row(execution.getKey(), page.url, delay(scan) + " ms"));
					}
					parts[2].append(row(execution.getKey(), page.url, status, failed ? "failed" : "passed"));
				} else if (name.equals("getTimingReport")) {
					parts[0].append(row(execution.getKey(), page.url, delay(scan) + " ms", slow ? "slow" : "ok"));
				}
			}
			if (name.startsWith("getSmart")) {
				JSONObject counters = results(user).getJSONObject(execution.getKey());
				JSONArray tags = counters.getJSONArray("smartTags");
				for (int i = 0; i < tags.length(); i++) {
					JSONObject tag = tags.getJSONObject(i);
					JSONArray urls = tag.getJSONArray("urls");
					StringBuilder found = new StringBuilder();
					for (int u = 0; u < urls.length(); u++) {
						found.append(u > 0 ? " " : "").append(urls.getString(u));
					}
					parts[urls.length() > 0 ? 0 : 1].append(row(execution.getKey(), tag.getString("name"), found.toString()));
				}
			}
		}
		if (name.equals("getValidations")) {
			return page("Validations", parts[0].toString() + parts[1] + parts[2] + parts[3]);
		} else if (name.equals("getValidationsReportCICD")) {
			return "<failedValidatorsInReport>\n" + parts[0] + "</failedValidatorsInReport>\n<successesValidatorsInReport>\n"
					+ parts[1] + "</successesValidatorsInReport>\n<failedExtractorsInReport>\n" + parts[2]
					+ "</failedExtractorsInReport>\n<successesExtractorsInReport>\n" + parts[3] + "</successesExtractorsInReport>\n";
		} else if (name.equals("createJsonValidationReportCICD")) {
			return failedJson.toString(2);
		} else if (name.equals("getSmokeTestReport")) {
			return page("Smoke test (status code >= " + code + " fails)", parts[2].toString());
		} else if (name.equals("getRequestsReportCICD")) {
			return "<requestsFailure>\n" + parts[0] + "</requestsFailure>\n<requestsSlow>\n" + parts[1] + "</requestsSlow>\n";
		} else if (name.equals("getTimingReport")) {
			return page("Response times (max " + settings.requestsMaxDuration + " ms)", parts[0].toString());
		} else if (name.equals("getSmartTagsReport")) {
			return page("Smart tags", parts[0].toString() + parts[1]);
		} else if (name.equals("getSmarttagsReportCICD")) {
			return parts[0].toString();
		} else if (name.equals("getSmarttagsNotFoundReportCICD")) {
			return parts[1].toString();
		}
		throw new Exception("Unknown report " + name);
	}
}
