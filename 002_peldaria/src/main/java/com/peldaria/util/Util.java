/*
 * Static helpers for a reporting tool: normalizing date strings of many formats into one output
 * pattern, turning second or minute counts into readable durations, uploading report files to S3
 * and merging per-branch history.json files from it, reading JSON files, and loading AWS
 * credentials from a properties file named in a JSON config. synchResultsFile lists folders
 * through findFoldersFrom and loads each through getReportConfiguration and getConfigJson, while
 * addReportFile writes a local file and hands it to the recursive addFile.
 */
package com.peldaria.util;

import com.peldaria.ivy.S3Client;
import com.peldaria.enterprise.tool.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	static DateFormat formatTS,formatTime,newFormatTime;
	static {
		formatTS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		formatTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		newFormatTime = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	}
	protected static final String OLDDATEFORMAT="dd/MMM/yyyy:HH:mm:ss Z";
	/**
	 * Output pattern of parseDate; SimpleDateFormat prints the instant in the JVM default zone,
	 * with that zone's short name.
	 */
	protected static final String NEWDATEFORMAT="yyyy/MM/dd HH:mm zzz";
	/**
	 * Alternative input patterns for parseDate, which combines them into one Joda formatter that
	 * accepts text matching any of them.
	 */
	private static DateTimeParser [] parsers = {
			DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").getParser(),
			DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").getParser(),
			DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSSZ").getParser(),
			DateTimeFormat.forPattern("yyyy/MM/dd HH:mm -ss:SS").getParser(),
			DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z").getParser(),
			DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss SSSZ").getParser(),
			DateTimeFormat.forPattern("yyyy/MM/dd HH:mm zzz").getParser(),
			DateTimeFormat.forPattern("yyyy/MM/dd HH:mm ZZ").getParser(),
			DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss Z").getParser(),
			DateTimeFormat.forPattern("dd/MMM/yyyy:HH:mm:ss -SSSS").getParser(),
			DateTimeFormat.forPattern("dd/MMM/yyyy:HH:mm:ss +SSSS").getParser(),
			DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss.SSS -SSSS").getParser(),
			DateTimeFormat.forPattern("dd/MMM/yyyy:HH:mm:ss").getParser(),
			DateTimeFormat.forPattern("MM/dd/yyyy HH:mm").getParser(),
			DateTimeFormat.forPattern("MM/dd/yyyy HH:mm zzz").getParser(),
			DateTimeFormat.forPattern("MM/dd/yyyy HH:mm Z").getParser(),
			DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss zzz").getParser(),
			DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss Z").getParser(),
			DateTimeFormat.forPattern("MM-dd-yyyy HH:mm:ss").getParser(),
			DateTimeFormat.forPattern("yyyy-MM-dd").getParser(),
			DateTimeFormat.forPattern("HH:mm:ss.SSSSSS").getParser(),
			DateTimeFormat.forPattern("HH:mm:ss").getParser(),
			DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSSSSS").getParser(),
			DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").getParser(),
			DateTimeFormat.forPattern("HH:mm:ss.SSSSSSZ").getParser(),
			DateTimeFormat.forPattern("HH:mm:ssZ").getParser(),
			DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSSSSSZ").getParser(),
			DateTimeFormat.forPattern("MM/dd/yyyy HH:mm zzz").getParser(),
			DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ").getParser(),
			DateTimeFormat.forPattern("yyyy-MM-dd HH:mm Z").getParser()
			
		};
	
	/**
	 * Turns a zone's raw offset, DST excluded, into signed hours and minutes: 19,800,000 ms gives
	 * hours 5 and minutes 330-300=30, so "+05:30"; -12,600,000 ms gives -3 and -30, made positive,
	 * so "-03:30". A zero offset yields "00:00" with no sign, which parseDate checks for.
	 */
	private static String displayTimeZone(TimeZone tz) {

	    long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
	    long minutes = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - 
	                      TimeUnit.HOURS.toMinutes(hours);
	    
	    StringBuilder result = new StringBuilder();
	    if (hours > 0) result.append("+");
	    else if (hours < 0) result.append("-");
	    minutes = Math.abs(minutes);
	    hours = Math.abs(hours);
	    result.append(String.format("%02d:%02d", hours, minutes));
	    return result.toString();
	}
	
	
	
	public static String parseDate(String input) throws ParseException {
		// Input starting with 2 and ending in a signed HH:MM offset loses its last colon, so
		// "2020/02/24 11:43 +05:30" becomes "2020/02/24 11:43 +0530" and fits the yyyy/MM/dd HH:mm
		// Z pattern.
		if (input.matches("2.*[+,-]\\d{2}:\\d{2}")){
			int index = input.lastIndexOf(":");
			input = input.substring(0, index) + input.substring(index+1);
		}
		// Each available zone ID found as a substring is replaced by its raw offset text, except
		// zones with a zero raw offset, whose ID text is left in place.
		for (String ts: TimeZone.getAvailableIDs()){
			if (input.contains(ts)){
				if (!displayTimeZone(TimeZone.getTimeZone(ts)).equals("00:00")){
					input = input.replace(ts, displayTimeZone(TimeZone.getTimeZone(ts)));
				}
			}
		}
		input = input.replace("\"", "");
		
		DateTimeFormatter fmt = new DateTimeFormatterBuilder().append( null, parsers ).toFormatter();
		DateTime date = fmt.parseDateTime( input );
		SimpleDateFormat newFormat = new SimpleDateFormat(NEWDATEFORMAT);
		return newFormat.format(date.toDate());
		
	}
	
	public static void main(String args[]) throws Exception{
		System.out.println(parseDate("2020/02/24 11:43 +05:30"));
	}
	/**
	 * Drops the last character, expected to be a trailing slash, then keeps what follows the final
	 * '/': "reports/main/" gives "main". An empty string throws StringIndexOutOfBoundsException.
	 */
	public static String nameOnly(String nameOnly){
		nameOnly = nameOnly.substring(0, nameOnly.length()-1);
		nameOnly = nameOnly.substring(nameOnly.lastIndexOf("/")+1);
		return nameOnly;
	}
	/**
	 * Splits a count of seconds into h:m:s and formats it: 3725 gives "1:2:5", then "1 hr 2 min 5
	 * sec ". Zero gives "0:0:0", returned as is because every part is zero.
	 */
	public static String getFixedDuration(int totalDuration){
		int hours = totalDuration / 60 / 60;
		int minutes = (totalDuration/60)%60;
		int seconds = totalDuration%60;
		
		StringBuilder sb = new StringBuilder();
		if(minutes>=60){
			minutes-=60;
			hours++;
		}
		sb.append(hours).append(":").append(minutes).append(":").append(seconds);
		return getScenarioFormatedDuration(sb.toString());
	}
	/**
	 * Parses h:m:s or m:s and lists only nonzero parts with units and a trailing space, e.g.
	 * "01:30" gives "1 min 30 sec ". Other part counts, input without a colon, or all-zero parts
	 * come back unchanged; non-numeric parts throw NumberFormatException.
	 */
	public static String getScenarioFormatedDuration(String input){
		if(input.contains(":")){
			String [] content = input.split(":");
			int hours = 0, minutes = 0, seconds = 0;
			StringBuilder sb = new StringBuilder();

			switch (content.length) {
			case 3:
				hours = Integer.valueOf(content[0]);
				minutes = Integer.valueOf(content[1]);
				seconds = Integer.valueOf(content[2]);

				break;
			case 2:
				minutes = Integer.valueOf(content[0]);
				seconds = Integer.valueOf(content[1]);

				break;
			default:
				sb.append(input);
				break;
			}
			if(hours>0){
				sb.append(hours).append(" hr ");
			}
			if(minutes>0){
				sb.append(minutes).append(" min ");
			}
			if(seconds>0){
				sb.append(seconds).append(" sec ");
			}
			if(!sb.toString().isEmpty()){
				input = sb.toString();
			}
		}
		return input;
	}

	public static void addReportFile(S3Client s3, String awsPath, String fileName, String content) throws Exception{
		// Written relative to the working directory with the platform default charset, uploaded,
		// then deleted.
		File tempReport = new File(fileName);
		FileOutputStream tempOutStream = new FileOutputStream(tempReport);
		tempOutStream.write(content.getBytes());
		tempOutStream.close();
		addFile(s3, awsPath, tempReport);
		tempReport.delete();
		tempReport.deleteOnExit();
	}

	public static String capitalizeText(String paramText) {
		// Only strings of two or more characters change: "report" becomes "Report", but "a" stays
		// "a".
		if(paramText.length()>=2){
			String cap = paramText.substring(0, 1).toUpperCase() + paramText.substring(1);
			return cap;
		}
		return paramText;
	}

	public static HashSet<String> findFoldersFrom(S3Client s3, String bucketBase, String awsPath) {
		// Duplicate folder names collapse, and the set's iteration order is unspecified.
		HashSet<String> branches = new HashSet<String>();
		for(String branch:s3.listFolders(bucketBase, awsPath)){
			branches.add(branch);
		}
		return branches;
	}

	public	static void deleteDirectory(S3Client s3, String bucket, String name) {
		// Targets name + "/resources"; any failure is printed as a wrong path and swallowed.
		try {
			System.out.println("Deleting: " + name + "/resources");
			s3.deleteFolder(bucket, name + "/resources");
		} catch (Exception e) {
			System.out.println("Wrong Path: ["+name+"/resources]");
		}
	}
	
	/**
	 * Files upload under path; a directory recurses with its own name appended, so directory
	 * "report" holding "img/x.png" under path "p" puts x.png under "p/report/img". Anything
	 * neither file nor directory is skipped.
	 */
	public static void addFile(S3Client s3, String path, File file){
		if(file.isFile()){
			s3.addFile(path, file, file.getName());
		} else if (file.isDirectory()){
			for (final File child : file.listFiles()) {
				addFile(s3, path+"/"+file.getName(), child);
			}
		}
	}

	/**
	 * Merges each branch's history.json: its "latests" entries go into "latest" and its "results"
	 * into "history". Branches without the file are skipped; a file without "results", including
	 * the empty object getConfigJson returns after a read error, throws JSONException and ends the
	 * merge.
	 */
	public static JSONObject synchResultsFile(S3Client s3, String bucketBase, String path) throws Exception {
		HashSet<String> branches = findFoldersFrom(s3, bucketBase, path);
		JSONObject jsResultFile = new JSONObject();
		jsResultFile.put("history", new JSONArray());
		jsResultFile.put("latest", new JSONArray());
		for (String branch : branches) {
			JSONObject jsFile = getReportConfiguration(s3, bucketBase, branch, "history.json");
			if (jsFile != null) {
				if (jsFile.has("latests")) {
					JSONArray allLatestDetails = jsFile.getJSONArray("latests");
					for (int i = 0; i < allLatestDetails.length(); i++) {
						jsResultFile.getJSONArray("latest").put(allLatestDetails.get(i));
					}
				}
				JSONArray stories = jsFile.getJSONArray("results");
				for (int i = 0; i < stories.length(); i++) {
					jsResultFile.getJSONArray("history").put(stories.getJSONObject(i));
				}
			}
		}
		return jsResultFile;
	}

	/**
	 * awsPath is expected to end with '/': with bucket "reports" and path "main/", it checks
	 * "main/history.json" in "reports", then reads "history.json" from "reports/main". Returns
	 * null when the file is absent.
	 */
	public static JSONObject getReportConfiguration(S3Client s3, String bucketBase, String awsPath, String fileName) throws Exception{
		if(s3.fileExists(bucketBase, awsPath+fileName)){
			return getConfigJson(s3, bucketBase+"/"+awsPath.substring(0, awsPath.length()-1), fileName);
		}
		return null;
	}

	/**
	 * Treats the input as minutes and zero-pads both fields: 125 gives "02:05"; 100 hours or more
	 * show three digits.
	 */
	public static String convertIntToFormatedDate(int intTotalDuration) {
		int hours = intTotalDuration / 60;
		int minutes = intTotalDuration % 60;
		String strHours = String.valueOf(hours);
		String strMinutes = String.valueOf(minutes);
		if (hours < 10) {
			strHours = "0" + hours;
		}
		if (minutes < 10) {
			strMinutes = "0" + minutes;
		}
		return strHours + ":" + strMinutes;
	}

	/**
	 * Reads the object fully in 1 KB chunks, decodes UTF-8 and parses JSON. Any failure is printed
	 * and an empty JSONObject is returned, never null; only an error closing the stream
	 * propagates.
	 */
	public static JSONObject getConfigJson(S3Client s3, String bucket, String filename) throws IOException {
		JSONObject blueprintData = new JSONObject();
		InputStream is = null;
		try {
			is = s3.getData(bucket, filename);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				result.write(buffer, 0, length);
			}
			result.toString("UTF-8");
			blueprintData = new JSONObject(result.toString("UTF-8"));

		} catch (Exception e) {
			System.out.println("\nERROR reading AWS S3 file:\n");
			System.out.println(e.getMessage());

		} finally {
			if (is != null)
				is.close();
		}
		return blueprintData;
	}

	public static String getNavBackButton(String path, String label) {
		return "<a class=\"navbar-brand\" href=\""+path+"\" title=\"Go to "+label+" Dashboard\">" + label + "</a>";
	}

	/**
	 * Throws if the file can't be read; otherwise trims and parses it. Invalid JSON prints at most
	 * its first 30 characters and returns null, as do I/O errors.
	 */
	public static JSONObject readJSONFromFile(String jsonFile) throws Exception {
		if (!new File(jsonFile).canRead()) {
			throw new Exception ("File does not exists or cannot be read: " + jsonFile);
		}
		JSONObject jsonConfig = null;
		String stringConfig = "";
		try {
			stringConfig = StreamUtils.readStream(new FileInputStream(jsonFile)).trim();
			jsonConfig = new JSONObject(stringConfig);
			if (!stringConfig.startsWith("{")) {
			}
		} catch (JSONException e) {
			int length = stringConfig.length();
			String contents = stringConfig.substring(0, (length > 30 ? 30 : length));
			System.out.println("ERROR: File " + jsonFile + "'s contents seems not a valid JSON:\n" + contents + "\n");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonConfig;
	}

	/**
	 * Array counterpart of readJSONFromFile, with the same null-on-failure behavior.
	 */
	public static JSONArray readJSONArrayFromFile(String jsonFile) throws Exception {
		if (!new File(jsonFile).canRead()) {
			throw new Exception ("File does not exists or cannot be read: " + jsonFile);
		}
		JSONArray jsonConfig = null;
		String stringConfig = "";
		try {
			stringConfig = StreamUtils.readStream(new FileInputStream(jsonFile)).trim();
			jsonConfig = new JSONArray(stringConfig);
			if (!stringConfig.startsWith("[")) {
			}
		} catch (JSONException e) {
			int length = stringConfig.length();
			String contents = stringConfig.substring(0, (length > 30 ? 30 : length));
			System.out.println("ERROR: File " + jsonFile + "'s contents seems not a valid JSON:\n" + contents + "\n");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonConfig;
	}


	/**
	 * Parses a yyyy-MM-dd'T'HH:mm:ss timestamp in the JVM default zone and reformats it with that
	 * zone's short name, so "2020-02-24T11:43:00" becomes "02/24/2020 11:43:00" plus the zone.
	 * Unparseable text is returned unchanged.
	 */
	public static String parseDateToZone(String dateParam) {
		String response = "";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss zzz");
			DateFormat formatTS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date date = formatTS.parse(dateParam);
			response = dateFormat.format(date);
		} catch (Exception ex) {
			response = dateParam;
		}
		return response;
	}

	/**
	 * Keeps regular files whose extension doesn't end in html or json: "a.png" and extensionless
	 * files stay, "b.HTML" and "c.xhtml" are dropped.
	 */
	public static List<String> getSnapShotList(String folder) {
		List<String> results = new ArrayList<String>();
		File[] files = new File(folder).listFiles();

		for (File file : files) {
			if (file.isFile() && !getExtension(file.getName()).endsWith("html") && !getExtension(file.getName()).endsWith("json")) {
				results.add(file.getName());
			}
		}
		return results;
	}

	/**
	 * Lowercased text after the last dot, or empty when there is no dot or a separator follows it:
	 * "Shot.PNG" gives "png", "dir.v2/file" gives "".
	 */
	private static String getExtension(String filename) {
		if (filename == null) {
			return "";
		}
		int extensionPos = filename.lastIndexOf(".");
		int lastUnixPos = filename.lastIndexOf("/");
		int lastWindowsPos = filename.lastIndexOf("\\");
		int lastSeparator = Math.max(lastUnixPos, lastWindowsPos);

		int index = lastSeparator > extensionPos ? -1 : extensionPos;
		if (index == -1) {
			return "";
		} else {
			return filename.substring(index + 1).toLowerCase();
		}
	}
	
	/**
	 * Reads the JSON's "controller" object, requires its "ec2Creds" path, loads that file as
	 * properties and requires REGION, AWS_ACCESS_KEY_ID and AWS_SECRET_ACCESS_KEY.
	 */
	public static Properties readEC2credentials(String aiqCreds) throws Exception {
		try {
			JSONObject jsonController = readJSONFromFile(aiqCreds).getJSONObject("controller");
			Properties prop = new Properties();
			InputStream input = null;
	
			String ec2CredsFile = "";
			if (!jsonController.has("ec2Creds")) {
				throw new Exception("Error: AIQ credentials file " + aiqCreds + " does not have an entry 'ec2Creds' with AWS ec2 credentials file");
			}
			
			try {
				ec2CredsFile = jsonController.getString("ec2Creds");
				input = new FileInputStream(ec2CredsFile);
	
				prop.load(input);
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (!prop.containsKey("REGION")) {
				throw new Exception("Error: AWS EC2 credentials file " + ec2CredsFile + " should specify the AWS REGION");
			}
			if (!prop.containsKey("AWS_ACCESS_KEY_ID")) {
				throw new Exception("Error: AWS EC2 credentials file " + ec2CredsFile + " should specify the AWS AWS_ACCESS_KEY_ID");
			}
			if (!prop.containsKey("AWS_SECRET_ACCESS_KEY")) {
				throw new Exception("Error: AWS EC2 credentials file " + ec2CredsFile + " should specify the AWS AWS_SECRET_ACCESS_KEY");
			}
			return prop;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
}
