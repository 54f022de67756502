package com.peldaria.enterprise.util;

import java.util.Set;

/**
 * Generic form of a URL: its host, the pattern of its path and the names of its query.
 */
public class URLFormat {

	public String host;
	public String genericForm;
	public String[] path;
	public Set<String> query;

}
