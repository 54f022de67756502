package com.peldaria.ds.config;

/** One exchange: the request sent and the response it got. */
public class HttpRequestResponse {

	public final HttpRequest request;
	public final HttpResponse response;

	public HttpRequestResponse(HttpRequest request, HttpResponse response) {
		this.request = request;
		this.response = response;
	}
}
