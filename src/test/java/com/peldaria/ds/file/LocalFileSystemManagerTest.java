package com.peldaria.ds.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldaria.enterprise.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalFileSystemManagerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void resolvesAgainstTheScriptFolderAndAnswersFileNotFound() throws Exception {
		File scripts = dir.newFolder("scripts");
		File data = new File(scripts, "data");
		data.mkdir();
		new File(data, "a.csv").createNewFile();
		new File(data, "b.csv").createNewFile();
		LocalFileSystemManager files = new LocalFileSystemManager();
		// Relative paths resolve against the pushed base folder until it is popped.
		files.pushBaseFolder(scripts.getAbsolutePath());
		String full = files.getFullPath("data/a.csv");
		assertEquals(new File(data, "a.csv").getAbsolutePath(), files.getFile(full));
		// A missing file is answered with a text holding "File Not Found", not an exception.
		assertTrue(files.getFile(files.getFullPath("data/c.csv")).contains("File Not Found"));

		String folder = files.getFullPath("data");
		// The pair turns listed full paths back into the relative form: second is replaced by
		// first.
		Pair<String, String> replacement = files.getReplacement("data");
		Collection<String> listed = new ArrayList<>();
		for (String file : files.getFiles(folder)) {
			listed.add(file.replace(replacement.second, replacement.first));
		}
		assertEquals(Arrays.asList("data" + File.separator + "a.csv", "data" + File.separator + "b.csv"), listed);
		assertEquals("directory", files.getFileDetails(scripts.getAbsolutePath()).get(data.getAbsolutePath()));

		// With the base folder popped, "data/a.csv" no longer resolves under scripts.
		files.popBaseFolder();
		assertTrue(files.getFile(files.getFullPath("data/a.csv")).contains("File Not Found"));
	}
}
