/*
 * Groups URLs into patterns by host, path segments and the set of query parameter names, ignoring
 * parameter values. classify parses each URL and picks one of four static groupings by whether a
 * path and a query are present. It appends the URL to the matching bucket and returns a URLFormat
 * whose genericForm names the pattern. The groupings and the URL-to-format map are shared static
 * state, so each result depends on every URL classified before it, and shouldIgnoreQuery answers
 * only for URLs already passed to classify. Helpers split query strings and mask session
 * identifiers, and main runs the grouping over URLs pulled from a HAR file.
 */
package com.peldaria.enterprise.util;

import java.io.BufferedReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

public class URLNormalizer {
	/**
	 * Host to the URLs that had neither a path beyond "/" nor a query.
	 */
	private static final HashMap<String, ArrayList<String>> domains = new HashMap<String, ArrayList<String>>();
	/**
	 * Host to path-segment arrays to URLs; arrays hash and compare by identity, so an existing
	 * pattern is found by scanning keys element by element, and the stored array instance must be
	 * reused as the key for later gets.
	 */
	private static final HashMap<String, HashMap<String[], ArrayList<String>>> domainPaths = new HashMap<String, HashMap<String[], ArrayList<String>>>();
	/**
	 * Host to the set of query parameter names to URLs; sets compare by content, so the same names
	 * in any order or with different values land in one bucket.
	 */
	private static final HashMap<String, HashMap<Set<String>, ArrayList<String>>> domainQueries = new HashMap<>();
	/**
	 * Host, then path segments, then query parameter names, to URLs; the identity rule for array
	 * keys applies here too.
	 */
	private static final HashMap<String, HashMap<String[], HashMap<Set<String>, ArrayList<String>>>> domainPathQueries = new HashMap<String, HashMap<String[], HashMap<Set<String>, ArrayList<String>>>>();
	private static HashMap<String, URLFormat> urlMapper = new HashMap<String, URLFormat>();
	/**
	 * Returns formats in input order; an entry is null where classify failed or found no host.
	 */
	public static ArrayList<URLFormat> classifyURLs(ArrayList<String> list) {
		ArrayList<URLFormat> urls = new ArrayList<URLFormat>();
		for (int i = 0, size = list.size(); i < size; i++) {
			URLFormat url = classify(list.get(i));
			urls.add(url);	
		}
		return urls;
	}

