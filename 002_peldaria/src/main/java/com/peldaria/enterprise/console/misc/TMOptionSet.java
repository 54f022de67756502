package com.peldaria.enterprise.console.misc;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A named set of options (name to value) holding further option sets (name to set).
 * A list of sets named N is kept as the set N whose sets are named 0, 1, 2...
 */
public class TMOptionSet {
	public HashMap<String, String> options = new HashMap<String, String>();
	public HashMap<String, TMOptionSet> optionSets = new HashMap<String, TMOptionSet>();

	public String getValue(String name) {
		return options.get(name);
	}

	public void putValue(String name, String value) {
		if (value == null) {
			options.remove(name);
		} else {
			options.put(name, value);
		}
	}

	public int getInt(String name) {
		String value = options.get(name);
		return value == null ? 0 : Integer.parseInt(value);
	}

	public long getLong(String name) {
		String value = options.get(name);
		return value == null ? 0 : Long.parseLong(value);
	}

	public ArrayList<TMOptionSet> getArraySet(String name) {
		ArrayList<TMOptionSet> array = new ArrayList<TMOptionSet>();
		TMOptionSet holder = optionSets.get(name);
		if (holder != null) {
			for (int i = 0; holder.optionSets.containsKey(i + ""); i++) {
				array.add(holder.optionSets.get(i + ""));
			}
		}
		return array;
	}

	public void putArraySet(ArrayList<TMOptionSet> array, String name) {
		TMOptionSet holder = new TMOptionSet();
		for (int i = 0; i < array.size(); i++) {
			holder.optionSets.put(i + "", array.get(i));
		}
		optionSets.put(name, holder);
	}
}
