/*
 * Stands in for the DS3 "Test Designer" recording proxy (the maker's server, not to be had here):
 * the control URLs /ds/dyn/socket/* that servicesuite.http.HttpClient calls (startSocket, startAnySocket,
 * stopSocket, startSocketRecording, stopSocketRecording, consumeSocketHAR) and the forwarding sockets
 * they open: plain HTTP proxies that pass each request on to its server and, while recording, keep each
 * exchange as a HAR entry. HTTPS (CONNECT) is not forwarded.
 */
package com.peldaria.stubs;

import com.peldaria.ds.config.HttpResponse;
import com.peldaria.ds.util.HeaderExtractor;
import com.peldaria.ds.util.HttpStreamHandler;
import com.peldaria.ds.util.SocketUtils;
import com.peldaria.enterprise.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONArray;
import org.json.JSONObject;

public class DesignerProxyStandIn {

	private static final String CONTROL = "/ds/dyn/socket/";
	private final Server server;
	private final Map<Integer, ForwardingSocket> sockets = new ConcurrentHashMap<Integer, ForwardingSocket>();

	private DesignerProxyStandIn(int port) {
		server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		server.setHandler(new AbstractHandler() {
			public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
					throws IOException {
				baseRequest.setHandled(true);
				control(target, request, response);
			}
		});
	}

