package com.peldaria.ds.util;

import com.peldaria.ds.config.HeaderElements;
import com.peldaria.ds.config.HttpResponse;
import com.peldaria.enterprise.tool.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HeaderExtractor {

	/**
	 * True when nothing came back: the server had closed the kept-alive
	 * connection, so the request has to be sent again on a new one.
	 */
	public static boolean isCloseRequest(byte[] data) {
		return data == null || data.length == 0;
	}

	/**
	 * Splits a response as read by HttpStreamHandler into its status, headers
	 * and body. A chunked or compressed body is decoded into modifiedData.
	 */
	public static HttpResponse getResponse(byte[] data, int ms) throws Exception {
		HttpResponse response = new HttpResponse();
		response.data = data;
		response.time = ms;
		response.headers = new HeaderElements();
		int end = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		response.dataOffset = end < 0 ? data.length : end + 4;
		String[] lines = new String(data, 0, end < 0 ? data.length : end, StandardCharsets.ISO_8859_1).split("\r\n");
		response.statusLine = lines[0];
		response.status = Integer.parseInt(lines[0].split(" ")[1].trim());
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0)
				response.headers.addHeader(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
		}
		byte[] body = null;
		String transfer = response.getHeader("Transfer-Encoding");
		if (transfer != null && transfer.toLowerCase().contains("chunked"))
			body = dechunk(data, response.dataOffset);
		String encoding = response.getHeader("Content-Encoding");
		if (encoding != null && (encoding.equalsIgnoreCase("gzip") || encoding.equalsIgnoreCase("deflate"))) {
			InputStream compressed = body != null ? new ByteArrayInputStream(body)
					: new ByteArrayInputStream(data, response.dataOffset, data.length - response.dataOffset);
			compressed = encoding.equalsIgnoreCase("gzip") ? new GZIPInputStream(compressed) : new InflaterInputStream(compressed);
			body = StreamUtils.readBynaryStream(compressed);
		}
		response.modifiedData = body;
		return response;
	}

	private static byte[] dechunk(byte[] data, int offset) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int pos = offset;
		while (pos < data.length) {
			int lineEnd = indexOf(data, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			String sizeLine = new String(data, pos, lineEnd - pos, StandardCharsets.ISO_8859_1);
			int semicolon = sizeLine.indexOf(';');
			int size = Integer.parseInt((semicolon < 0 ? sizeLine : sizeLine.substring(0, semicolon)).trim(), 16);
			if (size == 0)
				break;
			out.write(data, lineEnd + 2, size);
			pos = lineEnd + 2 + size + 2;
		}
		return out.toByteArray();
	}

	private static int indexOf(byte[] data, byte[] what) {
		return indexOf(data, what, 0);
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
