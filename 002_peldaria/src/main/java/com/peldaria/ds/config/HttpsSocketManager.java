package com.peldaria.ds.config;

import com.peldaria.ds.util.HttpStreamHandler;
import com.peldaria.ds.util.SocketUtils;
import com.peldaria.platform.ProxyConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket to one https host:port, kept alive between requests; through
 * a proxy it is tunnelled with CONNECT.
 */
public class HttpsSocketManager {

	private final ProxyConfig config;
	private final SSLSocketFactory factory;
	private Socket socket;

	public HttpsSocketManager(ProxyConfig config, SSLSocketFactory factory) {
		this.config = config;
		this.factory = factory;
	}

	public boolean usesProxy(URL url) {
		return config != null;
	}

	/** The socket of this host (kept between requests), else a new TLS connection to the host of the url. */
	public synchronized Socket getSocket(URL url) throws IOException {
		if (socket != null && !socket.isClosed())
			return socket;
		String host = url.getHost();
		int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
		SSLSocket ssl;
		if (usesProxy(url)) {
			Socket tunnel = new Socket(config.getHost(), config.getHttpsPort());
			String connect = "CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n";
			if (config.getUser() != null)
				connect += "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString(
						(config.getUser() + ":" + config.getPassword()).getBytes(StandardCharsets.UTF_8)) + "\r\n";
			OutputStream out = tunnel.getOutputStream();
			out.write((connect + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			String answer = new String(HttpStreamHandler.readHeader(tunnel.getInputStream()), StandardCharsets.ISO_8859_1);
			String[] statusLine = answer.split("\r\n")[0].split(" ");
			if (statusLine.length < 2 || !statusLine[1].equals("200")) {
				SocketUtils.closeAll(tunnel, null, null);
				throw new IOException("Proxy refused CONNECT " + host + ":" + port + ": " + answer.split("\r\n")[0]);
			}
			ssl = (SSLSocket) factory.createSocket(tunnel, host, port, true);
		} else {
			ssl = (SSLSocket) factory.createSocket(host, port);
		}
		ssl.startHandshake();
		socket = ssl;
		return ssl;
	}

	/** Keeps the socket for the next request. */
	public synchronized void returnSocket(URL url, Socket socket) {
		if (socket != this.socket)
			releaseSocket();
		this.socket = socket;
	}

	/** Closes the kept socket. */
	public synchronized void releaseSocket() {
		SocketUtils.closeAll(socket, null, null);
		socket = null;
	}
}
