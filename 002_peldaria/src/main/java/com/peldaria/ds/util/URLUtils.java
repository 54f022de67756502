package com.peldaria.ds.util;

import java.net.MalformedURLException;
import java.net.URL;

public class URLUtils {

	/**
	 * host[:port] of the url, with "scheme://" before it when asked.
	 */
	public static String getHostData(URL url, boolean withScheme) {
		String hostData = url.getHost();
		if (url.getPort() != -1)
			hostData += ":" + url.getPort();
		return withScheme ? url.getProtocol() + "://" + hostData : hostData;
	}

	/**
	 * One form for every way of writing the same resource: scheme and host in
	 * lower case, no default port, no fragment, "/" for an empty path.
	 */
	public static String getCanonicalURL(String urlS) throws MalformedURLException {
		URL url = new URL(urlS);
		String protocol = url.getProtocol().toLowerCase();
		String canonical = protocol + "://" + url.getHost().toLowerCase();
		if (url.getPort() != -1 && url.getPort() != url.getDefaultPort())
			canonical += ":" + url.getPort();
		String file = url.getFile();
		return canonical + (file.isEmpty() ? "/" : file);
	}
}