	public static URLFormat classify(String URL) {
		URLFormat result = null;
		try {
			// The prefix lets URI see a host in bare input like "a.com/x"; any string already
			// starting with "http", including "https", is kept as is.
			if (!URL.startsWith("http")) {
				URL = "http://" + URL;
			}
			URI locator = new URI(URL);
			String domain = locator.getHost();
			if (domain != null) {
				String path = locator.getRawPath();
				int length = path.length();
				// A trailing slash is dropped so "a.com/x/" and "a.com/x" share a pattern; a path
				// of just "/" or empty counts as no path.
				if (length > 1) {
					char lastChar = path.charAt(length - 1); 
					if (lastChar== '/') {
						path = path.substring(0, length-1);
					}
				} else {
					path = null;
				}
				String query = locator.getRawQuery();
				// The four branches cover every path/query combination, so result is set whenever
				// a host exists.
				if ((path == null) && (query == null)) {
					result = addDomain(domain, URL);
				} else if ((path != null) && (query == null)) {
					// substring(1) drops the leading slash before splitting, e.g. "/x/y" becomes
					// "x/y" and then segments "x" and "y".
					result = addPath(domain, path.substring(1), URL);
				} else if ((path == null) && (query != null)) {
					result = addQuery(domain, query, URL);
				} else if ((path != null) && (query != null)) {
					result = addPathQuery(domain, path.substring(1), query, URL);
				}
				urlMapper.put(URL, result);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only the URL-to-format map is reset; the four grouping maps keep their buckets, so later
	 * classifications still join earlier patterns.
	 */
	public static void clear() {
		urlMapper = new HashMap<String, URLFormat>();
	}

	static URLFormat addDomain(String domain, String URL) {
		ArrayList<String> data = domains.get(domain);
		if (data == null) {
			data = new ArrayList<String>();
			domains.put(domain, data);
		}
		data.add(URL);
		URLFormat holder = new URLFormat();
		holder.host = domain;
		holder.genericForm = domain;
		return holder;
	}

	private static URLFormat addPath(String domain, String path, String URL) {
		HashMap<String[], ArrayList<String>> node = domainPaths.get(domain);
		if (node == null) {
			node = new HashMap<String[], ArrayList<String>>();
			domainPaths.put(domain, node);
		}
		// A pattern matches only when every segment is equal, so "x/1" and "x/2" form separate
		// patterns.
		String[] parts = path.split("/");
		int length = parts.length;
		ArrayList<String> data = null;
		String[] pathPattern = null;

		for (String[] paths: node.keySet()) {
			if (paths.length == length) {
				boolean same = true;
				for (int i = 0; i < length; i++) {
					same = paths[i].equals(parts[i]);
					if (!same) break;
				}
				if (same) {
					// Reusing the stored array keeps holder.path usable as an identity key into
					// domainPaths.
					data = node.get(paths);
					pathPattern = paths;
					break;
				}
			}
		}

		if (data != null) {
			data.add(URL);
		} else {
			data = new ArrayList<String>();
			pathPattern = parts;
			data.add(URL);
			node.put(parts, data);
		}
		URLFormat holder = new URLFormat();
		holder.host = domain;
		holder.path = pathPattern;
		holder.genericForm = domain + "/" + String.join("/", pathPattern); 
		return holder;
	}

	private static URLFormat addQuery(String domain, String query, String URL) {
		HashMap<Set<String>, ArrayList<String>> node = domainQueries.get(domain);
		if (node == null) {
			node = new HashMap<Set<String>, ArrayList<String>>();
			domainQueries.put(domain, node);
		}
		// TreeMap keys come sorted, so "b=1&a=2" yields the names a and b and a genericForm of
		// "host?a&b".
		Set<String> queryKey = splitQuery(query).keySet();
		Set<String> queryPattern = null;
		for (Set<String> pattern: node.keySet()) {
			if (pattern.equals(queryKey)) {
				node.get(pattern).add(URL);
				queryPattern = pattern;
				break;
			}
		}
		if (queryPattern == null) {
			ArrayList<String> data = new ArrayList<String>();
			queryPattern = queryKey;
			data.add(URL);
			node.put(queryPattern, data);
		}
		URLFormat holder = new URLFormat();
		holder.host = domain;
		holder.query = queryPattern;
		holder.genericForm = domain + "?" + String.join("&", queryPattern);
		return holder;
	}

	private static URLFormat addPathQuery(String domain, String path, String query, String URL) {
		HashMap<String[], HashMap<Set<String>, ArrayList<String>>> node = domainPathQueries.get(domain);
		if (node == null) {
			node = new HashMap<String[], HashMap<Set<String>, ArrayList<String>>>();
			domainPathQueries.put(domain, node);
		}
		String[] parts = path.split("/");
		int length = parts.length;
		HashMap<Set<String>, ArrayList<String>> subNode = null;
		Set<String> queryKey = splitQuery(query).keySet();
		String[] pathPattern = null;
		Set<String> queryPattern = null;
		for (String[] paths: node.keySet()) {
			if (paths.length == length) {
				boolean same = true;
				for (int i = 0; i < length; i++) {
					same = paths[i].equals(parts[i]);
					if (!same) break;
				}
				if (same) {
					subNode = node.get(paths);
					pathPattern = paths;
					break;
				}
			}
		}
		// A matching path pattern already exists, so look for an equal parameter-name set under it
		// before adding a new one.
		if (subNode != null) {
			for (Set<String> subPattern: subNode.keySet()) {
				if (subPattern.equals(queryKey)) {
					subNode.get(subPattern).add(URL);
					queryPattern = subPattern;
					break;
				}
			}
			if (queryPattern == null) {
				ArrayList<String> data = new ArrayList<String>();
				queryPattern = queryKey;
				data.add(URL);
				subNode.put(queryPattern, data);
			}
		} else {
			// First URL with this path under this host: a new path entry holding a single query
			// bucket.
			ArrayList<String> data = new ArrayList<String>();
			pathPattern = parts;
			queryPattern =  queryKey;
			data.add(URL);
			subNode = new HashMap<Set<String>, ArrayList<String>>();
			subNode.put(queryPattern, data);
			node.put(parts, subNode);
		}
		URLFormat holder = new URLFormat();
		holder.host = domain;
		holder.path = pathPattern;
		holder.query = queryPattern;
		holder.genericForm =  domain + "/" + String.join("/", pathPattern) + "?" + String.join("&", queryPattern);
		return holder;
	}
	
	/**
	 * Returns the parameter-name set for a URL previously classified with both a path and a query,
	 * or null otherwise, including for relative URLs starting with "/" and URLs never classified.
	 */
	public  static Set<String> shouldIgnoreQuery(String URL) {
		Set<String> result = null;
		if (!URL.startsWith("/")) {
			if (!URL.startsWith("http")) {
				URL = "http://" + URL;
			}
			URLFormat holder = urlMapper.get(URL);
			if (holder != null && holder.path != null && holder.query != null) {
				HashMap<String[], HashMap<Set<String>, ArrayList<String>>> pathQueries = domainPathQueries.get(holder.host);
				if (pathQueries != null) {
					// holder.path is the stored key array itself, so this identity-based get finds
					// the bucket.
					HashMap<Set<String>, ArrayList<String>> queries = pathQueries.get(holder.path);
					if (queries != null) {
						ArrayList<String> data = queries.get(holder.query);
						if (data != null && data.size() > 0) {
							result = holder.query;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Maps each parameter name, in sorted order, to its values in order of appearance; duplicates
	 * such as "a=1&a=2" give a mapped to 1 and 2.
	 */
	public static TreeMap<String, ArrayList<String>> splitQuery(String query) {
		TreeMap<String, ArrayList<String>> queryPairs = new TreeMap<String, ArrayList<String>>();
		String[] pairs = query.split("&");
		try {
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				// The name is decoded only when "=" appears after index 0; pairs such as "flag" or
				// "=x" are kept raw as whole-pair keys.
				String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
				if (!queryPairs.containsKey(key)) {
					queryPairs.put(key, new ArrayList<String>());
				}
				// The value is null for "flag" or "a=", so the list length still counts
				// occurrences.
				String value = (idx > 0) && (pair.length() > idx + 1) ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
				queryPairs.get(key).add(value);
			}
		} catch (UnsupportedEncodingException e) {
			queryPairs.clear();
		}
		return queryPairs;
	}

	/**
	 * Masks the value after the first "jsessionid" (lowercase searched first, then uppercase) in
	 * place and returns the same builder.
	 */
	public static StringBuilder removeJSessionID(StringBuilder sb) {
		int jsessionid = sb.indexOf("jsessionid");
		if (jsessionid == -1) {
			jsessionid = sb.indexOf("JSESSIONID");
		}
		if (jsessionid != -1) {
			int semicolon = sb.indexOf(";", jsessionid);
			int question = sb.indexOf("?", jsessionid);
			// The value ends at the nearest ";" or "?" after the marker, else at the end, e.g.
			// "/a;jsessionid=ABC?x=1" becomes "/a;jsessionid=__SESSION__?x=1".
			int end;
			if (semicolon != -1 && question != -1) {
				end = Math.min(semicolon, question);
			} else {
				if (semicolon != -1 && question == -1) {
					end = semicolon;
				} else {
					if (semicolon == -1 && question != -1) {
						end = question;
					} else {
						end = sb.length();
					}
				}
			}
			int equals = sb.indexOf("=", jsessionid);
			sb.replace(equals + 1, end, "__SESSION__");
		}
		return sb;
	}

	/**
	 * Uses the same span rule as the builder version, but String.replace swaps every occurrence of
	 * the extracted value in the URL, not only the one after the marker.
	 */
	public static String removeJSessionID(String url) {
		String clean = url;
		int jsessionid = url.indexOf("jsessionid");
		if (jsessionid == -1) {
			jsessionid = url.indexOf("JSESSIONID");
		}
		if (jsessionid != -1) {
			int semicolon = url.indexOf(';', jsessionid);
			int question = url.indexOf('?', jsessionid);
			int end;
			if (semicolon != -1 && question != -1) {
				end = Math.min(semicolon, question);
			} else {
				if (semicolon != -1 && question == -1) {
					end = semicolon;
				} else {
					if (semicolon == -1 && question != -1) {
						end = question;
					} else {
						end = url.length();
					}
				}
			}
			int equals = url.indexOf('=', jsessionid);
			String session = url.substring(equals + 1, end);
			clean = url.replace(session, "__SESSION__");
		}
		return clean;
	}

	/**
	 * Counts how many leading segments match, up to length; both arrays must have at least length
	 * elements.
	 */
	private static int pathStart(String[] a, String[] b, int length) {
		int i = 0;
		while ((i < length) && a[i].equals(b[i])) {
			i++;
		}
		return i;
	}

	/**
	 * Dumps the domain, path and path-plus-query groupings to standard output, writing each query
	 * parameter as "name=@" joined by "&"; the query-only grouping is not printed.
	 */
	private static void show() {
		System.out.println("Domain");
		for(String key: domains.keySet()) {
			System.out.println("\t" + key);
			ArrayList<String> urls = domains.get(key);
			for (String line: urls) {
				System.out.println("\t\t" + line);
			}
		}

		System.out.println("=================================================");
		System.out.println("Domain/Path");
		for(String key: domainPaths.keySet()) {
			System.out.println("\t" + key);
			for(String[] paths: domainPaths.get(key).keySet()) {
				String domainPath = key;
				for(String part : paths){
					domainPath += "/" + part;
				}
				System.out.println("\t\t" + domainPath);
				ArrayList<String> urls = domainPaths.get(key).get(paths);
				for (String line: urls) {
					System.out.println("\t\t\t" + line);
				}
			}
		}

		System.out.println("=================================================");
		System.out.println("Domain/Path/Query");
		for(String key: domainPathQueries.keySet()) {
			System.out.println("\t" + key);
			for(String[] paths:domainPathQueries.get(key).keySet()) {
				String domainPath = key;
				for (String part : paths) {
					domainPath += "/" + part;
				}
				System.out.println("\t\t" + domainPath);
				for (Set<String> queries : domainPathQueries.get(key).get(paths).keySet()) {
					String domainPathQuery = domainPath + "?";
					for (String param: queries) {
						domainPathQuery += param + "=@&";
					}
					// Drops the trailing "&" left by the loop.
					int length = domainPathQuery.length();
					System.out.println("\t\t\t" + domainPathQuery.substring(0, length - 1));
					ArrayList<String> urls = domainPathQueries.get(key).get(paths).get(queries);
					for (String line : urls) {
						System.out.println("\t\t\t\t" + line);
					}
				}
			}
		}
	}
	
	/**
	 * Prints one pattern per classified URL, in hash order rather than input order.
	 */
	private static void print() {
		for (String key: urlMapper.keySet()) {
			System.out.println(urlMapper.get(key).genericForm);
		}
	}


	/**
	 * Any exception, including a missing file, ends main silently.
	 */
	public static void main(String[] args) throws Exception {
		Path file = Paths.get("test/master.har");
		try (BufferedReader br = Files.newBufferedReader(file)) {
			// process the file line by line
			String line = null;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				if (line.indexOf("\"url\":") != -1) {
					sb.append(line.substring(line.indexOf(": ") + 3, line.lastIndexOf("\""))).append("\n");
				}
			}
			System.out.println(sb.toString());
			String[] urls = sb.toString().split("\n");
			for (String locator : urls) {
				classify(locator);
			}
			print();
		} catch (Exception e) {
		}
	}
}