	/** Starts the control server on the port (0 = a free one). */
	public static DesignerProxyStandIn start(int port) throws Exception {
		DesignerProxyStandIn standIn = new DesignerProxyStandIn(port);
		standIn.server.start();
		return standIn;
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** Stops the control server and every forwarding socket. */
	public void stop() throws Exception {
		for (ForwardingSocket socket : sockets.values())
			socket.close();
		sockets.clear();
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		DesignerProxyStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
		System.out.println("DS3 designer proxy stand-in on http://localhost:" + standIn.getPort() + CONTROL);
	}

	private void control(String target, HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (!target.startsWith(CONTROL)) {
			response.sendError(404);
			return;
		}
		String action = target.substring(CONTROL.length());
		String answer;
		switch (action) {
		case "startSocket":
			answer = String.valueOf(open(Integer.parseInt(request.getParameter("portNumber"))));
			break;
		case "startAnySocket":
			answer = String.valueOf(open(0));
			break;
		case "stopSocket":
			ForwardingSocket stopped = sockets.remove(Integer.parseInt(request.getParameter("stoptSocket")));
			if (stopped != null)
				stopped.close();
			answer = String.valueOf(stopped != null);
			break;
		case "startSocketRecording":
		case "stopSocketRecording":
			ForwardingSocket recorded = sockets.get(Integer.parseInt(request.getParameter("portNumber")));
			if (recorded != null)
				recorded.recording = action.equals("startSocketRecording");
			answer = String.valueOf(recorded != null);
			break;
		case "consumeSocketHAR":
			ForwardingSocket consumed = sockets.get(Integer.parseInt(request.getParameter("portNumber")));
			if (consumed == null) {
				response.sendError(404, "No socket on port " + request.getParameter("portNumber"));
				return;
			}
			answer = consumed.consume().toString();
			break;
		default:
			response.sendError(404, "Unknown socket action " + action);
			return;
		}
		response.setContentType("text/plain;charset=utf-8");
		response.getWriter().write(answer);
	}

	private synchronized int open(int port) throws IOException {
		if (port != 0 && sockets.containsKey(port))
			return port;
		ForwardingSocket socket = new ForwardingSocket(port);
		sockets.put(socket.server.getLocalPort(), socket);
		return socket.server.getLocalPort();
	}

	/** A plain HTTP proxy on one port that records what passes while asked to. */
	static class ForwardingSocket implements Runnable {
		final ServerSocket server;
		volatile boolean recording;
		private JSONArray har = new JSONArray();

		ForwardingSocket(int port) throws IOException {
			server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			start(this);
		}

		synchronized JSONArray consume() {
			JSONArray entries = har;
			har = new JSONArray();
			return entries;
		}

		void close() {
			try {
				server.close();
			} catch (IOException e) {
			}
		}

		public void run() {
			while (!server.isClosed()) {
				try {
					final Socket client = server.accept();
					start(new Runnable() {
						public void run() {
							serve(client);
						}
					});
				} catch (IOException e) {
					// closed
				}
			}
		}

		private static void start(Runnable runnable) {
			Thread thread = new Thread(runnable, "ds3-forward");
			thread.setDaemon(true);
			thread.start();
		}

		/** Forwards the requests of one client connection until it closes. */
		private void serve(Socket client) {
			try {
				InputStream in = client.getInputStream();
				OutputStream out = client.getOutputStream();
				byte[] request;
				while ((request = HttpStreamHandler.getHTTPData(in)).length > 0) {
					Date started = new Date();
					byte[] answer = forward(request);
					out.write(answer);
					out.flush();
					HttpResponse response = HeaderExtractor.getResponse(answer, (int) (System.currentTimeMillis() - started.getTime()));
					if (recording)
						record(started, request, response);
					if (response.close())
						break;
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				SocketUtils.closeAll(client, null, null);
			}
		}

		/** Sends the request (absolute target) to its server and returns the whole response. */
		private byte[] forward(byte[] request) throws Exception {
			String head = head(request);
			String[] requestLine = head.split("\r\n")[0].split(" ");
			if (requestLine[0].equals("CONNECT") || !requestLine[1].startsWith("http://"))
				return "HTTP/1.1 501 Not Implemented\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			URL url = new URL(requestLine[1]);
			StringBuilder sent = new StringBuilder(requestLine[0] + " " + url.getFile() + " " + requestLine[2] + "\r\n");
			String[] lines = head.split("\r\n");
			for (int i = 1; i < lines.length; i++) {
				String name = lines[i].substring(0, lines[i].indexOf(':')).trim().toLowerCase();
				if (!name.startsWith("proxy-") && !name.equals("connection"))
					sent.append(lines[i]).append("\r\n");
			}
			sent.append("Connection: close\r\n\r\n");
			Socket server = new Socket(url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
			try {
				OutputStream out = server.getOutputStream();
				out.write(sent.toString().getBytes(StandardCharsets.ISO_8859_1));
				out.write(request, head.length(), request.length - head.length());
				out.flush();
				return HttpStreamHandler.getHTTPData(server.getInputStream());
			} finally {
				SocketUtils.closeAll(server, null, null);
			}
		}

		private static String head(byte[] message) {
			String text = new String(message, StandardCharsets.ISO_8859_1);
			return text.substring(0, text.indexOf("\r\n\r\n") + 4);
		}

		private synchronized void record(Date started, byte[] request, HttpResponse response) throws Exception {
			String head = head(request);
			String[] lines = head.split("\r\n");
			String[] requestLine = lines[0].split(" ");
			JSONObject req = new JSONObject();
			req.put("method", requestLine[0]);
			req.put("url", requestLine[1]);
			req.put("httpVersion", requestLine[2]);
			JSONArray headers = new JSONArray();
			String mime = null;
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				headers.put(nameValue(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim()));
				if (lines[i].substring(0, colon).trim().equalsIgnoreCase("Content-Type"))
					mime = lines[i].substring(colon + 1).trim();
			}
			req.put("headers", headers);
			JSONArray query = new JSONArray();
			String queryString = new URL(requestLine[1]).getQuery();
			if (queryString != null)
				for (String parameter : queryString.split("&")) {
					String[] parts = parameter.split("=", 2);
					query.put(nameValue(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : ""));
				}
			req.put("queryString", query);
			req.put("cookies", new JSONArray());
			req.put("headersSize", head.length());
			req.put("bodySize", request.length - head.length());
			if (request.length > head.length()) {
				JSONObject postData = new JSONObject();
				postData.put("mimeType", mime == null ? "" : mime);
				postData.put("text", new String(request, head.length(), request.length - head.length(), StandardCharsets.UTF_8));
				req.put("postData", postData);
			}
			JSONObject res = new JSONObject();
			String[] statusLine = response.statusLine.split(" ", 3);
			res.put("status", response.status);
			res.put("statusText", statusLine.length > 2 ? statusLine[2] : "");
			res.put("httpVersion", statusLine[0]);
			JSONArray responseHeaders = new JSONArray();
			for (Pair<String, String> header : response.headers.headers)
				responseHeaders.put(nameValue(header.first, header.second));
			res.put("headers", responseHeaders);
			res.put("cookies", new JSONArray());
			JSONObject content = new JSONObject();
			String body = response.getDataString();
			content.put("size", body.length());
			String type = response.getHeader("Content-Type");
			content.put("mimeType", type == null ? "" : type);
			content.put("text", body);
			res.put("content", content);
			String location = response.getHeader("Location");
			res.put("redirectURL", location == null ? "" : location);
			res.put("headersSize", response.dataOffset);
			res.put("bodySize", response.data.length - response.dataOffset);
			JSONObject entry = new JSONObject();
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			entry.put("startedDateTime", iso.format(started));
			entry.put("time", response.time);
			entry.put("request", req);
			entry.put("response", res);
			entry.put("cache", new JSONObject());
			JSONObject timings = new JSONObject();
			timings.put("send", 0);
			timings.put("wait", response.time);
			timings.put("receive", 0);
			entry.put("timings", timings);
			har.put(entry);
		}

		private static JSONObject nameValue(String name, String value) throws Exception {
			JSONObject pair = new JSONObject();
			pair.put("name", name);
			pair.put("value", value);
			return pair;
		}
	}
}
