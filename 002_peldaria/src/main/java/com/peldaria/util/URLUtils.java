/*
 * URL-encodes a parameter as UTF-8 with spaces as %20; literal pluses become %2B.
 */
package com.peldaria.util;

import java.net.URLEncoder;

public class URLUtils {

	public static String encodeParam(String param) throws Exception{
		return URLEncoder.encode(param, "UTF-8").replaceAll("\\+", "%20");
	}
}
