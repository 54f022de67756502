package com.peldaria.servicesuite.http;

import com.peldaria.ds.config.HttpRequest;
import com.peldaria.enterprise.util.Pair;

import java.util.ArrayList;

public class HtmlRequest {

	public String method;
	public String url;
	public Object post;
	public ArrayList<Pair<String,String>> headers;
	
	public HtmlRequest(String theMethod, String theUrl) {
		this.method = theMethod;
		this.url = theUrl;
		this.headers = new ArrayList<Pair<String,String>>();
	}
	
	public void addHeaders(HttpRequest req) {
		for(Pair<String,String> header : headers) {
			req.addHeader(header.first, header.second);
		}
	}
}
