/*
 * Holds one HTTP request's URLs, headers, bodies, timing phases and cookies, and can drop its
 * content while keeping its size.
 */
package com.peldaria.enterprise.tool;

import com.peldaria.enterprise.integration.RuntimeIntegrable;

import java.util.HashMap;

public class RequestDetails extends RuntimeIntegrable {
	private boolean deleted;
	private int size;
	public String actualURL;
	public String reportURL;
	public byte[] response;
	public Integer duration;
	public String mime;
	public String requestHeaders;
	public byte[] requestBody;
	public String responseHeaders;
	public Integer sending;
	public Integer connecting;
	public Integer waiting;
	public Integer receiving;
	public Integer responseCode;
	public Boolean ignoreSizeFiltering;
	public HashMap<String, String> cookies = new HashMap<String, String>();

	
	/**
	 * Adds the URL and header lengths in chars to the body and response lengths in bytes: 20 + 100
	 * + 0 + 500 + 80 = 700. After detele the cached value is returned. actualURL must be non-null
	 * here.
	 */
	public int size(){
		if (deleted){
			return size;
		}
		
		int urlLength = actualURL.length();			
		return urlLength
				+ (requestHeaders == null ? 0 : requestHeaders.length())
				+ (requestBody == null ? 0 : requestBody.length)
				+ (response == null ? 0 : response.length)
				+ (responseHeaders == null ? 0 : responseHeaders.length());
	}
	
	// keeps the computed size and drops the heavy content
	public void detele(){
		// The size is computed before the flag is set, so it measures the real content; cookies
		// become null afterwards.
		size = size();
		deleted = true;
		cookies = null;
		requestBody = null;
		response = null;
		requestHeaders = null;
		responseHeaders = null;		
	}	
}
