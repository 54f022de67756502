package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldaria.AntSupport;

public class DPLTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Rows come in file order and getDataByIndex is zero-based. Reading every row with getNextData
	 * leaves index access still working.
	 */
	@Test
	public void hashDPLGivesRowsInFileOrderAndByIndex() throws Exception {
		File csv = AntSupport.write(dir.getRoot(), "data.csv", "id,name,city\n1,Ann,\n2,Ben,Oslo\n3,Cy,Rome\n");
		HashDPL dpl = new HashDPL();
		dpl.setup(csv.getAbsolutePath());
		StringBuilder ids = new StringBuilder();
		while (dpl.hasMoreData()) {
			ids.append(dpl.getNextData().get("id"));
		}
		assertEquals("123", ids.toString());
		assertFalse(dpl.hasMore());
		assertEquals("Ben", dpl.getDataByIndex(1).get("name"));
		// The first row ends in a comma, and that trailing empty city is kept as an empty string.
		assertEquals("", dpl.getDataByIndex(0).get("city"));
		assertEquals("Rome", dpl.getDataByIndex(2).get("city"));
	}

	/**
	 * TheLocker keeps one store per thread, shared by all instances on that thread. Another thread
	 * sees nothing under the key, but it reads the owner's value through get(thread, key).
	 */
	@Test
	public void theLockerIsSharedByInstancesAndKeptPerThread() throws Exception {
		new TheLocker().put("key", "value");
		assertTrue(new TheLocker().containsKey("key"));
		assertEquals("value", new TheLocker().get("key"));
		final Thread owner = Thread.currentThread();
		final AtomicReference<Object> own = new AtomicReference<>();
		final AtomicReference<Object> owners = new AtomicReference<>();
		Thread other = new Thread(() -> {
			own.set(new TheLocker().get("key"));
			owners.set(new TheLocker().get(owner, "key"));
		});
		other.start();
		other.join();
		assertNull(own.get());
		assertEquals("value", owners.get());
		// remove gives back the removed value, leaving this thread's store as it was before the
		// test.
		assertEquals("value", new TheLocker().remove("key"));
		assertFalse(new TheLocker().containsKey("key"));
	}
}
