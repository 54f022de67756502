/*
 * Stands in for Jira's REST API as ci.UpdateJiraTicket calls it, over HTTPS with a self-signed key made at start
 * (keytool of the running JDK; certificate for 127.0.0.1 and localhost):
 *  - GET  /rest/api/<v>/issue/createmeta: checks the Basic credentials and lists the projects it keeps;
 *  - POST /rest/api/<v>/issue/<ticket>/comment {"body":...}: checks the credentials and that the ticket's project
 *    (the key before the "-") exists, and keeps the comment for the ticket.
 * It keeps user peldaria/peldaria and project PEL. The url of the jiraCreds file points the task
 * at it; the client trusts the key when the trust store it writes is the JVM's (javax.net.ssl.trustStore).
 * Start: JiraStandIn.start(port) (0 = a free port), or main [port] (default 8443), which prints where it listens.
 */
package com.peldaria.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public class JiraStandIn {

	public static final int DEFAULT_PORT = 8443;
	public static final String STORE_PASSWORD = "jira-stand-in";

	private static final Pattern CREATEMETA = Pattern.compile("/rest/api/[^/]+/issue/createmeta");
	private static final Pattern COMMENT = Pattern.compile("/rest/api/[^/]+/issue/([^/]+)/comment");

	private final Server server;
	private final File keyStore;
	private final Map<String, String> users = new HashMap<String, String>();
	private final List<String> projects;
	private final Map<String, List<String>> comments = new ConcurrentHashMap<String, List<String>>();

	private JiraStandIn(int port, Map<String, String> users, List<String> projects) throws Exception {
		this.users.putAll(users);
		this.projects = projects;
		keyStore = File.createTempFile("jira-stand-in", ".p12");
		keyStore.delete();
		keyStore.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
				"jira", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost", "-ext",
				"SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass",
				STORE_PASSWORD, "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
		String output = IOUtils.toString(keytool.getInputStream(), StandardCharsets.UTF_8);
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(keyStore.getPath());
		ssl.setKeyStorePassword(STORE_PASSWORD);
		ssl.setKeyStoreType("PKCS12");
		server = new Server();
		ServerConnector connector = new ServerConnector(server, ssl);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new Api()), "/*");
		server.setHandler(context);
	}

	/** Starts it with user peldaria/peldaria and project PEL. */
	public static JiraStandIn start(int port) throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		users.put("peldaria", "peldaria");
		JiraStandIn jira = new JiraStandIn(port, users, Arrays.asList("PEL"));
		jira.server.start();
		return jira;
	}

	public void stop() throws Exception {
		server.stop();
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public String getURL() {
		return "https://127.0.0.1:" + getPort();
	}

	/** The key store holding the self-signed certificate, usable as the client's trust store (PKCS12). */
	public File getTrustStore() {
		return keyStore;
	}

	/** The comments received for the ticket, oldest first. */
	public List<String> getComments(String ticket) {
		List<String> list = comments.get(ticket);
		return list == null ? new ArrayList<String>() : list;
	}

	private class Api extends HttpServlet {

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			try {
				createmeta(request, response);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}

		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			try {
				comment(request, response);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}

		private void createmeta(HttpServletRequest request, HttpServletResponse response) throws Exception {
			if (!CREATEMETA.matcher(request.getRequestURI()).matches()) {
				reply(response, 404, errors("Not found: " + request.getRequestURI()));
			} else if (user(request) == null) {
				reply(response, 401, errors("You are not authenticated."));
			} else {
				JSONArray list = new JSONArray();
				for (String key : projects) {
					list.put(new JSONObject().put("key", key).put("name", key).put("issuetypes", new JSONArray()));
				}
				reply(response, 200, new JSONObject().put("expand", "projects").put("projects", list));
			}
		}

		private void comment(HttpServletRequest request, HttpServletResponse response) throws Exception {
			Matcher matcher = COMMENT.matcher(request.getRequestURI());
			String user = user(request);
			if (!matcher.matches()) {
				reply(response, 404, errors("Not found: " + request.getRequestURI()));
			} else if (user == null) {
				reply(response, 401, errors("You are not authenticated."));
			} else if (!projects.contains(matcher.group(1).replaceAll("-.*", ""))) {
				reply(response, 404, errors("Issue does not exist or you do not have permission to see it."));
			} else {
				String body;
				try {
					body = new JSONObject(IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8)).getString("body");
				} catch (Exception e) {
					reply(response, 400, errors("Comment body can not be empty!"));
					return;
				}
				List<String> list = comments.get(matcher.group(1));
				if (list == null) {
					list = new ArrayList<String>();
					comments.put(matcher.group(1), list);
				}
				list.add(body);
				reply(response, 201, new JSONObject().put("id", String.valueOf(list.size())).put("body", body)
						.put("author", new JSONObject().put("name", user)));
			}
		}

		/** The user of valid Basic credentials, else null. */
		private String user(HttpServletRequest request) {
			String header = request.getHeader("Authorization");
			if (header == null || !header.startsWith("Basic ")) {
				return null;
			}
			String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()),
					StandardCharsets.UTF_8).split(":", 2);
			return credentials.length == 2 && credentials[1].equals(users.get(credentials[0])) ? credentials[0] : null;
		}

		private JSONObject errors(String message) throws Exception {
			return new JSONObject().put("errorMessages", new JSONArray().put(message));
		}

		private void reply(HttpServletResponse response, int status, JSONObject body) throws IOException {
			response.setStatus(status);
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(body.toString());
		}
	}

	/** Starts the stand-in on port 8443 (or args[0]) and prints where and how to trust it. */
	public static void main(String[] args) throws Exception {
		// Jetty logs everything at DEBUG through logback without a configuration
		((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME))
				.setLevel(ch.qos.logback.classic.Level.WARN);
		JiraStandIn jira = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Jira stand-in at " + jira.getURL() + " (user peldaria/peldaria, project PEL); trust it with"
				+ " -Djavax.net.ssl.trustStore=" + jira.getTrustStore() + " -Djavax.net.ssl.trustStorePassword="
				+ STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
	}
}
