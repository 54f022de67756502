package com.peldaria.enterprise.console.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peldaria.enterprise.apm.AppDynamicsConfiguration;
import com.peldaria.enterprise.console.data.TMData;
import com.peldaria.enterprise.repository.RepositoryConfiguration;

public class PeldariaPropertiesTest {
	private static File file;

	@BeforeClass
	public static void propertiesFile() throws Exception {
		file = new File(Files.createTempDirectory("console").toFile(), "peldaria.properties");
		// Set before any test touches PeldariaProperties, so all settings go to this temporary
		// file.
		System.setProperty("peldaria.properties.file", file.getPath());
	}

	// what save() writes in its own thread, once it holds the given text
	private static String saved(String text) throws Exception {
		// Polls up to 100 times, 50 ms apart, about 5 seconds; a read that throws or lacks the
		// text means the write is not done yet.
		for (int i = 0; i < 100; i++) {
			try {
				String xml = TMData.longDecrypt(file);
				if (xml.contains(text)) {
					return xml;
				}
			} catch (Exception notYetWritten) {
			}
			Thread.sleep(50);
		}
		throw new AssertionError("not saved: " + text);
	}

	/**
	 * Drops the options held in memory and reads them again, so the checks below see only what
	 * came from the file.
	 */
	private static void reload() {
		BaseProperties.properties.options = new TMOptionSet();
		BaseProperties.properties.updateAux();
	}

	@Test
	public void mainSavesBookmarksThatReadBackFromTheEncryptedFile() throws Exception {
		PeldariaProperties.main(new String[0]);
		String xml = saved("/url/path/dos");
		assertTrue(xml.contains("testmaker"));
		// The raw bytes must not show the bookmark paths, which only appear once the file is
		// decrypted.
		assertFalse(new String(Files.readAllBytes(file.toPath())).contains("/url/path"));
		reload();
		assertEquals(Arrays.asList("/url/path/uno", "/url/path/dos"), PeldariaProperties.getBookmarks());
	}

	@Test
	public void repositoriesDictionariesAndApmSettingsRoundTrip() throws Exception {
		RepositoryConfiguration repo = new RepositoryConfiguration();
		repo.repositoryName = "scripts";
		repo.url = "git@example.org:qa/scripts.git";
		repo.type = "git";
		PeldariaProperties.saveRepositories(new ArrayList<RepositoryConfiguration>(Arrays.asList(repo)));
		PeldariaProperties.addDict("cities", "/data/cities.csv");
		PeldariaProperties.saveAppDynamicsConfigurations(new ArrayList<AppDynamicsConfiguration>(
				Arrays.asList(new AppDynamicsConfiguration("prod", "http://apm.example.org", 15))));
		// The APM setting is saved last, so once it is in the file the earlier saves are there
		// too.
		saved("http://apm.example.org");
		reload();

		RepositoryConfiguration read = new PeldariaProperties().getRepositories().get(0);
		assertEquals("scripts", read.repositoryName);
		assertEquals("git@example.org:qa/scripts.git", read.url);
		// No branch was set; "master" comes back as the default.
		assertEquals("master", read.branch);
		assertEquals(Arrays.asList("cities"), PeldariaProperties.getDictsNames());
		assertEquals(Arrays.asList("/data/cities.csv"), PeldariaProperties.getDictsPaths());
		AppDynamicsConfiguration apm = PeldariaProperties.getAppDynamicsConfigurations().get(0);
		assertEquals("prod", apm.name);
		assertEquals(15, apm.timeRangeMinutes);
	}
}
