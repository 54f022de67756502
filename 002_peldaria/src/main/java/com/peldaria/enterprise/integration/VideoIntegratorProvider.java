/*
 * Screen-records each test case through VideoRecorder. setupIntegrator reads frame rate, quality
 * and failure-only mode from a parameter map and creates the recorder. TestcaseStart starts
 * capture, and TestcaseDone stops it and returns the bytes of output.mp4, or deletes the file and
 * returns null when only failures are kept and the case passed. isValidIntegration accepts just
 * those two levels, so the other hooks, which throw, are skipped by level filtering, and setup
 * must run before either test-case hook.
 */
package com.peldaria.enterprise.integration;

import com.peldaria.enterprise.tool.RequestDetails;
import com.peldaria.enterprise.tool.RuntimeStepInformation;
import com.peldaria.enterprise.tool.RuntimeTestcaseInformation;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
<pre>
Records the screen to output.mp4 while a test case runs.

Frames per second, default 2
"FramesPerSecond":2

Keep the video only when the test case fails
"RecordOnlyOnFailures":true

 value in the range [0, 1] where 1 implies unmodified, default 0.5
"Quality":0.5

</pre>
 */
public class VideoIntegratorProvider implements IntegrationProvider {
	private boolean recordOnlyOnFailures = false;
	/**
	 * Static, so all instances share one recorder, and each setupIntegrator call replaces it with
	 * a new one carrying that call's settings.
	 */
	private static VideoRecorder recorder;

	@Override
	public String getName() {
		return "Video";
	}

	@Override
	public void setupIntegrator(final HashMap<String, String> params)
			throws Exception {
		recorder = new VideoRecorder();
		// Missing keys keep the recorder defaults of 2 frames per second and quality 0.5; a
		// non-numeric value throws NumberFormatException out of setup.
		if(params.containsKey("FramesPerSecond"))
			recorder.framesPerSecond =Integer.parseInt(params.get("FramesPerSecond")); 
		// parseBoolean gives true only for the text true in any letter case; any other value turns
		// failure-only mode off.
		if(params.containsKey("RecordOnlyOnFailures"))		
			 recordOnlyOnFailures =Boolean.parseBoolean(params.get("RecordOnlyOnFailures"));
		if(params.containsKey("Quality"))			
			recorder.quality =Double.parseDouble(params.get("Quality")); 
		if (recordOnlyOnFailures) {
			System.out.println("Recording video only on failures." );
		}
		// Quality is printed as a percentage, so 0.5 prints 50.0.
		System.out.println("Video quality " + recorder.quality * 100);
		System.out.println("Setting video at " + recorder.framesPerSecond + " frames per second.");

	}

	@Override
	public void setupIntegrator(ArrayList<String> keys, ArrayList<String> values) {

		
		
	}

	
	@Override
	public Object processIntegrationScenario(HashMap<String, String> scenarioBasics) {
		throw new RuntimeException();
	}

	@Override
	public Object processIntegrationIterationStarted(String iteartion) {
		throw new RuntimeException();
	}

	@Override
	public Object processIntegrationIterationOnTime(IterationDetails iteartion) {
		throw new RuntimeException();
	}

	@Override
	public Object processIntegrationIterationTeardown(IterationDetails iteartion) {
		throw new RuntimeException();
	}



	@Override
	public Object processIntegrationRequest(RequestDetails request) {
		throw new RuntimeException();
	}

	@Override
	public Object processIntegrationStep(RuntimeStepInformation step) {
		throw new RuntimeException();
	}

	@Override
	public Object processIntegrationTestcaseDone(boolean successStatus, RuntimeTestcaseInformation testcase) {
		System.out.println("Done recording." );
		// endRecord waits for the capture thread, which closes the writer, so the file is complete
		// before it is deleted or read.
		recorder.endRecord();
		File f = new File("output.mp4");
		//don't keep the video when no failure.
		if (recordOnlyOnFailures && successStatus) {				
			f.delete();
			// A null result means no video for a passing case.
			return null;
		}
		// The buffer length comes from the file size cast to int; read errors are printed and the
		// buffer is still returned.
		int size = (int) f.length();
		byte[] data = new byte[size];
		try (FileInputStream fis = new FileInputStream(f)) {
			int offset = 0;
			while ((size = fis.read(data, offset, size)) > 0)
				;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void processIntegrationTestcaseStart(RuntimeTestcaseInformation testcase) {
		System.out.println("Started recording" );

		// Starts a background capture thread and returns at once; a second call while capture is
		// running does nothing.
		recorder.startRecording();
	}

	@Override
	public IntegratorOutput getOutputType() {
		return IntegratorOutput.MP4;
	}

	@Override
	public boolean isValidIntegration(IntegratorLevel level, String rquest) {

		return IntegratorLevel.TestcaseStart.equals(level) || IntegratorLevel.TestcaseDone.equals(level);
	}

}
