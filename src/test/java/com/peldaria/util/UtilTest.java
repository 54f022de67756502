package com.peldaria.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import org.junit.Test;

/** util.Util's program: parses a date in any of the known forms and prints it as the reports show dates. */
public class UtilTest {

	@Test
	public void mainPrintsTheDateInTheReportForm() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			Util.main(new String[0]);
		} finally {
			System.setOut(out);
			TimeZone.setDefault(zone);
		}
		assertEquals("2020/02/24 06:13 UTC", printed.toString("UTF-8").trim());
	}
}
