package com.peldaria.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;
import com.peldaria.stubs.AiqStandIn;
import com.peldaria.stubs.Ec2StandIn;

public class Ec2TasksTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private AiqStandIn aiq;
	private Ec2StandIn ec2;

	@Before
	public void startStandIns() throws Exception {
		aiq = AiqStandIn.start(0, dir.newFolder("aiq"));
		ec2 = Ec2StandIn.start(0, "i-busy=running", "i-free", "i-other=running");
		System.setProperty("ec2.endpoint", ec2.getEndpoint());
	}

	@After
	public void stopStandIns() throws Exception {
		System.clearProperty("ec2.endpoint");
		ec2.shutdown();
		aiq.stop();
	}

	/** aiqCreds.json with the given extra controller entries, its ec2Creds in ec2.properties (absolute path). */
	private void writeCreds(String controllerEntries, String ec2Properties) throws Exception {
		AntSupport.write(dir.getRoot(), "ec2.properties", ec2Properties);
		String ec2Creds = new File(dir.getRoot(), "ec2.properties").getAbsolutePath();
		AntSupport.write(dir.getRoot(), "aiqCreds.json", "{\"controller\":{\"username\":\"peldaria\",\"password\":\"peldaria\","
				+ "\"workFolder\":\"work\",\"ec2Creds\":\"" + ec2Creds + "\"" + controllerEntries + "}}");
	}

	private String ec2Properties() {
		return "REGION=us-west-2.compute\nAWS_ACCESS_KEY_ID=key\nAWS_SECRET_ACCESS_KEY=secret\nAIQPort=" + aiq.getPort() + "\n";
	}

	@Test
	public void startNodeStartsAStoppedInstanceAndStopNodeStopsIt() throws Exception {
		writeCreds(",\"instances\":[\"i-busy\",\"i-free\"]", ec2Properties());
		AntSupport.run(dir.getRoot(), "<StartNode aiqCreds=\"aiqCreds.json\"/>");
		File consoleDetails = new File(dir.getRoot(), "consoleDetails.json");
		JSONObject details = new JSONObject(AntSupport.read(consoleDetails));
		assertEquals("i-free", details.getString("instanceId"));
		assertEquals("http://localhost:" + aiq.getPort() + "/TMServer/ws/TestNode", details.getString("url"));
		assertEquals("running", ec2.getState("i-free"));

		AntSupport.run(dir.getRoot(), "<StopNode aiqCreds=\"aiqCreds.json\"/>");
		assertFalse(consoleDetails.exists());
		assertTrue(ec2.getState("i-free").matches("stopping|stopped"));
		assertFalse("AIQ was shut down", new Ec2Client().available(details.getString("url")));
	}

	@Test
	public void startNodeWithoutInstancesRecordsTheControllerUrl() throws Exception {
		writeCreds(",\"url\":\"" + aiq.getURL() + "\"", ec2Properties());
		AntSupport.run(dir.getRoot(), "<StartNode aiqCreds=\"aiqCreds.json\" consoleDetails=\"node.json\"/>");
		JSONObject details = new JSONObject(AntSupport.read(new File(dir.getRoot(), "node.json")));
		assertEquals(aiq.getURL(), details.getString("url"));
		assertFalse(details.has("instanceId"));
	}

	@Test(timeout = 60000)
	public void anInstanceThatIsNotListedHasNoAddress() throws Exception {
		Ec2Client client = new Ec2Client();
		client.setRegion("us-west-2");
		client.setAWSKey("key");
		client.setAWSSecretKey("secret");
		assertNull(client.getInstancePublicDnsName("i-gone"));
	}

	@Test
	public void stopInstanceStopsTheInstance() throws Exception {
		writeCreds("", ec2Properties());
		AntSupport.run(dir.getRoot(), "<StopInstance aiqCreds=\"aiqCreds.json\" instanceId=\"i-other\"/>");
		assertEquals("stopping", ec2.getState("i-other"));
	}

	private void assertFails(String task, String message) throws Exception {
		try {
			AntSupport.run(dir.getRoot(), task);
			fail(task + " should fail");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void missingInputsAreReported() throws Exception {
		writeCreds("", ec2Properties());
		assertFails("<StopInstance aiqCreds=\"aiqCreds.json\"/>", "instanceId parameter not specified");
		AntSupport.write(dir.getRoot(), "aiqCreds.json", "{\"controller\":{\"username\":\"peldaria\",\"password\":\"peldaria\",\"instances\":[\"i-free\"]}}");
		assertFails("<StartNode aiqCreds=\"aiqCreds.json\"/>", "does not have an entry 'ec2Creds'");
		writeCreds(",\"instances\":[\"i-free\"]", "AWS_ACCESS_KEY_ID=key\nAWS_SECRET_ACCESS_KEY=secret\n");
		assertFails("<StopInstance aiqCreds=\"aiqCreds.json\" instanceId=\"i-free\"/>", "should specify the AWS REGION");
		assertEquals("stopped", ec2.getState("i-free"));
	}
}
