/*
 * Parses UTF-8 bytes or streams into org.json objects and arrays; the clean variants first cut
 * away the bytes before the first opening brace or bracket and after the last closer, so JSON
 * wrapped in other text still parses.
 */
package com.peldaria.enterprise.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtils {

	public static JSONObject getJSONObject(byte[] data) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(data, 0, data.length);
		JSONTokener tokener = new JSONTokener(new InputStreamReader(in, "UTF-8"));
		return new JSONObject(tokener);
	}

	/**
	 * start and length select a slice of data; bytes outside that slice are never read.
	 */
	public static JSONObject getJSONObject(byte[] data, int start, int length) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(data, start, length);
		JSONTokener tokener = new JSONTokener(new InputStreamReader(in, "UTF-8"));
		return new JSONObject(tokener);
	}

	public static JSONObject getJSONObject(InputStream in) throws Exception {
		JSONTokener tokener = new JSONTokener(new InputStreamReader(in, "UTF-8"));
		return new JSONObject(tokener);
	}

	public static JSONArray getJSONArray(byte[] data) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(data, 0, data.length);
		JSONTokener tokener = new JSONTokener(new InputStreamReader(in, "UTF-8"));
		return new JSONArray(tokener);
	}

	public static JSONArray getJSONArray(byte[] data, int start, int length) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(data, start, length);
		JSONTokener tokener = new JSONTokener(new InputStreamReader(in, "UTF-8"));
		return new JSONArray(tokener);
	}

	public static JSONArray getJSONArray(InputStream in) throws Exception {
		JSONTokener tokener = new JSONTokener(new InputStreamReader(in, "UTF-8"));
		return new JSONArray(tokener);
	}

	/**
	 * Scans forward for the first '{' and backward for the last '}' after it, then parses only
	 * that span. For xx{"a":1}yy, first is 2 and last is 8, so 7 bytes are parsed. Empty input, a
	 * missing '{' or no '}' after it throws "Invalid JSONObject".
	 */
	public static JSONObject cleanAndGetJSONObject(byte[] data) throws Exception {
		byte openBrace = (byte) '{';
		byte closeBrace = (byte) '}';

		int length = data.length;
		int end = length - 1;
		int first = -1;
		int last = 0;
		for (int i = 0; i < length; i++) {
			if (data[i] == openBrace) {
				first = i;
				break;
			}
		}

		// Stopping at first keeps the closing brace after the opening one; when first is -1 this
		// loop scans all the way down to index 0.
		for (int i = end; i > first; i--) {
			if (data[i] == closeBrace) {
				last = i;
				break;
			}
		}

		if (first < 0 || last <= first) {
			throw new Exception("Invalid JSONObject");
		}

		return getJSONObject(data, first, last - first + 1);

	}

	/**
	 * Same trimming as cleanAndGetJSONObject, using '[' and ']'.
	 */
	public static JSONArray cleanAndGetJSONArray(byte[] data) throws Exception {
		byte openBracket = (byte) '[';
		byte closeBracket = (byte) ']';

		int length = data.length;
		int end = length - 1;
		int first = -1;
		int last = 0;
		for (int i = 0; i < length; i++) {
			if (data[i] == openBracket) {
				first = i;
				break;
			}
		}

		for (int i = end; i > first; i--) {
			if (data[i] == closeBracket) {
				last = i;
				break;
			}
		}

		if (first < 0 || last <= first) {
			throw new Exception("Invalid JSONArray");
		}

		return getJSONArray(data, first, last - first + 1);

	}

}
