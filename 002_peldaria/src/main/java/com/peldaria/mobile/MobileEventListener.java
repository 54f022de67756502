package com.peldaria.mobile;

import com.peldaria.ds.config.HttpRequestResponse;

/**
 * Receives what a mobile or robot client does: log lines, warnings, steps, HTTP exchanges, videos and
 * snapshots.
 */
public interface MobileEventListener {

	public static class StepData {
		public String step;
		public String target;
		public String value;
	}

	void log(String message);

	void warning(String message);

	void stepStarted(StepData data);

	void stepCompleted();

	void requestProcessed(HttpRequestResponse requestResponse);

	void videoTaken(byte[] data, String mime);

	void snapshotTaken(byte[] data);
}
