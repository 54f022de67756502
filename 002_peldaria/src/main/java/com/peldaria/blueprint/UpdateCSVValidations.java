/*
 * Ant task that rewrites a CSV file. It parses the input and finds the disabled and match columns
 * by header name. For every data row in which some other cell matches the match regex, it sets the
 * disabled column to true or false, or writes the replace text into the match column, depending on
 * type. The whole table, header row included, is then printed to the output file.
 */
package com.peldaria.blueprint;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.CSVPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class UpdateCSVValidations extends Task{

	private String type;
	private String input;
	private String output;
	private String match;
	private String replace;

	public void setType(String type) {
		this.type = type;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public void setOutput(String output) {
		this.output = output;
	}
	
	public void setMatch(String theMatch) {
		this.match = theMatch;
	}
	
	public void setReplace(String theReplace) {
		this.replace = theReplace;
	}

	public void execute() throws BuildException{
		if (this.type == null){
			throw new BuildException("type parameter is required");
		}
		
		if (this.input == null){
			throw new BuildException("input parameter is required");
		}
		
		File inputFile = new File(getProject().getBaseDir()+"/"+this.input);
		if (!inputFile.isFile()){
			throw new BuildException("Input parameter is not a file: " + inputFile.getAbsolutePath());
		}
		
		if (this.output == null){
			throw new BuildException("Output parameter is required");
		}
		
		try {
			String[][] csv = CSVParser.parse(new FileReader(inputFile));
			String[] headers = csv[0];
			
			// Header lookup ignores case and scans from the right, so with duplicate headers the
			// last one wins; -1 means the column is absent.
			int disableIndex = getHeaderIndex(headers, "disabled");
			int matchIndex = getHeaderIndex(headers, "match");
			
			switch(this.type){
				case "disable":
					if(disableIndex == -1) throw new Exception("Disable column not found");
					replace(csv, this.match, "true", disableIndex);
					break;
				case "enable":
					if(disableIndex == -1) throw new Exception("Disable column not found");
					replace(csv, this.match, "false", disableIndex);
					break;
				case "updateMatch":
					if(matchIndex == -1) throw new Exception("Match column not found");
					replace(csv, this.match, this.replace, matchIndex);
					break;
				// An unknown type leaves every row unchanged, but the table is still written to
				// output.
				default:
					break;
			}
			
			CSVPrinter printer = new CSVPrinter(new FileOutputStream(getProject().getBaseDir()+"/"+this.output));
			printer.println(csv);
			
		} catch (Exception e) {
			throw new BuildException("Found an error on validation: " + e.getMessage(), e);
		}
		
	}
	
	/**
	 * String.matches needs the whole cell to match the regex, and the target column is skipped so
	 * that its own value never triggers a change. For example, with headers name,match,disabled,
	 * match set to login.* and the row loginCheck,x,false, type disable turns the row into
	 * loginCheck,x,true.
	 */
	private void replace(String[][] csv, String match, String replace, int replaceIndex){
		String[] row;
		boolean matches;
		// The loop stops before index 0, so the header row is never changed.
		for(int i = csv.length - 1; i > 0; i--){
			row = csv[i];
			matches = false;
			for(int j = row.length - 1; j >= 0; j--){
				if(j == replaceIndex) continue;
				if(row[j].matches(match)){
					matches = true;
					break;
				}
			}
			
			if(matches){
				row[replaceIndex] = replace;
			}
		}
	}
	
	private int getHeaderIndex(String[] headers, String header){
		for(int i = headers.length - 1; i >= 0; i--){
			if(header.equalsIgnoreCase(headers[i])) return i;
		}
		
		return -1;
	}
}
