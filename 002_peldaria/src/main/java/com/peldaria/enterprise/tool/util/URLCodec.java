/*
 * A lazily created single instance form-encodes and decodes strings and char arrays as UTF-8
 * through URLEncoder and URLDecoder, so a space becomes '+' and each non-ASCII character becomes
 * %XX byte escapes.
 */
package com.peldaria.enterprise.tool.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Encode/Decoder URL
 * 
 */
public class URLCodec implements Codec {

	private static URLCodec codec = null;

	private URLCodec() {
	}

	public static URLCodec getInstance() {
		if (codec == null) {
			codec = new URLCodec();
		}
		return codec;
	}

	@Override
	public final String encode(String chars) {
		try {
			return URLEncoder.encode(chars, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// Every Java platform must support UTF-8, so this fallback of returning the input
			// unchanged is not expected to run.
			return chars;
		}
	}

	@Override
	public final char[] encode(char[] chars) {
		try {
			return URLEncoder.encode(new String(chars), "UTF-8").toCharArray();
		} catch (UnsupportedEncodingException ex) {
			return chars;
		}
	}

	@Override
	public final char[] decode(char[] chars) {
		try {
			return URLDecoder.decode(new String(chars), "UTF-8").toCharArray();
		} catch (UnsupportedEncodingException ex) {
			return chars;
		}
	}

	@Override
	public final String decode(String chars) {
		try {
			return URLDecoder.decode(chars, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return chars;
		}
	}
}
