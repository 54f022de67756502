package com.peldaria.enterprise.tool.dpl.provided;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Data shared by every testcase running in this process (for one, "__DynamicParameterList").
 */
public class LocalWhiteboard {

	private static final ConcurrentHashMap<String, Object> board = new ConcurrentHashMap<>();

	public LocalWhiteboard() {
	}

	public Object getData(String key) {
		return board.get(key);
	}
}
