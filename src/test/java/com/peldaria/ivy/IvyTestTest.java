package com.peldaria.ivy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;
import com.peldaria.ivy.sample.FailingSample;
import com.peldaria.ivy.sample.HeavySample;
import com.peldaria.stubs.S3StandIn;

public class IvyTestTest {

	/**
	 * Result file names are built from these fully qualified class names.
	 */
	private static final String HEAVY = HeavySample.class.getName();
	private static final String FAILING = FailingSample.class.getName();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;

	@BeforeClass
	public static void startS3() throws Exception {
		// Only one bucket is needed here, for reading the latest report.
		System.setProperty("s3.endpoint", S3StandIn.start(0, "appvanceivy"));
	}

	@AfterClass
	public static void forgetS3() {
		System.clearProperty("s3.endpoint");
	}

	/** A JUnit project in a temporary basedir: the two sample classes compiled under classes/. */
	@Before
	public void copySamples() throws Exception {
		dir = folder.getRoot();
		for (Class<?> sample : Arrays.asList(HeavySample.class, FailingSample.class)) {
			// The class files are copied from the test class path into classes/. new File(URI)
			// only works while they are plain files, not entries inside a jar.
			String path = sample.getName().replace('.', '/') + ".class";
			File target = new File(dir, "classes/" + path);
			target.getParentFile().mkdirs();
			Files.copy(new File(sample.getResource("/" + path).toURI()).toPath(), target.toPath());
		}
		AntSupport.write(dir, "creds.properties", "AWS_ACCESS_KEY_ID=" + S3StandIn.IDENTITY + "\nAWS_SECRET_ACCESS_KEY=" + S3StandIn.CREDENTIAL + "\n");
	}

	private void runIvyTest(String attributes) throws Exception {
		// The fileset picks the classes to run. The classpath adds this JVM's class path so that
		// JUnit and IvyTestRunner load in the run.
		AntSupport.run(dir, "<IvyTest source=\"classes\" " + attributes + ">"
				+ "<fileset dir=\"classes\" includes=\"**/*Sample.class\"/>"
				+ "<classpath><pathelement location=\"classes\"/><pathelement path=\"" + System.getProperty("java.class.path") + "\"/></classpath>"
				+ "</IvyTest>");
	}

	@Test
	public void runsTheClassesAndTheReportIsMadeFromTheirResults() throws Exception {
		// The env entry becomes the system property server=staging for the run. It is seen in the
		// printed line and in the Text integration.
		AntSupport.write(dir, "config.json", "{\"env\":[{\"server\":\"staging\"}]}");
		// A maxWeight of 10 admits HeavySample, whose weight is 5.
		runIvyTest("config=\"config.json\" maxWeight=\"10\"");

		File results = new File(dir, "build/test/results");
		String heavy = AntSupport.read(new File(results, "TEST-" + HEAVY + ".xml"));
		assertTrue(heavy, heavy.matches("(?s).*<integration [^>]*data=\"staging\"[^>]*/>.*"));
		// The run output wraps each method name in these markers.
		assertTrue(heavy, heavy.contains("IVYNEWMETHODSTARTINGaddsIntegrationsIVYNEWMETHODSTARTING"));
		HashSet<String> tested = new HashSet<String>();
		for (String sample : Arrays.asList(HEAVY, FAILING)) {
			// Each IvyClassFolder/<class>.dat lists the classes run, one per line. Their union
			// must be exactly the two samples.
			tested.addAll(Arrays.asList(AntSupport.read(new File(dir, "IvyClassFolder/" + sample + ".dat")).split("\n")));
		}
		assertEquals(new HashSet<String>(Arrays.asList(HEAVY, FAILING)), tested);

		File reportFile = new File(dir, "report/report.html");
		JSONObject report = new HtmlReportGenerator(false).createReport("sample", "master", new HashSet<String>(), tested,
				new String[] { results.getPath() }, reportFile.getPath(), null, "12");
		// One failure comes from FailingSample.fails. The two successes are FailingSample.passes
		// and HeavySample.addsIntegrations.
		assertEquals(1, report.getInt("failures"));
		assertEquals(2, report.getInt("success"));
		assertEquals("[\"" + FAILING + "\"]", report.getJSONArray("failingClasses").toString());
		String html = AntSupport.read(reportFile);
		assertTrue(html, html.contains("the answer") && html.contains("server: staging") && html.contains("working against staging"));
		// The Png integration is written as exactly one screen*.png file next to report.html.
		assertEquals(1, new File(dir, "report").list((d, name) -> name.startsWith("screen") && name.endsWith(".png")).length);
	}

	@Test
	public void skipsTheClassesThatWorkedInTheLatestReport() throws Exception {
		// as HtmlReportGenerator lists them: a class with a passing and a failing method is failing and working
		AntSupport.write(dir, "report.json", "{\"failingClasses\":[\"" + FAILING + "\"],\"workingClasses\":[\"" + HEAVY + "\",\"" + FAILING
				+ "\"],\"skippedClasses\":[]}");
		// The report is uploaded to latest, where testNewAndFailing reads it.
		new S3Client(S3StandIn.IDENTITY, S3StandIn.CREDENTIAL).addFile("appvanceivy/projects/sample/master/latest",
				new File(dir, "report.json"), "report.json");

		runIvyTest("testNewAndFailing=\"true\" credentials=\"creds.properties\" project=\"sample\" maxWeight=\"10\"");

		File results = new File(dir, "build/test/results");
		// HEAVY worked and never failed, so it is skipped: there is no TEST- file, only a plain
		// <class>.xml with a skipped entry. FAILING is listed as failing, so it runs again.
		assertFalse(new File(results, "TEST-" + HEAVY + ".xml").exists());
		assertTrue(AntSupport.read(new File(results, HEAVY + ".xml")).contains("<skipped"));
		assertTrue(AntSupport.read(new File(results, "TEST-" + FAILING + ".xml")).contains("the answer"));
	}

	/**
	 * With no maxWeight the weighted class still runs. The timeout ends the test if the run hangs.
	 */
	@Test(timeout = 120000)
	public void aWeightedClassAlsoRunsWhenNoMaximumWeightIsSet() throws Exception {
		runIvyTest("");
		assertTrue(new File(dir, "build/test/results/TEST-" + HEAVY + ".xml").exists());
	}
}
