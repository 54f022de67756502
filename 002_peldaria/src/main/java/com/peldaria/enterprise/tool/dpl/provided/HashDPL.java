package com.peldaria.enterprise.tool.dpl.provided;

import com.Ostermiller.util.CSVParser;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data pool of a CSV file: the header row gives the keys, every other row is one data row.
 */
public class HashDPL implements MapDPL {

	private String[] columns;
	private final ArrayList<String[]> rows = new ArrayList<>();
	private int next;

	public HashDPL() {
	}

	public void setup(String file) throws Exception {
		String[][] csv;
		try (Reader reader = new FileReader(file)) {
			csv = CSVParser.parse(reader);
		}
		rows.clear();
		next = 0;
		if (csv == null || csv.length == 0) {
			throw new Exception("DPL file has no header row: " + file);
		}
		columns = csv[0];
		for (int i = 1; i < csv.length; i++) {
			rows.add(csv[i]);
		}
	}

	/** The value of a cell as the data pool gives it. */
	protected String value(String cell) throws Exception {
		return cell;
	}

	@Override
	public boolean hasMore() {
		return next < rows.size();
	}

	public boolean hasMoreData() {
		return hasMore();
	}

	@Override
	public HashMap<String, String> getNextData() throws Exception {
		if (!hasMore()) {
			throw new Exception("No more data in DPL");
		}
		return getDataByIndex(next++);
	}

	public HashMap<String, String> getDataByIndex(int row) throws Exception {
		if (row < 0 || row >= rows.size()) {
			throw new Exception("Row " + row + " is not in DPL (" + rows.size() + " rows)");
		}
		String[] cells = rows.get(row);
		HashMap<String, String> data = new HashMap<>();
		for (int i = 0; i < columns.length; i++) {
			data.put(columns[i], value(i < cells.length ? cells[i] : ""));
		}
		return data;
	}
}
