package com.peldaria.ds.config;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A response as read from the wire (data, body from dataOffset on) and its
 * parts; modifiedData holds the body decoded from chunks or compression.
 */
public class HttpResponse {

	public String statusLine;
	public int status;
	/** Milliseconds from sending the request to the end of the response. */
	public int time;
	public HeaderElements headers;
	public byte[] data;
	public int dataOffset;
	public byte[] modifiedData;

	public String getHeader(String name) {
		return headers.getHeader(name);
	}

	/** A successful response that the server lets keep. */
	public boolean canBeCached() {
		if (status != 200)
			return false;
		String cacheControl = getHeader("Cache-Control");
		if (cacheControl != null && cacheControl.toLowerCase().matches(".*(no-store|no-cache|private).*"))
			return false;
		String pragma = getHeader("Pragma");
		return pragma == null || !pragma.toLowerCase().contains("no-cache");
	}

	/** The body as text, in the charset of its Content-Type (UTF-8 if none). */
	public String getDataString() {
		Charset charset = StandardCharsets.UTF_8;
		String type = getHeader("Content-Type");
		if (type != null && type.toLowerCase().contains("charset=") && headers.contentType.second != null)
			charset = Charset.forName(headers.contentType.second);
		if (modifiedData != null)
			return new String(modifiedData, charset);
		return new String(data, dataOffset, data.length - dataOffset, charset);
	}

	/** The status line and the headers as they came. */
	public String recreateHeader() {
		return statusLine + "\r\n" + headers + "\r\n";
	}

	/** The server closes the connection after this response. */
	public boolean close() {
		String connection = getHeader("Connection");
		if (connection != null)
			return connection.equalsIgnoreCase("close");
		if (statusLine.startsWith("HTTP/1.0"))
			return true;
		return getHeader("Content-Length") == null && getHeader("Transfer-Encoding") == null
				&& status >= 200 && status != 204 && status != 304;
	}
}
