package com.peldaria.blueprint;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.Ostermiller.util.CSVParser;
import com.peldaria.AntSupport;

/** UpdateCSVValidations run through Ant, loaded by the antlib. */
public class CSVValidationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void disablesTheRowsWhoseColumnsMatch() throws Exception {
		AntSupport.write(tmp.getRoot(), "in.csv",
				"name,match,disabled\nlogin,Welcome,false\nlogout,Bye,false\nhome,Welcome home,false\n");
		AntSupport.run(tmp.getRoot(), "<UpdateCSVValidations type=\"disable\" input=\"in.csv\" output=\"out.csv\" match=\"Welcome.*\"/>");
		String[][] csv = CSVParser.parse(new FileReader(new File(tmp.getRoot(), "out.csv")));
		assertEquals("true", csv[1][2]);
		assertEquals("false", csv[2][2]);
		assertEquals("true", csv[3][2]);
	}
}
