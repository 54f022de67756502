package com.peldaria.enterprise.tool.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;

public class XsvTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Columns are found by header name or by zero-based index: index 1 is the age column here.
	 */
	@Test
	public void csvAndTsvReadRowsByColumnNameAndIndex() throws Exception {
		File csvFile = AntSupport.write(dir.getRoot(), "data.csv", "name,age\nann,31\nben,42\n");
		Csv csv = new Csv(csvFile);
		assertTrue(csv.next());
		assertTrue(csv.isFirst());
		assertEquals("ann", csv.getString("name"));
		// The same field reads as int or long, whichever getter is used.
		assertEquals(31, csv.getInt(1));
		assertTrue(csv.next());
		assertEquals(42L, csv.getLong("age"));
		// next() gives false once the last row is passed, and the reader then counts as after the
		// last row.
		assertFalse(csv.next());
		assertTrue(csv.isAfterLast());

		File tsvFile = AntSupport.write(dir.getRoot(), "data.tsv", "name\tok\nann smith\ttrue\n");
		// Tsv is built from a path string while Csv takes a File. A space inside a tab-separated
		// field stays part of the value.
		Tsv tsv = new Tsv(tsvFile.getAbsolutePath());
		assertTrue(tsv.next());
		assertEquals("ann smith", tsv.getString("name"));
		assertTrue(tsv.getBoolean("ok"));
	}

	@Test
	public void emptyFieldsKeepTheirColumnAndEachRowKnowsIfItIsFirstOrLast() throws Exception {
		// The empty field between two commas reads as an empty string and does not shift the
		// columns after it, so age still reads 31.
		Csv csv = new Csv(AntSupport.write(dir.getRoot(), "gaps.csv", "name,city,age\nann,,31\nben,Oslo,42\ncy,Rome,53\n"));
		assertTrue(csv.next());
		assertEquals("", csv.getString("city"));
		assertEquals(31, csv.getInt("age"));
		assertTrue(csv.next());
		assertFalse(csv.isFirst());
		assertFalse(csv.isLast());
		// isLast is already true while standing on the third row, before any further next() call.
		assertTrue(csv.next());
		assertTrue(csv.isLast());

		Csv single = new Csv(AntSupport.write(dir.getRoot(), "single.csv", "name\nann\n"));
		assertTrue(single.next());
		assertTrue(single.isFirst() && single.isLast());
		// A file holding only a header has no rows, so the first next() is false.
		assertFalse(new Csv(AntSupport.write(dir.getRoot(), "header.csv", "name\n")).next());
	}
}
