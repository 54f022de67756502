package com.peldaria.enterprise.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.peldaria.AntSupport;
import com.peldaria.enterprise.MainOutput;
import com.peldaria.enterprise.tool.packetloss.PacketLoss;

public class EngineToolTest {

	/**
	 * Both values come from the same bundle; the version string "1.0" and the number 10 must be
	 * changed together.
	 */
	@Test
	public void versionComesFromTheStringsBundle() {
		assertEquals("1.0", Version.getVersion());
		assertEquals(10, Version.getVersionNumber());
	}

	@Test
	public void packetLossMainWritesAThreePercentLossProfile() throws Exception {
		// PacketLoss.main writes profile.xml into the working folder, so the finally block deletes
		// it even when an assertion fails.
		File profile = new File("profile.xml");
		try {
			String printed = MainOutput.of(() -> PacketLoss.main(new String[0]));
			String xml = AntSupport.read(profile);
			// Both link directions must carry the same random loss rate of 0.03, which is three
			// percent.
			assertTrue(xml.contains("<LinkRule dir=\"upstream\"><Loss><Random><Rate>0.03</Rate>"));
			assertTrue(xml.contains("<LinkRule dir=\"downstream\"><Loss><Random><Rate>0.03</Rate>"));
			// The printed text must repeat the file from its Emulation element on, so anything
			// written before that element is not compared.
			assertTrue(printed.contains(xml.substring(xml.indexOf("<Emulation"))));
		} finally {
			profile.delete();
		}
	}
}
