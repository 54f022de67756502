package com.peldaria.ds.config;

import com.peldaria.ds.util.SocketUtils;
import com.peldaria.platform.ProxyConfig;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Plain HTTP sockets, kept alive between requests: one pool per host:port,
 * or of the proxy when one is set.
 */
public class HttpSocketManager {

	private ProxyConfig config;
	private final HashMap<String, LinkedList<Socket>> idle = new HashMap<String, LinkedList<Socket>>();

	public HttpSocketManager(ProxyConfig config) {
		this.config = config;
	}

	public synchronized void setProxy(ProxyConfig config) {
		close();
		this.config = config;
	}

	public synchronized void cleanProxy() {
		close();
		config = null;
	}

	/** Closes every kept socket. */
	public synchronized void close() {
		for (LinkedList<Socket> sockets : idle.values())
			for (Socket socket : sockets)
				SocketUtils.closeAll(socket, null, null);
		idle.clear();
	}

	public boolean usesProxy(URL url) {
		return config != null;
	}

	/** A kept socket to the server (or proxy) of the url, else a new one. */
	public synchronized Socket getSocket(URL url) throws IOException {
		LinkedList<Socket> sockets = idle.get(host(url) + ":" + port(url));
		while (sockets != null && !sockets.isEmpty()) {
			Socket socket = sockets.removeFirst();
			if (!socket.isClosed())
				return socket;
		}
		return new Socket(host(url), port(url));
	}

	/** Keeps the socket for the next request to the same server. */
	public synchronized void returnSocket(URL url, Socket socket) {
		String key = host(url) + ":" + port(url);
		if (!idle.containsKey(key))
			idle.put(key, new LinkedList<Socket>());
		idle.get(key).add(socket);
	}

	private String host(URL url) {
		return usesProxy(url) ? config.getHost() : url.getHost();
	}

	private int port(URL url) {
		if (usesProxy(url))
			return config.getHttpPort();
		return url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
	}
}
