package com.peldaria.blueprint;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import com.Ostermiller.util.CSVParser;

/**
 * Reads a CSV stream line by line (Ostermiller's parser: quoted values, empty lines skipped).
 * The meaning of the first constructor argument cannot be told from the callers (they all pass true): it is kept, unused.
 */
public class CSV {

	private final CSVParser parser;
	private String[] line;

	public CSV(boolean flag, char separator, InputStream in) throws IOException {
		parser = new CSVParser(in, separator);
		line = parser.getLine();
	}

	public boolean hasNext() {
		return line != null;
	}

	public List<String> next() throws IOException {
		List<String> values = Arrays.asList(line);
		line = parser.getLine();
		return values;
	}
}
