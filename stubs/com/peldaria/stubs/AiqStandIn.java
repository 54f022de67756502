/*
 * Stands in for the AIQ test server (the engine that commands test nodes, not in the tree) as the CI tasks
 * reach it through enterprise.rest.client.PeldariaRestClient and ci.Ec2Client:
 *  - /TMServer/j_security_check: the servlet container's form login over the users it keeps
 *    (default peldaria/peldaria, role admin; users can be added and change their password);
 *  - /TMServer/rest/<Service>/<method>: REST controllers that extend the project's own
 *    enterprise.rest.ServiceController (Admin, Users, Repository, Scenarios, Blueprint; /rest/Admin/* needs role admin);
 *  - /TMServer/ws/TestNode: the SOAP ping (a tms:ping envelope is answered by a pingResponse);
 *  - a repository: a folder; paths are relative to it, an optional "SERVER/" prefix is dropped.
 * Scenario files (the stand-in's own tiny format, read by AiqScenarios), one testcase per line:
 *      # a comment
 *      <testcase name> = <resource>[, <resource>...]
 * Resources are repository paths relative to the scenario's folder (or to the root when they start with "/").
 * A run executes each testcase once; each resource is a step that passes when the resource was uploaded,
 * and a testcase passes when all its steps pass. A file without testcase lines is an invalid scenario.
 * Start: AiqStandIn.start(port, repositoryFolder) (port 0 = a free one), or main [port [repositoryFolder]]
 * (defaults 8080 and ./aiq-repository) which prints where it listens.
 */
package com.peldaria.stubs;

import com.peldaria.enterprise.rest.AiqControllers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.FormAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Password;
import org.springframework.web.servlet.mvc.Controller;

public class AiqStandIn {

	public static final int DEFAULT_PORT = 8080;
	public static final String VERSION = "AIQ stand-in 1.0";

	private final Server server;
	private final File repository;
	private final UserStore userStore = new UserStore();
	private final Map<String, String[]> roles = new HashMap<String, String[]>();
	private final AiqScenarios scenarios;
	private final AiqBlueprints blueprints;

	private AiqStandIn(int port, File repositoryFolder) throws IOException {
		repository = repositoryFolder.getCanonicalFile();
		repository.mkdirs();
		scenarios = new AiqScenarios(this);
		blueprints = new AiqBlueprints(this);
		addUser("peldaria", "peldaria", "admin");

		server = new Server(new InetSocketAddress("localhost", port));

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
		context.setContextPath("/TMServer");
		HashLoginService loginService = new HashLoginService("AIQ");
		loginService.setUserStore(userStore);
		ConstraintSecurityHandler security = (ConstraintSecurityHandler) context.getSecurityHandler();
		security.setLoginService(loginService);
		security.setAuthenticator(new FormAuthenticator("/login", null, false));
		Constraint admin = new Constraint(Constraint.__FORM_AUTH, "admin");
		admin.setAuthenticate(true);
		ConstraintMapping adminMapping = new ConstraintMapping();
		adminMapping.setPathSpec("/rest/Admin/*");
		adminMapping.setConstraint(admin);
		security.addConstraintMapping(adminMapping);

		final Map<String, Controller> controllers = AiqControllers.create(this);
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				String path = request.getPathInfo() == null ? "" : request.getPathInfo();
				String[] parts = path.split("/");
				Controller controller = parts.length > 2 ? controllers.get(parts[1]) : null;
				if (controller == null) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown service: " + path);
					return;
				}
				try {
					controller.handleRequest(request, response);
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}), "/rest/*");
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
				ping(request, response);
			}
		}), "/ws/TestNode");
		server.setHandler(context);
	}

	/** Starts the stand-in on the port (0 = a free port) over the repository folder. */
	public static AiqStandIn start(int port, File repositoryFolder) throws Exception {
		AiqStandIn standIn = new AiqStandIn(port, repositoryFolder);
		standIn.server.start();
		return standIn;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File folder = new File(args.length > 1 ? args[1] : "aiq-repository");
		AiqStandIn standIn = start(port, folder);
		System.out.println("AIQ stand-in at " + standIn.getURL() + " (user peldaria/peldaria), repository "
				+ standIn.getRepository());
		standIn.server.join();
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** The url the CI files give (consoleDetails form). */
	public String getURL() {
		return "http://localhost:" + getPort() + "/TMServer/ws/TestNode";
	}

	public File getRepository() {
		return repository;
	}

	public AiqScenarios getScenarios() {
		return scenarios;
	}

	public AiqBlueprints getBlueprints() {
		return blueprints;
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** Stops the server after the current answer has gone out. */
	public void shutdownLater() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					server.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/* ---------------------------------------------------------------- users */

	public synchronized void addUser(String user, String password, String role) {
		String[] userRoles = new String[] {role};
		roles.put(user, userRoles);
		userStore.addUser(user, new Password(password), userRoles);
	}

	public synchronized boolean changePassword(String user, String password) {
		if (!roles.containsKey(user)) {
			return false;
		}
		userStore.addUser(user, new Password(password), roles.get(user));
		return true;
	}

	/* ---------------------------------------------------------------- repository */

	/** The repository file of a path ("SERVER/" prefix and leading "/" dropped); refuses paths leaving it. */
	public File file(String path) throws IOException {
		if (path == null) {
			throw new IOException("No path given");
		}
		String relative = path.replace('\\', '/');
		if (relative.startsWith("SERVER/")) {
			relative = relative.substring("SERVER/".length());
		}
		File file = new File(repository, relative).getCanonicalFile();
		if (!file.equals(repository) && !file.getPath().startsWith(repository.getPath() + File.separator)) {
			throw new IOException("Path outside the repository: " + path);
		}
		return file;
	}

	/* ---------------------------------------------------------------- SOAP ping */

	private static final Pattern OPERATION = Pattern.compile("<soapenv:Body>\\s*<(\\w+):(\\w+)[\\s/>]", Pattern.DOTALL);

	private void ping(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String envelope = IOUtils.toString(request.getInputStream(), "UTF-8");
		Matcher matcher = OPERATION.matcher(envelope);
		response.setContentType("text/xml;charset=UTF-8");
		String answer;
		if (matcher.find() && matcher.group(2).equals("ping")) {
			answer = "<ns1:pingResponse xmlns:ns1=\"http://tmserver.tm.pushtotest.com\"><pingReturn>" + VERSION
					+ "</pingReturn></ns1:pingResponse>";
		} else {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			answer = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>Unknown operation</faultstring></soapenv:Fault>";
		}
		response.getWriter().print("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + answer
				+ "</soapenv:Body></soapenv:Envelope>");
	}
}
