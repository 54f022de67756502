package com.peldaria.enterprise.tool.dpl.provided;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Key store of the running testcases. Every instance sees the same data (the storage is static);
 * each thread (virtual user) has its own keys, and a thread's keys can be read with get(Thread, key).
 */
public class TheLocker {

	private static final Map<Thread, Map<String, Object>> lockers = Collections.synchronizedMap(new WeakHashMap<Thread, Map<String, Object>>());

	public TheLocker() {
	}

	private static Map<String, Object> locker(Thread owner, boolean create) {
		synchronized (lockers) {
			Map<String, Object> locker = lockers.get(owner);
			if (locker == null && create) {
				locker = Collections.synchronizedMap(new HashMap<String, Object>());
				lockers.put(owner, locker);
			}
			return locker;
		}
	}

	public Object put(String key, Object value) {
		return locker(Thread.currentThread(), true).put(key, value);
	}

	public Object get(String key) {
		return get(Thread.currentThread(), key);
	}

	public Object get(Thread owner, String key) {
		Map<String, Object> locker = locker(owner, false);
		return locker == null ? null : locker.get(key);
	}

	public Object remove(String key) {
		Map<String, Object> locker = locker(Thread.currentThread(), false);
		return locker == null ? null : locker.remove(key);
	}

	public boolean containsKey(String key) {
		Map<String, Object> locker = locker(Thread.currentThread(), false);
		return locker != null && locker.containsKey(key);
	}
}
