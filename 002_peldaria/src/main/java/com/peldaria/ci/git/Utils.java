/*
 * File-system helpers: list the visible subdirectories of a path, create a directory tree, write a
 * string to a file, and read a whole file as UTF-8 text parsed into a JSON object or array. The
 * methods share no state and can be called in any order. The writer and both readers catch
 * failures and print them instead of throwing, so a caller sees a missing file or an empty JSON
 * value rather than an exception.
 */
package com.peldaria.ci.git;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * Returns absolute paths, each ending in "/", of the direct subdirectories only; a path that
	 * is missing, unreadable or not a directory makes listFiles return null, giving an empty set.
	 * Being a HashSet, the result has no order.
	 */
	public static HashSet<String> findFoldersFrom(String path) {
		HashSet<String> branches = new HashSet<String>();
		File folder = new File(path);
		File[] reportFiles = folder.listFiles();
		if (reportFiles != null) {
			for (File branch : reportFiles) {
				// Entries whose names start with "." are skipped.
				if (branch.isDirectory() && !branch.getName().startsWith(".")) {
					branches.add(branch.getAbsolutePath() + "/");
				}
			}
		}
		return branches;
	}
	
	public static void createDirectory(String path) {
		System.out.println("Creating Directory: " + path);
		File directory = new File(path);
		if (!directory.exists()) {
			// mkdirs also creates missing parent directories; its boolean result is ignored, so a
			// failure is silent.
			directory.mkdirs();
		}
	}
	
	public static void saveJSONTo(String path, String content) {
		System.out.println("Saving: " + path);
		try{
			File jsonReportFile = new File(path);
			FileOutputStream fos = new FileOutputStream(jsonReportFile);
			// getBytes() encodes with the platform default charset, and an existing file is
			// overwritten.
			fos.write(content.getBytes());
			fos.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads the file in 1024-byte chunks into memory, decodes it as UTF-8 and parses it. A missing
	 * file or invalid JSON is printed and yields an empty JSONObject; only a failing close escapes
	 * as IOException.
	 */
	public static JSONObject getConfigJson(String filename) throws IOException {
		JSONObject blueprintData = new JSONObject();
		InputStream is = null;
		try {
			File initialFile = new File(filename);
			is = new FileInputStream(initialFile);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
			    result.write(buffer, 0, length);
			}
			blueprintData = new JSONObject(result.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				is.close();
			}

		}
		return blueprintData;
	}
	
	/**
	 * Same reading path as getConfigJson, but the text must be a JSON array; on failure an empty
	 * JSONArray is returned.
	 */
	public static JSONArray getConfigJsonArray(String filename) throws IOException {
		JSONArray blueprintData = new JSONArray();
		InputStream is = null;
		try {
			File initialFile = new File(filename);
			is = new FileInputStream(initialFile);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
			    result.write(buffer, 0, length);
			}
			blueprintData = new JSONArray(result.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				is.close();
			}

		}
		return blueprintData;
	}
}
