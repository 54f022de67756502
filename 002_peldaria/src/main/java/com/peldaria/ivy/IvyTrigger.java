/*
 * Ant task that starts a GitLab pipeline through the trigger API and checks the reply. token and
 * projectId are required; branch defaults to master, message to a fixed text, and mustStart to
 * true. The base URL comes from the gitlab.url system property when it is set.
 */
package com.peldaria.ivy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class IvyTrigger extends Task {

	private String token;
	private String projectId;
	private String message;
	private String branch;
	/**
	 * A Boolean so that null means not set; execute then treats it as true.
	 */
	private Boolean mustStart;

	public void setToken(final String theToken) {
		this.token = theToken;
	}

	public void setProjectId(final String theProjectId) {
		this.projectId = theProjectId;
	}

	public void setBranch(final String theBranch) {
		this.branch = theBranch;
	}

	public void setMustStart(final boolean shouldStart) {
		this.mustStart = shouldStart;
	}

	public void setMessage(final String theMessage) {
		this.message = theMessage;
	}

	@Override
	public void execute() throws BuildException {
		if (this.token == null) {
			throw new BuildException("Please set token");
		}

		if (this.projectId == null) {
			throw new BuildException("Please set projectId");
		}

		if (this.branch == null) {
			this.branch = "master";
			System.out.println("Branch not set. Using master");
		}

		if (this.message == null) {
			this.message = "CI Triggered by IvyTrigger";
			System.out.println("Message not set. Using " + this.message);
		}

		if (this.mustStart == null) {
			this.mustStart = true;
			System.out.println("Must Start not set. Using true");
		}

		try {
			
			final HttpClient client = HttpClientBuilder.create().build();
			// projectId is inserted into the path as given.
			final HttpPost post = new HttpPost(System.getProperty("gitlab.url", "https://gitlab.com") + "/api/v4/projects/" + this.projectId + "/trigger/pipeline");

			final List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters.add(new BasicNameValuePair("token", this.token));
			urlParameters.add(new BasicNameValuePair("ref", this.branch));
			// The message is sent as the pipeline variable named message.
			urlParameters.add(new BasicNameValuePair("variables[message]", this.message));

			post.setEntity(new UrlEncodedFormEntity(urlParameters));

			final HttpResponse response = client.execute(post);

			final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			final StringBuilder result = new StringBuilder();
			String line;
			while ((line = rd.readLine()) != null) {
			    result.append(line);
			}
		    // The whole body is parsed as one JSON object; a reply that is not JSON throws and
		    // fails the build.
		    final JSONObject jsonResult = new JSONObject(result.toString());
		    // A reply with both status and id means a pipeline was created. With mustStart the
		    // status must be pending or running, and any other status, such as failed, fails the
		    // build. Without mustStart the status is only printed, and a reply lacking these
		    // fields is ignored.
		    if(jsonResult.has("status") && jsonResult.has("id")) {
		        System.out.println("Pipeline Id " + jsonResult.getInt("id"));
		        final String status = jsonResult.getString("status");
		        System.out.println("Status " + status);
		        if(this.mustStart && !("pending".equals(status) || "running".equals(status))) {
		            throw new BuildException("Unexpeted status " + status);
		        }
		    } else if(this.mustStart) {
		        final String failure = "Pipeline not triggered " + jsonResult.toString(1);
		        System.out.println(jsonResult);
		        if(this.mustStart) {
		            throw new BuildException(failure);
		        }
		    }
		} catch (final Exception e) {
			// Every exception, including the BuildExceptions thrown above, is wrapped in a new
			// BuildException.
			throw new BuildException(e);
		}
	}
}
