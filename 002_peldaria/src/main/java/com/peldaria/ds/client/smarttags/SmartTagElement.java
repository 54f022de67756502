/*
 * Models a tag definition: a named, typed element with weighted rules, tag strings, extractor and
 * validator lists, strings keyed by SmartTagtMethod, free-form info, and scan and state flags. The
 * element converts to and from JSON. normalizeRules rescales rule weights to total 100, and
 * searchRule finds a rule by type and value. fromJSON reads tags and rules from last to first, so
 * each pass through it reverses their order, while extractors and validators keep their order.
 */
package com.peldaria.ds.client.smarttags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartTagElement {
	public String name;
	public SmartTagType type;
	public final ArrayList<String> tags;
	public final ArrayList<SmartTagRule> rules;
	public final ArrayList<String> extractors;
	public final ArrayList<String> validators;
	public final HashMap<String, String> info;
	public boolean scanOncePerApp;
	public boolean scanOnePerPage;
	public boolean singleton;
	public boolean disabled;
	public final HashMap<SmartTagtMethod, String> methods;

	public SmartTagElement() {
		this.tags = new ArrayList<String>();
		this.rules = new ArrayList<SmartTagRule>();
		this.extractors = new ArrayList<String>();
		this.validators = new ArrayList<String>();
		this.info = new HashMap<String, String>();
		this.methods = new HashMap<SmartTagtMethod, String>();
	}

	/**
	 * Multiplies each weight by 100 divided by the sum, so the weights then add to 100. For
	 * example, weights 1 and 3 give a factor of 25 and become 25 and 75. With no rules nothing
	 * changes, and a sum of zero makes the factor infinite.
	 */
	public void normalizeRules() {
		double totalValue = 0;
		for (final SmartTagRule rule : this.rules) {
			totalValue += rule.weight;
		}
		totalValue = 100.0 / totalValue;
		for (final SmartTagRule rule : this.rules) {
			rule.weight *= totalValue;
		}
	}

	/**
	 * A linear scan that returns the first rule whose type and value both match, or null. Among
	 * duplicates the earliest in the list wins, which after fromJSON is the one that came last in
	 * the JSON.
	 */
	public SmartTagRule searchRule(final JSONObject ruleInfo) throws Exception {
		final String type = ruleInfo.getString("type");
		final String value = ruleInfo.getString("value");
		for (final SmartTagRule rule : this.rules) {
			if (rule.type.equals(type) && rule.value.equals(value)) {
				return rule;
			}
		}
		return null;
	}

	/**
	 * type must be non-null because toString is called on it. Tags, rules, methods and info are
	 * copied entry by entry, while the extractor and validator lists are passed whole to put.
	 */
	public JSONObject toJSON() throws Exception {
		final JSONObject jsonObj = new JSONObject();
		jsonObj.put("name", this.name);
		jsonObj.put("disabled", this.disabled);
		jsonObj.put("type", this.type.toString());
		JSONArray jsonTags = new JSONArray();
		jsonObj.put("tags", jsonTags);
		for (final String tag : this.tags) {
			jsonTags.put(tag);
		}

		JSONArray jsonRules = new JSONArray();
		jsonObj.put("rules", jsonRules);
		for (final SmartTagRule rule : this.rules) {
			jsonRules.put(rule.toJSON());
		}
		jsonObj.put("extractors", this.extractors);
		jsonObj.put("validators", this.validators);
		JSONObject jsonMethods = new JSONObject();
		jsonObj.put("methods", jsonMethods);
		for (final Map.Entry<SmartTagtMethod, String> methodSet : this.methods
				.entrySet()) {
			jsonMethods.put(methodSet.getKey().toString(), methodSet.getValue());
		}

		JSONObject jsonComments = new JSONObject();
		jsonObj.put("info", jsonComments);
		for (final Map.Entry<String, String> infoSet : this.info.entrySet()) {
			jsonComments.put(infoSet.getKey(), infoSet.getValue());
		}
		jsonObj.put("scanOncePerApp", this.scanOncePerApp);
		jsonObj.put("singleton", this.singleton);
		jsonObj.put("scanOnePerPage", this.scanOnePerPage);
		return jsonObj;
	}

	/**
	 * Only disabled, extractors and validators are optional; missing any other key throws. type
	 * and every method key must match a name accepted by the matching valueOf, or the call throws.
	 */
	public static SmartTagElement fromJSON(final JSONObject obj) throws Exception {
		final SmartTagElement we = new SmartTagElement();
		we.name = obj.getString("name");
		if (obj.has("disabled")) {
			we.disabled = obj.getBoolean("disabled");
		}
		we.type = SmartTagType.valueOf(obj.getString("type"));
		JSONArray jsonTags= obj.getJSONArray("tags");
		// Iterates backwards, so a JSON array ["a","b","c"] becomes the list [c, b, a].
		for (int i = jsonTags.length() - 1; i >= 0; i--) {
			we.tags.add(jsonTags.getString(i));
		}
		JSONArray jsonRules = obj.getJSONArray("rules");
		// create from last rule to first
		for (int i = jsonRules.length() - 1; i >= 0; i--) {
			// This reversed order decides which duplicate searchRule returns first.
			we.rules.add(SmartTagRule.fromJSON(jsonRules.getJSONObject(i)));
		}
		if (obj.has("extractors")) {
			JSONArray jsonExtractors=  obj.getJSONArray("extractors");
			for (int i = 0; i < jsonExtractors.length(); i++) {
				we.extractors.add(jsonExtractors.getString(i));
			}

		}
		if (obj.has("validators")) {
			JSONArray jsonValidators = obj.getJSONArray("validators");
			for (int i = 0; i < jsonValidators.length(); i++) {
				we.validators.add(jsonValidators.getString(i));
			}
		}
		// methods and info must be JSON objects even when empty. Their entries go into HashMaps,
		// so their order is not kept.
		JSONObject jsonMethods = obj.getJSONObject("methods");
		Iterator<String> keys = jsonMethods.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			we.methods.put(SmartTagtMethod.valueOf(key), jsonMethods.getString(key));
		}
		we.scanOncePerApp = obj.getBoolean("scanOncePerApp");
		we.scanOnePerPage = obj.getBoolean("scanOnePerPage");
		we.singleton = obj.getBoolean("singleton");
		JSONObject jsonInfo = obj.getJSONObject("info");
		Iterator<String> infoEntries = jsonInfo.keys();
		while (infoEntries.hasNext()) {
			String key = infoEntries.next();
			we.info.put(key, jsonInfo.getString(key));
		}
		return we;
	}
}
