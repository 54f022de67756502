package com.peldaria.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;
import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.stubs.AiqStandIn;

/** The file, user, admin and script generation tasks through Ant against the AIQ stand-in. */
public class AiqTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AiqStandIn aiq;

	@Before
	public void startAiq() throws Exception {
		aiq = AiqStandIn.start(0, tmp.newFolder("repository"));
		creds("aiq.json", "peldaria");
	}

	@After
	public void stopAiq() throws Exception {
		aiq.stop();
	}

	private void creds(String name, String password) throws Exception {
		AntSupport.write(tmp.getRoot(), name, "{\"controller\":{\"url\":\"" + aiq.getURL() + "\",\"username\":\"peldaria\",\"password\":\""
				+ password + "\",\"workFolder\":\"work\"}}");
	}

	@Test
	public void downloadFileAndFolder() throws Exception {
		AntSupport.write(tmp.getRoot(), "repository/work/a.txt", "A");
		AntSupport.write(tmp.getRoot(), "repository/work/sub/b.txt", "B");
		File local = new File(tmp.getRoot(), "got.txt");
		File folder = new File(tmp.getRoot(), "got");
		AntSupport.run(tmp.getRoot(), "<DownloadFile aiqCreds=\"aiq.json\" remoteFile=\"work/a.txt\" localFile=\"" + local + "\"/>\n"
				+ "<DownloadFolder aiqCreds=\"aiq.json\" remoteFolder=\"work\" localFolder=\"" + folder + "\"/>");
		assertEquals("A", AntSupport.read(local));
		// DownloadFolder keeps the subfolder layout under localFolder.
		assertEquals("B", AntSupport.read(new File(folder, "sub/b.txt")));
		try {
			AntSupport.run(tmp.getRoot(), "<DownloadFile aiqCreds=\"aiq.json\" remoteFile=\"work/none.txt\" localFile=\"x\"/>");
			fail("a missing remote file must fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Remote file does not exists."));
		}
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		// Same user, wrong password: the login fails before any download is attempted.
		creds("wrong.json", "not-the-password");
		try {
			AntSupport.run(tmp.getRoot(), "<DownloadFolder aiqCreds=\"wrong.json\" remoteFolder=\"work\" localFolder=\"got\"/>");
			fail("a refused login must fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Unable to login with username peldaria"));
		}
	}

	@Test
	public void addAIQUserLetsTheNewUserLogIn() throws Exception {
		AntSupport.run(tmp.getRoot(), "<AddAIQUser aiqCreds=\"aiq.json\" username=\"tester\" password=\"secret\" role=\"user\"/>");
		// A fresh client proves the new account works independently of the task's session.
		assertTrue(new PeldariaRestClient(aiq.getURL()).logIn("tester", "secret"));
		// only an admin may add users
		AntSupport.write(tmp.getRoot(), "tester.json", "{\"controller\":{\"url\":\"" + aiq.getURL() + "\",\"username\":\"tester\",\"password\":\"secret\"}}");
		try {
			AntSupport.run(tmp.getRoot(), "<AddAIQUser aiqCreds=\"tester.json\" username=\"x\" password=\"y\" role=\"admin\"/>");
			fail("a user without role admin must not add users");
		} catch (BuildException e) {
			// The refused call must not have created the user.
			assertFalse(new PeldariaRestClient(aiq.getURL()).logIn("x", "y"));
		}
	}

	@Test
	public void generateScenarioWritesOneScriptPerClientOfTheLogs() throws Exception {
		AntSupport.write(tmp.getRoot(), "repository/logs/access.log", "10.0.0.1 - - [10/Dec/2026:10:00:00 +0000] \"GET /index.html HTTP/1.1\" 200 512\n"
				+ "10.0.0.2 - - [10/Dec/2026:10:00:01 +0000] \"GET /login HTTP/1.1\" 200 100\n"
				+ "10.0.0.1 - - [10/Dec/2026:10:00:02 +0000] \"POST /cart HTTP/1.1\" 302 0\n");
		AntSupport.write(tmp.getRoot(), "generate.json", "{\"MasterKey\":{},\"ServerLogs\":{},\"Output\":{\"scenario\":{\"name\":\"fromLogs\"}}}");
		AntSupport.run(tmp.getRoot(), "<GenerateScenario aiqCreds=\"aiq.json\" fileConfig=\"generate.json\""
				+ " logsRemoteFolder=\"logs\" outputFolder=\"generated\" projectName=\"shop\"/>");
		File generated = new File(aiq.getRepository(), "work/generated");
		// Comment lines in the scenario file are stripped so only the client-to-script mapping is
		// compared.
		assertEquals("client1 = fromLogs_1.js\nclient2 = fromLogs_2.js\n",
				AntSupport.read(new File(generated, "fromLogs.scenario")).replaceAll("#.*\n", ""));
		assertTrue(AntSupport.read(new File(generated, "fromLogs_1.js")).contains("[\"POST\", \"/cart\", 302]"));
		// no request in the logs: nothing generated
		AntSupport.write(tmp.getRoot(), "repository/logs/access.log", "not a log line\n");
		try {
			AntSupport.run(tmp.getRoot(), "<GenerateScenario aiqCreds=\"aiq.json\" fileConfig=\"generate.json\""
					+ " logsRemoteFolder=\"logs\" outputFolder=\"generated\" projectName=\"shop\"/>");
			fail("generating no script must fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Process did not generate any script"));
		}
	}

	@Test
	public void waitForAIQThenShutdownAIQ() throws Exception {
		AntSupport.run(tmp.getRoot(), "<WaitForAIQ aiqCreds=\"aiq.json\" timeout=\"10\"/>\n<ShutdownAIQ aiqCreds=\"aiq.json\"/>");
		// Shutdown is not instant, so the test waits before probing that the server is gone.
		Thread.sleep(1500);
		assertFalse(new Ec2Client().available(aiq.getURL()));
	}

	@Test
	public void fetchScenarioResultsNeedsAResultsFolder() throws Exception {
		try {
			// scenario alone is not enough; without resultsFolder the task stops before contacting
			// the server.
			AntSupport.run(tmp.getRoot(), "<FetchScenarioResults aiqCreds=\"aiq.json\" scenario=\"s.scenario\"/>");
			fail("a missing resultsFolder must fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("resultsFolder base has not been set properly."));
		}
	}
}
