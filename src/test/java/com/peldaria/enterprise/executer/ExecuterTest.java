package com.peldaria.enterprise.executer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import com.peldaria.enterprise.MainOutput;
import com.peldaria.utp.persistence.UTPEntitiesGenerator;

public class ExecuterTest {

	@Test
	public void dataProcessorMainEvaluatesItsExpressions() throws Exception {
		// Each line is one expression printed by DataProcessor.main.
		assertEquals("34=45\n34=45)(ABC\n34%3D45%29\nc=25\n%3D45%29\n5\n",
				MainOutput.of(() -> DataProcessor.main(new String[0])));
	}

	@Test
	public void dataProcessorEvaluatesNestedFunctionsWithSeveralArguments() throws Exception {
		DataProcessor processor = new DataProcessor();
		processor.setValue("abcdef");
		// substring gives "ab", 'x,y' stays one argument despite its comma, and length of "abcdef"
		// is 6: "ab" + "x,y" + "6".
		assertEquals("abx,y6", processor.process("append(substring(value(), 0, 2), 'x,y', length(value()))"));
		// append gives "id%3D7%26n%3Da", which URL-decodes to "id=7&n=a".
		assertEquals("id=7&n=a", processor.process("URLDecode(append('id%3D7', '%26n%3D', 'a'))"));
	}

	@Test
	public void summaryManagerCountsAndMergesATreeOfResults() throws Exception {
		SummaryManager node1 = new SummaryManager();
		SummaryManager login = node1.getChild("login");
		// The first number is the duration in ms, the second the size; getData reports durations
		// in seconds.
		login.addSuccess(200, 10);
		login.addSuccess(400, 30);
		login.addFailure(UTPEntitiesGenerator.getDefinitionId("timeout"), 1500);
		SummaryManager node2 = new SummaryManager();
		node2.getChild("login").addSuccess(100, 20);
		node2.getChild("login").addFailure(UTPEntitiesGenerator.getDefinitionId("timeout"), 500);

		SummaryManager total = new SummaryManager();
		total.addData(node1);
		total.addData(node2);
		SummaryManager merged = total.getChild("login");
		// Merged from both nodes: 2 + 1 successes and 1 + 1 failures, 5 in all.
		assertEquals(3, merged.success);
		assertEquals(Integer.valueOf(2), merged.failureCount);
		assertEquals(5, merged.total());
		assertEquals(Integer.valueOf(2), merged.failures.get(UTPEntitiesGenerator.getDefinitionId("timeout")).first);
		// The second value of the failure pair is 1500 + 500 ms of timeouts, in seconds.
		assertEquals(2.0, merged.failures.get(UTPEntitiesGenerator.getDefinitionId("timeout")).second, 1e-9);
		assertEquals("0.1", merged.getData("minDuration"));
		assertEquals("0.4", merged.getData("maxDuration"));
		// Only successes count: 0.2 + 0.4 + 0.1 = 0.7 s; the 2.0 s of failures stay apart.
		assertEquals(0.7, merged.totalDuration, 1e-9);
		// The size may print as "30.0", so ".0" is removed before comparing.
		assertEquals("30", merged.getData("maxSize").replace(".0", ""));
		assertEquals("Maximum Duration (msec)", SummaryManager.getName("maxDuration", true));
		assertEquals(2, total.getChildrenCount());
	}

	@Test
	public void peldariaAsserterChecksEachKindOfAssertion() throws Exception {
		// Passes with a line break in the actual text, so such whitespace differences do not count
		// for equals.
		PeldariaAsserter.doAssertion("equals", "Welcome\n back", "Welcome back", "title");
		PeldariaAsserter.doAssertion("contains", "Total: 12 items", "12 items", "cart");
		// Compared as numbers, "3" and "3.0" are equal.
		PeldariaAsserter.doAssertion("lessOrEqual", "3", "3.0", "count");
		PeldariaAsserter.doAssertion("exists", "", "", "banner");
		try {
			PeldariaAsserter.doAssertion("greaterThan", "2", "5", "count");
			fail();
		} catch (Exception e) {
			assertEquals("Content in count: 2 is less than (or equals to) expected (5).", e.getMessage());
		}
		try {
			PeldariaAsserter.doAssertion("doesNotExists", "", "", "popup");
			fail();
		} catch (Exception e) {
			assertEquals("Expected popup does not exists", e.getMessage());
		}
	}

	@Test
	public void tmPrintStreamKeepsEachUsersOutputApart() throws Exception {
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		TMPrintStream stream = new TMPrintStream(new PrintStream(console, true));
		AtomicReference<String> userOutput = new AtomicReference<String>();
		// The thread runs in its own group and is added as a user before it starts, so its prints
		// go to its own buffer and not to the console.
		Thread user = new Thread(new ThreadGroup("user 1"), () -> {
			stream.print("logged in as user 1");
			stream.flush();
			userOutput.set(stream.getString(true));
		});
		stream.addUser(user);
		user.start();
		user.join();
		stream.print("scenario started");
		stream.flush();
		assertEquals("logged in as user 1", userOutput.get());
		assertEquals("scenario started", stream.getOutput());
		assertEquals("scenario started", console.toString());
		// The main thread is no user, so it has no buffer and gets null.
		assertNull(stream.getString(false));
		assertFalse(stream.getOutput().contains("user 1"));
		assertTrue(stream.users.size() == 1);
	}
}
