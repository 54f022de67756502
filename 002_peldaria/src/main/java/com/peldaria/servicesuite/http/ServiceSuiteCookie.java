package com.peldaria.servicesuite.http;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * A cookie of a Set-Cookie header, as java.net.HttpCookie parses it.
 */
public class ServiceSuiteCookie {

	private final HttpCookie cookie;

	private ServiceSuiteCookie(HttpCookie cookie) {
		this.cookie = cookie;
	}

	/** The cookies of a "Set-Cookie: ..." header line. */
	public static List<ServiceSuiteCookie> parse(String header) {
		List<ServiceSuiteCookie> cookies = new ArrayList<ServiceSuiteCookie>();
		for (HttpCookie cookie : HttpCookie.parse(header))
			cookies.add(new ServiceSuiteCookie(cookie));
		return cookies;
	}

	public String getName() {
		return cookie.getName();
	}

	public String getValue() {
		return cookie.getValue();
	}

	public String getComment() {
		return cookie.getComment();
	}

	public String getCommentURL() {
		return cookie.getCommentURL();
	}

	public boolean getDiscard() {
		return cookie.getDiscard();
	}

	public String getDomain() {
		return cookie.getDomain();
	}

	public boolean isHttpOnly() {
		return cookie.isHttpOnly();
	}

	public long getMaxAge() {
		return cookie.getMaxAge();
	}

	public String getPath() {
		return cookie.getPath();
	}

	public String getPortlist() {
		return cookie.getPortlist();
	}

	public boolean getSecure() {
		return cookie.getSecure();
	}

	public int getVersion() {
		return cookie.getVersion();
	}
}
