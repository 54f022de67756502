package com.peldaria.ds.util;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketUtils {

	/**
	 * Closes the streams and the socket, whichever are there, ignoring the
	 * errors of an already dropped connection.
	 */
	public static void closeAll(Socket socket, InputStream in, OutputStream out) {
		close(in);
		close(out);
		close(socket);
	}

	private static void close(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (Exception e) {
		}
	}
}
