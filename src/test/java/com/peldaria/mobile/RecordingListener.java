package com.peldaria.mobile;

import com.peldaria.ds.config.HttpRequestResponse;

import java.util.ArrayList;

/** Keeps what a mobile script reports, for the tests to read. */
public class RecordingListener implements MobileEventListener {
	/**
	 * Warnings go into the same list as logs, so allLogs shows a failed verify of type Warning
	 * too.
	 */
	public final ArrayList<String> logs = new ArrayList<String>();
	public final ArrayList<String> steps = new ArrayList<String>();
	public final ArrayList<byte[]> snapshots = new ArrayList<byte[]>();
	public final ArrayList<String> videos = new ArrayList<String>();

	@Override
	public void log(String message) {
		logs.add(message);
	}

	@Override
	public void warning(String message) {
		logs.add(message);
	}

	@Override
	public void stepStarted(StepData data) {
		steps.add(data.step + " " + data.target);
	}

	@Override
	public void stepCompleted() {
	}

	@Override
	public void requestProcessed(HttpRequestResponse requestResponse) {
	}

	@Override
	public void videoTaken(byte[] data, String mime) {
		// the mime type and the box type of an mp4's first box
		videos.add(mime + " " + new String(data, 4, 4, java.nio.charset.StandardCharsets.US_ASCII));
	}

	@Override
	public void snapshotTaken(byte[] data) {
		snapshots.add(data);
	}

	public String allLogs() {
		// An empty list gives "".
		return String.join("\n", logs);
	}
}
