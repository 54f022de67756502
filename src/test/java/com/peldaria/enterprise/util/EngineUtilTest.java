package com.peldaria.enterprise.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.peldaria.enterprise.MainOutput;

public class EngineUtilTest {

	@Test
	public void md5UtilityGivesTheDigestOfTheContentOrOfItsStart() throws Exception {
		// main prints one digest of 32 lower-case hex digits after "Response: ", followed by a
		// single newline.
		assertTrue(MainOutput.of(() -> MD5Utility.main(new String[0])).matches("Response: [0-9a-f]{32}\n"));
		MD5Utility md5 = new MD5Utility();
		// A null length digests every byte: this is the MD5 of "abc". A length of 2 digests only
		// the first two bytes, "ab".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.getContent("abc".getBytes(), null));
		assertEquals("187ef4436122d1cc2f40dc2b92f0eba0", md5.getContent("abc".getBytes(), 2));
	}

	@Test
	public void multifileInputStreamReadsTheFilesAsOneStream() throws Exception {
		File folder = Files.createTempDirectory("multifile").toFile();
		// The empty middle file checks that a zero-length part is passed over without ending the
		// stream.
		File first = new File(folder, "a.log"), empty = new File(folder, "b.log"), last = new File(folder, "c.log");
		Files.write(first.toPath(), "first part, ".getBytes());
		Files.write(empty.toPath(), new byte[0]);
		Files.write(last.toPath(), "last part".getBytes());
		try (InputStream in = new MultifileInputStream(new ArrayList<String>(Arrays.asList(first.getPath(), empty.getPath(), last.getPath())))) {
			assertEquals("first part, last part", IOUtils.toString(in, "UTF-8"));
		}
	}

	@Test
	public void peldariaOutputStreamRollsItsFilesOverPastOneMegabyte() throws Exception {
		File folder = Files.createTempDirectory("rolling").toFile();
		String name = new File(folder, "console.txt").getPath();
		PeldariaOutputStream stream = new PeldariaOutputStream(name);
		// 1048577 bytes is one byte over 1048576 (1 MiB), which is enough to make the stream roll
		// to a new file.
		byte[] big = new byte[1048577];
		Arrays.fill(big, (byte) 'x');
		stream.write(big);
		stream.write("after the roll".getBytes());
		stream.flush();
		// After the roll the full file is console1.txt and new writes go to console0.txt, so index
		// 0 is always the current file.
		assertEquals(1048577, new File(folder, "console1.txt").length());
		assertEquals("after the roll", new String(Files.readAllBytes(new File(folder, "console0.txt").toPath())));
		// fileSize() counts only the current file: the 14 bytes of "after the roll".
		assertEquals(14, stream.fileSize());
		// getOutput(1) reads the current file plus one older file: 14 + 1048577 bytes.
		try (InputStream in = stream.getOutput(1)) {
			assertEquals(14 + 1048577, IOUtils.toByteArray(in).length);
		}
		stream.close();
	}

	@Test
	public void jsonUtilsReadsTheJsonInsideSurroundingBytes() throws Exception {
		// The JSON is cut out of the text around it, such as a callback wrapper, an assignment or
		// a trailing newline.
		assertEquals(7, JSONUtils.cleanAndGetJSONObject("callback({\"id\":7});".getBytes()).getInt("id"));
		assertEquals("b", JSONUtils.cleanAndGetJSONArray("x=[\"a\",\"b\"]\n".getBytes()).getString(1));
	}
}
