package com.peldaria.enterprise.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.jcodec.api.awt.AWTFrameGrab;
import org.junit.After;
import org.junit.Test;

import com.peldaria.enterprise.integration.IntegrationProvider;
import com.peldaria.enterprise.integration.IntegrationProviderFactory;
import com.peldaria.enterprise.integration.RuntimeIntegrable.IntegrationInfo;
import com.peldaria.enterprise.tool.dpl.provided.TheLocker;

public class APCStepListenerTest {
	private final TheLocker locker = new TheLocker();

	// the engine's part: create the integrations, set them up, put them where IntegratorHelper reads them
	private void integrations(String name, HashMap<String, String> params) throws Exception {
		IntegrationProvider integrator = IntegrationProviderFactory.createIntegrator(name);
		integrator.setupIntegrator(params);
		locker.put("__Locker_APC_INTEGRATORS_", new ArrayList<IntegrationProvider>(Arrays.asList(integrator)));
	}

	private static IntegrationInfo last(ArrayList<IntegrationInfo> integrations) {
		return integrations.get(integrations.size() - 1);
	}

	@After
	public void clear() {
		// Both keys are removed after each test so the next one starts without them.
		locker.remove("__Locker_APC_INTEGRATORS_");
		locker.remove("__Locker_TestcaseExecution_");
		// Removed so the check that a passing testcase leaves no output.mp4 starts with no such
		// file.
		new File("output.mp4").delete();
	}

	@Test
	public void recordsStepsAndRequestsAndHandsThemToTheIntegrations() throws Exception {
		integrations("dummy", new HashMap<String, String>());
		APCStepListener.setup(true, true, 100, false);
		// The returned record is filled in by the calls that follow.
		RuntimeTestcaseInformation testcase = APCStepListener.testcaseStart("checkout");
		APCStepListener.initialStep("Checkout");
		APCStepListener.startStep("open cart");
		RequestDetails request = new RequestDetails();
		request.actualURL = "http://shop.example/cart";
		request.reportURL = request.actualURL;
		request.response = "<html>cart</html>".getBytes();
		APCStepListener.addRequest(request);
		APCStepListener.log("items", "3");
		APCStepListener.startStep("pay");
		// Starting "pay" ends "open cart" as a success; only pay is marked failed.
		APCStepListener.endFailingStep("card refused");
		APCStepListener.testcaseComplete(false);

		ArrayList<RuntimeStepInformation> steps = testcase.getSteps();
		assertEquals(3, steps.size());
		// The initial step is numbered "1)" and steps started after it "1.1)", "1.2)".
		assertEquals("1) Checkout", steps.get(0).getName());
		RuntimeStepInformation cart = steps.get(1);
		assertEquals("1.1) open cart", cart.getName());
		assertTrue(cart.success);
		assertEquals(Arrays.asList(request), cart.getRequests());
		// The response bytes are unchanged after the integrations ran.
		assertArrayEquals("<html>cart</html>".getBytes(), request.response);
		assertEquals("3", cart.logs.get("items"));
		// The "dummy" integration adds a text to each step, each request and the testcase; the
		// testcase text ends with a space.
		assertEquals("This is a step integrator", last(cart.integrations).content);
		assertEquals("This is a request integrator", last(request.integrations).content);
		RuntimeStepInformation pay = steps.get(2);
		assertEquals("1.2) pay", pay.getName());
		assertFalse(pay.success);
		assertEquals("card refused", pay.failure);
		assertEquals("Dummy", last(testcase.integrations).name);
		assertEquals("This is a Testcase integrator ", last(testcase.integrations).content);
	}

	private RuntimeTestcaseInformation recordedTestcase(String name, boolean success) throws Exception {
		RuntimeTestcaseInformation testcase = APCStepListener.testcaseStart(name);
		APCStepListener.initialStep(name);
		APCStepListener.startStep("wait");
		// Keeps the step open for 1.2 s, long enough for several frames at the 4 a second set in
		// video().
		Thread.sleep(1200);
		APCStepListener.endStep();
		APCStepListener.testcaseComplete(success);
		return testcase;
	}

	private static HashMap<String, String> video(boolean recordOnlyOnFailures) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("FramesPerSecond", "4");
		// Quality scales the frame: a quarter of the screen width, as checked below.
		params.put("Quality", "0.25");
		params.put("RecordOnlyOnFailures", recordOnlyOnFailures + "");
		return params;
	}

	@Test
	public void videoIntegrationGivesAPlayableMp4OfTheTestcase() throws Exception {
		// Recording the screen needs a display; headless runs skip this test.
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		integrations("video", video(false));
		IntegrationInfo info = last(recordedTestcase("video", true).integrations);
		assertEquals(IntegrationProvider.IntegratorOutput.MP4, info.type);
		File mp4 = File.createTempFile("testcase", ".mp4");
		Files.write(mp4.toPath(), (byte[]) info.content);
		BufferedImage frame = AWTFrameGrab.getFrame(mp4, 0);
		mp4.delete();
		int width = (int) Math.round(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDisplayMode().getWidth() * 0.25);
		// The width is rounded up to even: a 1284-pixel screen gives 321, and the frame is 322
		// wide.
		assertEquals(width + (width & 1), frame.getWidth());
	}

	@Test
	public void recordOnlyOnFailuresKeepsTheVideoOfAFailingTestcaseOnly() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		integrations("video", video(true));
		RuntimeTestcaseInformation passing = recordedTestcase("passing", true);
		// With RecordOnlyOnFailures a passing testcase gets a "Store" entry and no output.mp4, a
		// failing one the "Video" bytes.
		assertEquals("Store", last(passing.integrations).name);
		assertFalse(new File("output.mp4").exists());
		IntegrationInfo info = last(recordedTestcase("failing", false).integrations);
		assertEquals("Video", info.name);
		assertTrue(((byte[]) info.content).length > 0);
	}
}
