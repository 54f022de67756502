package com.peldaria.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.peldaria.enterprise.MainOutput;

public class UtilParseDateTest {
	private TimeZone zone;

	/**
	 * Sets the default zone to UTC so the expected strings do not depend on the machine running
	 * the test. The previous default is put back after each test.
	 */
	@Before
	public void utc() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void mainParsesADateWithAnOffset() throws Exception {
		assertEquals("2020/02/24 06:13 UTC\n", MainOutput.of(() -> Util.main(new String[0])));
	}

	@Test
	public void parseDateReadsTheKnownFormats() throws Exception {
		// Text without a zone is read in the default zone, here UTC. +0200 is two hours ahead, so
		// 10:20 gives 08:20 UTC, and EST is five hours behind, giving 15:20. Seconds and
		// surrounding quotes are dropped.
		assertEquals("2021/03/04 10:20 UTC", Util.parseDate("2021-03-04 10:20:30"));
		assertEquals("2021/03/04 08:20 UTC", Util.parseDate("\"03/04/2021 10:20 +0200\""));
		assertEquals("2021/03/04 15:20 UTC", Util.parseDate("03/04/2021 10:20:30 EST"));
	}
}
