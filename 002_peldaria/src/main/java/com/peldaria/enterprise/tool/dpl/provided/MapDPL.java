package com.peldaria.enterprise.tool.dpl.provided;

import java.util.Map;

/**
 * A data pool whose rows are maps of column name to value.
 */
public interface MapDPL {

	boolean hasMore();

	Map<String, String> getNextData() throws Exception;
}
