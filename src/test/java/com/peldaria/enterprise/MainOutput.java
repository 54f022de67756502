package com.peldaria.enterprise;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs a program's main and gives back what it printed.
 */
public class MainOutput {

	public interface Main {
		void run() throws Exception;
	}

	public static String of(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush sends each print to the buffer; the finally block restores System.out even if
		// main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		// Carriage returns are dropped so expected texts written with "\n" match on every
		// platform.
		return printed.toString("UTF-8").replace("\r", "");
	}
}
