package com.peldaria.ds.client.validations;

import com.Ostermiller.util.CSVParser;

import java.io.FileReader;
import java.io.Reader;

import org.json.JSONObject;

/**
 * Validations from a CSV file: the header row names the columns after the fields of a validation (name, disabled,
 * triggerType, match, validationType, target, locator, passType, imageMatch, imageTarget; any case), one
 * validation a row.
 */
public class CSVExtractor {

	private static final String[] fields = { "name", "disabled", "triggerType", "match", "imageMatch",
			"validationType", "target", "locator", "imageTarget", "passType" };

	public static ValidationsWorkbench fromCSVtoStags(String csvPath) throws Exception {
		String[][] csv;
		try (Reader reader = new FileReader(csvPath)) {
			csv = CSVParser.parse(reader);
		}
		ValidationsWorkbench workbench = new ValidationsWorkbench();
		if (csv == null) {
			return workbench;
		}
		String[] headers = csv[0];
		for (int row = 1; row < csv.length; row++) {
			JSONObject jsonValidation = new JSONObject();
			for (int column = 0; column < headers.length && column < csv[row].length; column++) {
				for (String field : fields) {
					if (field.equalsIgnoreCase(headers[column].trim()) && !csv[row][column].isEmpty()) {
						jsonValidation.put(field, csv[row][column]);
					}
				}
			}
			Validation validation = Validation.fromJSON(jsonValidation);
			workbench.validations.put(validation.name, validation);
		}
		return workbench;
	}
}
