package com.peldaria.enterprise.executer;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

/**
 * A PrintStream that captures output per thread group, echoing only uncaptured output to the
 * wrapped stream.
 */
public class TMPrintStream extends PrintStream {

	/**
	 * Keyed by ThreadGroup, so threads created inside a user's group share that user's buffer.
	 */
	public HashMap<ThreadGroup, StringBuilder> users = new HashMap<ThreadGroup, StringBuilder>();

	/**
	 * original print stream
	 */
	public PrintStream original;

	/**
	 * output written to the original stream
	 */
	StringBuilder output;

	/**
	 * Flag to set debug mode.
	 */
	private boolean debug;

	/**
	 * Method to set debug mode.
	 * @param theDebug the debug mode flag.
	 */
	public void setDebug(boolean theDebug) {
		this.debug = theDebug;
	}

	public TMPrintStream(PrintStream ps) {
		super(ps);
		original = ps;
		output = new StringBuilder();
		debug = false;
	}

	/**
	 * Starts capturing output for the thread group of the given thread.
	 */
	public void addUser(Thread user) {
		// Registering the same group again replaces its buffer and discards what was captured.
		users.put(user.getThreadGroup(), new StringBuilder());
	}

	/**
	 * Output of a registered thread group goes to its own buffer; other output
	 * (or all output in debug mode) goes to the original stream.
	 */
	public void write(byte[] b) throws IOException {
		StringBuilder sb = users.get(Thread.currentThread().getThreadGroup());
		// In debug mode, captured output is both echoed and buffered.
		if ((sb == null) || (debug)){
			original.write(b);
			// output keeps everything echoed and is never cleared.
			output.append(new String(b));
		}
		if (sb != null){
			sb.append(new String(b));
		}
	}

	/**
	 * Prints directly to the original stream.
	 */
	public void printlnInfo(String info) {
		// Bypasses capture, and is not recorded in output.
		original.println(info);
	}

	public void write(byte[] b, int off, int len) {
		StringBuilder sb = users.get(Thread.currentThread().getThreadGroup());
		if ((sb == null) || (debug)){
			original.write(b, off, len);
			output.append(new String(b, off, len));
		}
		if (sb != null) {
			sb.append(new String(b, off, len));
		} 
	}

	public void write(int b){
		StringBuilder sb = users.get(Thread.currentThread().getThreadGroup());
		if ((sb == null) || (debug)) {
			original.write(b);
			// Each byte becomes one char, e.g. 0x41 appends 'A'.
			output.append((char) b);
		}
		if (sb != null) sb.append((char) b);
	}

	public synchronized String getString(boolean clear) {
		return getString(Thread.currentThread(), clear);
	}

	/**
	 * @return captured output of the thread's group, or null if it is not captured
	 */
	public synchronized String getString(Thread thread, boolean clear) {
		StringBuilder sb = users.get(thread.getThreadGroup());
		if(sb==null){
			return null;
		}
		String s = sb.toString();
		if(clear){
			// The buffer is replaced, not removed, so the group stays captured.
			users.put(thread.getThreadGroup(), new StringBuilder());	
		}
		return s;
	}
	
	public String getOutput() {
		return output.toString();
	}

}
