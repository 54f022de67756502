package com.peldaria.enterprise.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;

public class SQLClientTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after SQLClient closes its
	 * connection, so the rows can be read back here.
	 */
	private static final String URL = "jdbc:h2:mem:sqlclient;DB_CLOSE_DELAY=-1";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void clear() {
		// sql.url is a system property; clearing it keeps one test's setting out of the next.
		System.clearProperty("sql.url");
	}

	@Test
	public void runsTheStatementsOfAFileWithEntriesPutIn() throws Exception {
		// Checks statement splitting: a ';' in a comment or quoted string must not end a
		// statement, '' is a quoted quote, and ${user} is filled from entries.
		File sql = AntSupport.write(dir.getRoot(), "users.sql", "-- users of the test; with a comment\n"
				+ "CREATE TABLE users(name VARCHAR(20), note VARCHAR(20));\n"
				+ "INSERT INTO users VALUES('${user}', 'a;b');\n"
				+ "INSERT INTO users VALUES('bob', 'it''s');\n");
		System.setProperty("sql.url", URL);
		HashMap<String, String> entries = new HashMap<>();
		entries.put("user", "alice");
		SQLClient.processSQLFile(sql.getAbsolutePath(), entries);
		try (Connection connection = DriverManager.getConnection(URL);
				ResultSet rows = connection.createStatement().executeQuery("SELECT name, note FROM users ORDER BY name")) {
			assertTrue(rows.next());
			assertEquals("alice", rows.getString(1));
			assertEquals("a;b", rows.getString(2));
			assertTrue(rows.next());
			assertEquals("it's", rows.getString(2));
			assertFalse(rows.next());
		}
	}

	@Test
	public void refusesToRunWithoutADatabaseSetting() throws Exception {
		File sql = dir.newFile("empty.sql");
		try {
			// The file is empty, yet the call must fail and name sql.url, as no database is set.
			SQLClient.processSQLFile(sql.getAbsolutePath());
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("sql.url"));
		}
	}
}
