package com.peldaria.ds.config;

import com.peldaria.platform.ProxyConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A request as it goes on the wire: its request line, headers and body. The
 * target of the request line is a path or an absolute URL; the Host header
 * (which carries the port) gives the server of a path.
 */
public class HttpRequest {

	public final String requestLine;
	public final String host;
	public boolean https;
	public HeaderElements headers = new HeaderElements();
	public byte[] data;
	public int dataOffset;

	public HttpRequest(String requestLine, String host, boolean https) {
		this.requestLine = requestLine;
		this.host = host;
		this.https = https;
	}

	/** The absolute URL the request goes to. */
	public String url() {
		String target = requestLine.split(" ")[1];
		if (target.matches("(?i)https?://.*"))
			return target;
		String hostData = headers.getHeader("Host");
		return (https ? "https://" : "http://") + (hostData != null ? hostData : host) + target;
	}

	public void addHeader(String name, String value) {
		headers.addHeader(name, value);
	}

	/** The body: data from offset on; sets the Content-Length. */
	public void setBinary(byte[] data, int offset) {
		this.data = data;
		this.dataOffset = offset;
		headers.removeHeader("Content-Length");
		headers.addHeader("Content-Length", String.valueOf(data.length - offset));
	}

	/** An url-encoded form body from offset on. */
	public void setFormData(byte[] data, int offset) {
		setBinary(data, offset);
	}

	/** The request line and the headers, as sent to the server. */
	public String recreateHeader() {
		return requestLine + "\r\n" + headers + "\r\n";
	}

	/**
	 * Writes the request: to a proxy with the absolute URL as target (and the
	 * Basic credentials of the proxy, when it has them), else with the path
	 * only; then the headers and the body.
	 */
	public void streamOut(OutputStream out, boolean viaProxy, ProxyConfig proxy) throws IOException {
		String[] parts = requestLine.split(" ");
		String url = url();
		String target = url;
		if (!viaProxy) {
			int pathStart = url.indexOf('/', url.indexOf("://") + 3);
			target = pathStart < 0 ? "/" : url.substring(pathStart);
		}
		String line = parts[0] + " " + target + " " + (parts.length > 2 ? parts[2] : "HTTP/1.1");
		// the answer to HEAD may announce a body that never comes: the server ends it by closing
		String close = parts[0].equals("HEAD") && headers.getHeader("Connection") == null ? "Connection: close\r\n" : "";
		String authorization = viaProxy && proxy != null && proxy.getUser() != null ? "Proxy-Authorization: Basic "
				+ Base64.getEncoder().encodeToString((proxy.getUser() + ":" + proxy.getPassword()).getBytes(StandardCharsets.UTF_8))
				+ "\r\n" : "";
		out.write((line + "\r\n" + headers + close + authorization + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		if (data != null)
			out.write(data, dataOffset, data.length - dataOffset);
		out.flush();
	}
}
