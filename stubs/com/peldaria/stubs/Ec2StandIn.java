/*
 * Stands in for Amazon EC2 (the EC2 Query API that ci.Ec2Client calls through the AWS SDK):
 * DescribeInstances, StartInstances and StopInstances over the instances given at start.
 * Each instance keeps its state (stopped -> pending -> running; running -> stopping -> stopped, each
 * pending/stopping step lasting TRANSITION_MILLIS) and, while running, reports "localhost" as its public
 * DNS name, so that the AIQ node it stands for is this machine. Ec2Client is pointed here by the system
 * property ec2.endpoint (e.g. http://localhost:8773/).
 */
package com.peldaria.stubs;

import java.net.InetSocketAddress;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class Ec2StandIn extends AbstractHandler {

	public static final int DEFAULT_PORT = 8773;
	public static final long TRANSITION_MILLIS = 1000;
	private static final String NAMESPACE = "http://ec2.amazonaws.com/doc/2016-11-15/";

	private static class Instance {
		final String id;
		String state;
		long since = System.currentTimeMillis();

		Instance(String id, String state) {
			this.id = id;
			this.state = state;
		}

		/** Ends a pending or stopping step once its time is over. */
		String state() {
			if (System.currentTimeMillis() - since >= TRANSITION_MILLIS) {
				if ("pending".equals(state)) {
					set("running");
				} else if ("stopping".equals(state)) {
					set("stopped");
				}
			}
			return state;
		}

		void set(String newState) {
			state = newState;
			since = System.currentTimeMillis();
		}
	}

	private final Map<String, Instance> instances = new LinkedHashMap<String, Instance>();
	private Server server;

	/**
	 * Starts the stand-in on the port (0 = a free one) with the instances given as "id" (stopped) or
	 * "id=state" (stopped or running).
	 */
	public static Ec2StandIn start(int port, String... instanceIds) throws Exception {
		Ec2StandIn ec2 = new Ec2StandIn();
		for (String instance : instanceIds) {
			String[] idState = instance.split("=", 2);
			ec2.instances.put(idState[0], new Instance(idState[0], idState.length > 1 ? idState[1] : "stopped"));
		}
		ec2.server = new Server(new InetSocketAddress("localhost", port));
		ec2.server.setHandler(ec2);
		ec2.server.start();
		return ec2;
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** The value for the system property ec2.endpoint. */
	public String getEndpoint() {
		return "http://localhost:" + getPort() + "/";
	}

	public void shutdown() throws Exception {
		server.stop();
	}

	public synchronized String getState(String instanceId) {
		return instances.get(instanceId).state();
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		baseRequest.setHandled(true);
		response.setContentType("text/xml;charset=UTF-8");
		if (request.getHeader("Authorization") == null) {
			error(response, 401, "AuthFailure", "AWS was not able to validate the provided access credentials");
			return;
		}
		String action = request.getParameter("Action");
		List<String> ids = new ArrayList<String>();
		for (int i = 1; request.getParameter("InstanceId." + i) != null; i++) {
			ids.add(request.getParameter("InstanceId." + i));
		}
		synchronized (this) {
			for (String id : ids) {
				if (!instances.containsKey(id)) {
					error(response, 400, "InvalidInstanceID.NotFound", "The instance ID '" + id + "' does not exist");
					return;
				}
			}
			if ("DescribeInstances".equals(action)) {
				describe(response, ids.isEmpty() ? new ArrayList<String>(instances.keySet()) : ids);
			} else if ("StartInstances".equals(action)) {
				change(response, action, "startingInstances", ids, "stopped", "pending");
			} else if ("StopInstances".equals(action)) {
				change(response, action, "stoppingInstances", ids, "running", "stopping");
			} else {
				error(response, 400, "InvalidAction", "The action " + action + " is not valid for this web service.");
			}
		}
	}

	private void describe(HttpServletResponse response, List<String> ids) throws IOException {
		StringBuilder sb = new StringBuilder("<DescribeInstancesResponse xmlns=\"" + NAMESPACE + "\"><requestId>")
				.append(UUID.randomUUID()).append("</requestId><reservationSet>");
		for (String id : ids) {
			Instance instance = instances.get(id);
			String state = instance.state();
			String dns = "running".equals(state) ? "localhost" : "";
			sb.append("<item><reservationId>r-").append(id.replace("i-", "")).append("</reservationId>")
					.append("<ownerId>000000000000</ownerId><groupSet/><instancesSet><item>")
					.append("<instanceId>").append(id).append("</instanceId>")
					.append(stateXml("instanceState", state))
					.append("<privateDnsName>localhost</privateDnsName><dnsName>").append(dns).append("</dnsName>")
					.append("<privateIpAddress>127.0.0.1</privateIpAddress>")
					.append("running".equals(state) ? "<ipAddress>127.0.0.1</ipAddress>" : "")
					.append("</item></instancesSet></item>");
		}
		sb.append("</reservationSet></DescribeInstancesResponse>");
		response.getWriter().write(sb.toString());
	}

	/** Moves the instances in state from to state to (others keep theirs) and answers the state changes. */
	private void change(HttpServletResponse response, String action, String list, List<String> ids, String from,
			String to) throws IOException {
		StringBuilder sb = new StringBuilder("<" + action + "Response xmlns=\"" + NAMESPACE + "\"><requestId>")
				.append(UUID.randomUUID()).append("</requestId><instancesSet>");
		for (String id : ids) {
			Instance instance = instances.get(id);
			String previous = instance.state();
			if (previous.equals(from)) {
				instance.set(to);
			}
			sb.append("<item><instanceId>").append(id).append("</instanceId>")
					.append(stateXml("currentState", instance.state))
					.append(stateXml("previousState", previous)).append("</item>");
		}
		sb.append("</instancesSet></").append(action).append("Response>");
		response.getWriter().write(sb.toString());
	}

	private static String stateXml(String element, String state) {
		int code = "pending".equals(state) ? 0 : "running".equals(state) ? 16 : "stopping".equals(state) ? 64 : 80;
		return "<" + element + "><code>" + code + "</code><name>" + state + "</name></" + element + ">";
	}

	private static void error(HttpServletResponse response, int status, String code, String message)
			throws IOException {
		response.setStatus(status);
		response.getWriter().write("<Response><Errors><Error><Code>" + code + "</Code><Message>" + message
				+ "</Message></Error></Errors><RequestID>" + UUID.randomUUID() + "</RequestID></Response>");
	}

	/** Starts on localhost:8773 with the instances given as arguments (default one stopped instance). */
	public static void main(String[] args) throws Exception {
		String[] ids = args.length > 0 ? args : new String[] { "i-0123456789abcdef0" };
		Ec2StandIn ec2 = start(DEFAULT_PORT, ids);
		System.out.println("EC2 stand-in at " + ec2.getEndpoint() + " (-Dec2.endpoint=" + ec2.getEndpoint()
				+ ") with instances " + String.join(", ", ids));
	}
}
