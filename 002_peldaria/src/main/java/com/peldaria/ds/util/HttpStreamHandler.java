package com.peldaria.ds.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

public class HttpStreamHandler {

	/**
	 * Reads one whole HTTP message from the stream as it came: the header
	 * block, then the body by its Content-Length, in chunks, or up to the end
	 * of the stream. Nothing past the message is read, so a kept-alive socket
	 * can carry the next one. An empty array means the other side had closed
	 * the connection before sending anything.
	 */
	public static byte[] getHTTPData(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] header;
		try {
			header = readHeader(in);
		} catch (SocketException e) {
			return new byte[0];
		}
		if (header.length == 0)
			return header;
		out.write(header);
		String head = new String(header, StandardCharsets.ISO_8859_1);
		String[] lines = head.split("\r\n");
		String[] first = lines[0].split(" ");
		boolean response = first[0].startsWith("HTTP/");
		if (response) {
			int status = Integer.parseInt(first[1].trim());
			if (status < 200 || status == 204 || status == 304)
				return out.toByteArray();
		}
		String length = headerValue(lines, "Content-Length");
		String encoding = headerValue(lines, "Transfer-Encoding");
		if (encoding != null && encoding.toLowerCase().contains("chunked")) {
			copyChunks(in, out);
		} else if (length != null) {
			int next = Long.parseLong(length.trim()) > 0 ? in.read() : -1;
			if (next == -1)
				return out.toByteArray(); // no body (or none after all: the answer to HEAD)
			out.write(next);
			copy(in, out, Long.parseLong(length.trim()) - 1);
		} else if (response) {
			copy(in, out, -1);
		}
		return out.toByteArray();
	}

	/**
	 * The header block up to and with its empty line; empty when the stream
	 * ends first.
	 */
	public static byte[] readHeader(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int matched = 0;
		int b;
		while (matched < 4 && (b = in.read()) != -1) {
			out.write(b);
			matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
		}
		if (matched < 4 && out.size() > 0)
			throw new EOFException("Connection closed inside the HTTP header");
		return out.toByteArray();
	}

	/**
	 * The value of the first header of that name (in any case) in the lines of
	 * a header block, whose first line is the request or status line; null if
	 * none.
	 */
	public static String headerValue(String[] lines, String name) {
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase(name))
				return lines[i].substring(colon + 1).trim();
		}
		return null;
	}

	private static void copyChunks(InputStream in, ByteArrayOutputStream out) throws IOException {
		while (true) {
			String sizeLine = readLine(in, out);
			int semicolon = sizeLine.indexOf(';');
			long size = Long.parseLong((semicolon < 0 ? sizeLine : sizeLine.substring(0, semicolon)).trim(), 16);
			if (size == 0)
				break;
			copy(in, out, size + 2);
		}
		// trailer lines up to the empty one
		while (!readLine(in, out).isEmpty()) {
		}
	}

	private static String readLine(InputStream in, ByteArrayOutputStream out) throws IOException {
		StringBuilder line = new StringBuilder();
		int b;
		while ((b = in.read()) != '\n') {
			if (b == -1)
				throw new EOFException("Connection closed inside a chunked body");
			out.write(b);
			if (b != '\r')
				line.append((char) b);
		}
		out.write(b);
		return line.toString();
	}

	private static void copy(InputStream in, ByteArrayOutputStream out, long count) throws IOException {
		byte[] buffer = new byte[8192];
		while (count != 0) {
			int read = in.read(buffer, 0, count < 0 ? buffer.length : (int) Math.min(buffer.length, count));
			if (read == -1) {
				if (count < 0)
					return;
				throw new EOFException("Connection closed before the end of the HTTP body");
			}
			out.write(buffer, 0, read);
			if (count > 0)
				count -= read;
		}
	}
}
