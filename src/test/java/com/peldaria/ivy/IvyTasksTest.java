package com.peldaria.ivy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;
import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.stubs.S3StandIn;

public class IvyTasksTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;
	private S3Client s3;

	/**
	 * The endpoint property must be set before any S3Client is made. It is cleared afterwards so
	 * that later test classes do not pick it up.
	 */
	@BeforeClass
	public static void startS3() throws Exception {
		// Port 0 picks a free port, and the two named buckets are the ones the tasks write to.
		System.setProperty("s3.endpoint", S3StandIn.start(0, "appvanceivy", "aiqbuilds"));
	}

	@AfterClass
	public static void forgetS3() {
		System.clearProperty("s3.endpoint");
	}

	@Before
	public void writeCredentials() throws Exception {
		dir = folder.getRoot();
		// The tasks read this file through their credentials attribute. The client used by the
		// test signs in with the same identity.
		AntSupport.write(dir, "creds.properties", "AWS_ACCESS_KEY_ID=" + S3StandIn.IDENTITY + "\nAWS_SECRET_ACCESS_KEY=" + S3StandIn.CREDENTIAL + "\n");
		s3 = new S3Client(S3StandIn.IDENTITY, S3StandIn.CREDENTIAL);
	}

	/** Puts a small file at bucket/key on S3. */
	private void put(String bucketPath, String name, String content) throws Exception {
		// Every upload goes through the same upload.tmp file, which is overwritten each time.
		s3.addFile(bucketPath, AntSupport.write(dir, "upload.tmp", content), name);
	}

	private String get(String bucketPath, String name) throws Exception {
		return StreamUtils.readStream(s3.getData(bucketPath, name));
	}

	@Test
	public void ivyPublishesTheBuildItsReportAndDependencies() throws Exception {
		AntSupport.write(dir, "report/report.html", "<html>report of build 12</html>");
		AntSupport.write(dir, "report/report.json", "{\"success\":2,\"failures\":1,\"skipped\":0,\"tested\":2,\"nottested\":0}");
		AntSupport.write(dir, "libs/lib.jar", "jar content");
		AntSupport.write(dir, "libs/conf/app.properties", "a=1");
		// The task uploads to projects/<project>/<branch>/<build>. It also writes report.json,
		// with buildNumber and branch added, to the branch's latest folder.
		AntSupport.run(dir, "<Ivy credentials=\"creds.properties\" project=\"shop\" buildNumber=\"12\" branch=\"dev\""
				+ " report=\"report/report.html\" jsonReport=\"report/report.json\" folder=\"libs\"/>");

		String build = "appvanceivy/projects/shop/dev/12";
		assertEquals("<html>report of build 12</html>", get(build, "report.html"));
		// report.json is read from latest, not from the build folder.
		JSONObject json = new JSONObject(get("appvanceivy/projects/shop/dev/latest", "report.json"));
		assertEquals("12", json.getString("buildNumber"));
		assertEquals("dev", json.getString("branch"));
		String md5 = MD5Checksum.getMD5Checksum(new File(dir, "libs/lib.jar").getPath());
		String deps = get(build, "ivy.deps");
		// ivy.deps lists each file under folder as relative path=md5. A subfolder appears as
		// name=/.
		assertTrue(deps, deps.contains("lib.jar=" + md5 + "\n") && deps.contains("conf=/\n") && deps.contains("conf/app.properties="));
		// Dependency content is stored once, under its MD5 in the dependencies folder.
		assertEquals("jar content", get("appvanceivy/dependencies", md5));
	}

	@Test
	public void ivyDashboardListsTheLatestBuildOfEachProjectBranch() throws Exception {
		// 75 % is success over tested of build 12, that is 3 of 4. Build 11 would show 0 %, so the
		// second assert proves that only the latest build is listed.
		put("appvanceivy/projects/shop", "config.json", "[{\"branch\":\"master\",\"buildNumber\":\"12\",\"project\":\"shop\","
				+ "\"projectFolder\":\"shop\",\"buildFolder\":\"latest\",\"success\":3,\"failures\":1,\"skipped\":0,\"tested\":4,\"nottested\":1},"
				+ "{\"branch\":\"master\",\"buildNumber\":\"11\",\"project\":\"shop\",\"projectFolder\":\"shop\",\"buildFolder\":\"11\","
				+ "\"success\":0,\"failures\":4,\"skipped\":0,\"tested\":4,\"nottested\":1}]");
		put("appvanceivy/projects/shop/master/12", "report.html", "<html/>");
		AntSupport.run(dir, "<IvyDashboard credentials=\"creds.properties\"/>");

		String dashboard = get("appvanceivy/projects", "Dashboard.html");
		assertTrue(dashboard, dashboard.contains("<h2>master</h2>") && dashboard.contains(">shop</a>")
				&& dashboard.contains("75 %") && dashboard.contains("shop/master/12/report.html'>Details"));
		assertFalse(dashboard, dashboard.contains("0 %"));
	}

	@Test
	public void ivyDeleteOrphanBuildsDeletesTheBranchesGoneFromGit() throws Exception {
		// Each branch gets one build folder, so deleting a branch removes its report.json.
		for (String branch : new String[] { "master", "feature-a", "feature-gone" }) {
			put("appvanceivy/projects/cart/" + branch + "/3", "report.json", "{}");
		}
		// master is spared even when git no longer lists it
		AntSupport.write(dir, "branches.txt", "  origin/feature-a\n");
		AntSupport.run(dir, "<IvyDeleteOrphanBuilds credentials=\"creds.properties\" projectName=\"cart\" gitStatusFile=\"branches.txt\"/>");

		assertTrue(s3.fileExists("appvanceivy/projects/cart/master/3", "report.json"));
		assertTrue(s3.fileExists("appvanceivy/projects/cart/feature-a/3", "report.json"));
		assertFalse(s3.fileExists("appvanceivy/projects/cart/feature-gone/3", "report.json"));
	}

	@Test
	public void ivyDeleteOrphanAIQBuildsDeletesOneOrphanARun() throws Exception {
		for (String branch : new String[] { "kept", "old-a", "old-b" }) {
			put("aiqbuilds/7.1/" + branch, "aiq.zip", "zip");
		}
		AntSupport.write(dir, "branches.txt", "origin/kept\n");
		AntSupport.run(dir, "<IvyDeleteOrphanAIQBuilds credentials=\"creds.properties\" buildVersion=\"7.1\" gitStatusFile=\"branches.txt\"/>");

		assertTrue(s3.fileExists("aiqbuilds/7.1/kept", "aiq.zip"));
		assertFalse(s3.fileExists("aiqbuilds/7.1/old-a", "aiq.zip"));
		assertTrue(s3.fileExists("aiqbuilds/7.1/old-b", "aiq.zip"));
	}
}
