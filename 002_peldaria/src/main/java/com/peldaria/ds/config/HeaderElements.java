package com.peldaria.ds.config;

import com.peldaria.enterprise.util.Pair;

import java.util.ArrayList;

public class HeaderElements {

	/** The headers in their order, name first. */
	public final ArrayList<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
	/** Mime type, and the charset or boundary that came with it. */
	public Pair<String, String> contentType;

	public void addHeader(String name, String value) {
		headers.add(new Pair<String, String>(name, value));
		if (name.equalsIgnoreCase("Content-Type")) {
			String[] parts = value.split(";", 2);
			String parameter = parts.length > 1 ? parts[1].trim() : null;
			if (parameter != null && parameter.contains("="))
				parameter = parameter.substring(parameter.indexOf('=') + 1).trim().replace("\"", "");
			contentType = new Pair<String, String>(parts[0].trim(), parameter);
		}
	}

	/** The value of the first header of that name, in any case; null if none. */
	public String getHeader(String name) {
		for (Pair<String, String> header : headers)
			if (header.first.equalsIgnoreCase(name))
				return header.second;
		return null;
	}

	public void removeHeader(String name) {
		for (int i = headers.size() - 1; i >= 0; i--)
			if (headers.get(i).first.equalsIgnoreCase(name))
				headers.remove(i);
	}

	/** Each header as a "name: value" line. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Pair<String, String> header : headers)
			sb.append(header.first).append(": ").append(header.second).append("\r\n");
		return sb.toString();
	}
}
