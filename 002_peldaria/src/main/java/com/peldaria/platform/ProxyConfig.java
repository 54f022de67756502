package com.peldaria.platform;

/**
 * Proxy that the sockets go through, with its Basic credentials.
 */
public class ProxyConfig {

	private String host;
	private int httpPort;
	private int httpsPort;
	private String user;
	private String password;

	public ProxyConfig(String host, int httpPort, int httpsPort, String user, String password) {
		this.host = host;
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
		this.user = user;
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public int getHttpsPort() {
		return httpsPort;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

}
