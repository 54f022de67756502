package com.peldaria.enterprise.tmclient;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import com.peldaria.enterprise.executer.SummaryManager;

public class NodeSnapshotTest {

	@Test
	public void snapshotGoesToAMapOfStringsAndBackWithItsSummaries() throws Exception {
		NodeSnapshot snapshot = new NodeSnapshot();
		snapshot.totalSuccs = 40;
		snapshot.totalFails = 2;
		snapshot.totalUsers = 5;
		snapshot.totalKBytes = 512.5;
		snapshot.totalHits = 42;
		snapshot.totalSucessDuration = 8000;
		snapshot.node = "node-1";
		snapshot.testnodePerExecution = 3;
		snapshot.testcasesEntries = new HashMap<String, SummaryManager>();
		SummaryManager checkout = new SummaryManager();
		// 250 ms and size 12; the failure is keyed by code 404 with 100 ms.
		checkout.getChild("pay").addSuccess(250, 12);
		checkout.getChild("pay").addFailure(404, 100);
		snapshot.testcasesEntries.put("checkout", checkout);

		// Every field becomes a string under its own key, totalSuccs under "Success" and node
		// under "Node"; createStatus parses them back.
		HashMap<String, String> map = snapshot.toHashMap();
		assertEquals("40", map.get("Success"));
		assertEquals("node-1", map.get("Node"));

		NodeSnapshot read = NodeSnapshot.createStatus(map);
		assertEquals(40, read.totalSuccs);
		assertEquals(2, read.totalFails);
		assertEquals(5, read.totalUsers);
		assertEquals(512.5, read.totalKBytes, 0);
		assertEquals(42, read.totalHits);
		assertEquals(8000, read.totalSucessDuration);
		assertEquals(3, read.testnodePerExecution);
		SummaryManager pay = read.testcasesEntries.get("checkout").getChild("pay");
		assertEquals(1, pay.success);
		// 250 ms comes back as "0.25" seconds, so the summaries survive the trip through strings.
		assertEquals("0.25", pay.getData("maxDuration"));
		assertEquals(Integer.valueOf(1), pay.failures.get(404).first);
	}
}
