/*
 * Stands in for GitLab's pipeline trigger API (POST /api/v4/projects/<id>/trigger/pipeline with the form
 * fields token, ref and variables[...]), the one GitLab call of ivy.IvyTrigger. The projects, their trigger
 * tokens and branches are given at start. A good token and a known ref create a pipeline (ids counted up)
 * that answers status "pending"; a wrong token answers 404, a missing or unknown ref 400, as GitLab does.
 * IvyTrigger is pointed here by the system property gitlab.url (e.g. http://localhost:8929).
 */
package com.peldaria.stubs;

import java.net.InetSocketAddress;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class GitLabStandIn extends AbstractHandler {

	public static final int DEFAULT_PORT = 8929;

	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Set<String>> refs = new HashMap<String, Set<String>>();
	private int lastPipeline;
	private Server server;

	/**
	 * Starts the stand-in on the port (0 = a free one) with projects given as "projectId:token:ref1,ref2".
	 */
	public static GitLabStandIn start(int port, String... projects) throws Exception {
		GitLabStandIn gitlab = new GitLabStandIn();
		for (String project : projects) {
			String[] parts = project.split(":", 3);
			gitlab.tokens.put(parts[0], parts[1]);
			gitlab.refs.put(parts[0], new HashSet<String>(Arrays.asList(parts[2].split(","))));
		}
		gitlab.server = new Server(new InetSocketAddress("localhost", port));
		gitlab.server.setHandler(gitlab);
		gitlab.server.start();
		return gitlab;
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** The value for the system property gitlab.url. */
	public String getUrl() {
		return "http://localhost:" + getPort();
	}

	public void shutdown() throws Exception {
		server.stop();
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		baseRequest.setHandled(true);
		response.setContentType("application/json");
		String[] path = target.split("/");
		// /api/v4/projects/<id>/trigger/pipeline
		if (!"POST".equals(request.getMethod()) || path.length != 7 || !target.startsWith("/api/v4/projects/")
				|| !target.endsWith("/trigger/pipeline")) {
			answer(response, 404, "{\"error\":\"404 Not Found\"}");
			return;
		}
		String projectId = path[4];
		String token = request.getParameter("token");
		String ref = request.getParameter("ref");
		try {
			synchronized (this) {
				if (token == null || !token.equals(tokens.get(projectId))) {
					answer(response, 404, "{\"message\":\"404 Not Found\"}");
				} else if (ref == null || ref.isEmpty()) {
					answer(response, 400, "{\"error\":\"ref is missing\"}");
				} else if (!refs.get(projectId).contains(ref)) {
					answer(response, 400, "{\"message\":{\"base\":[\"Reference not found\"]}}");
				} else {
					lastPipeline++;
					JSONObject pipeline = new JSONObject();
					pipeline.put("id", lastPipeline);
					pipeline.put("project_id", projectId);
					pipeline.put("ref", ref);
					pipeline.put("status", "pending");
					pipeline.put("source", "trigger");
					pipeline.put("web_url", getUrl() + "/project/" + projectId + "/-/pipelines/" + lastPipeline);
					answer(response, 201, pipeline.toString());
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void answer(HttpServletResponse response, int status, String json) throws IOException {
		response.setStatus(status);
		response.getWriter().write(json);
	}

	/** Starts on localhost:8929 with the projects given as arguments (default "1:trigger-token:master,dev"). */
	public static void main(String[] args) throws Exception {
		String[] projects = args.length > 0 ? args : new String[] { "1:trigger-token:master,dev" };
		GitLabStandIn gitlab = start(DEFAULT_PORT, projects);
		System.out.println("GitLab stand-in at " + gitlab.getUrl() + " (-Dgitlab.url=" + gitlab.getUrl()
				+ ") with projects " + String.join(", ", projects));
	}
}
