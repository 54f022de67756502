package com.peldaria.ci;

import static org.junit.Assert.assertTrue;

import com.peldaria.AntSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ForEachInDPLTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void runsNestedTasksOncePerRowWithEachColumnAsProperty() throws Exception {
		// A quoted cell keeps its comma: bob's password is "se,cret2".
		AntSupport.write(dir.getRoot(), "users.csv",
				"user,password\nalice,secret1\nbob,\"se,cret2\"\n");
		String log = AntSupport.run(dir.getRoot(),
				"<ForEachInDPL csv=\"users.csv\"><echo message=\"row ${user}/${password}\"/></ForEachInDPL>");
		assertTrue(log, log.contains("row alice/secret1"));
		assertTrue(log, log.contains("row bob/se,cret2"));
	}

	@Test
	public void jsDPLGivesTheValueOfEachCell() throws Exception {
		AntSupport.write(dir.getRoot(), "values.csv",
				"total,name\n1+2,'a'+'b'\n");
		String log = AntSupport.run(dir.getRoot(),
				"<ForEachInDPL csv=\"values.csv\" type=\"JsDPL\"><echo message=\"row ${total} ${name} ${DPL}\"/></ForEachInDPL>");
		assertTrue(log, log.contains("row 3 ab {\""));
	}
}
