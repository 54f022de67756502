package com.peldaria.ds.client.smarttags;

import org.json.JSONObject;

/**
 * One rule that recognises a smart tag's element: a value of a kind (type), weighted among the tag's rules.
 */
public class SmartTagRule {
	public String type;
	public String value;
	public double weight;

	public JSONObject toJSON() throws Exception {
		final JSONObject jsonObj = new JSONObject();
		jsonObj.put("type", type);
		jsonObj.put("value", value);
		jsonObj.put("weight", weight);
		return jsonObj;
	}

	public static SmartTagRule fromJSON(final JSONObject obj) throws Exception {
		final SmartTagRule rule = new SmartTagRule();
		rule.type = obj.getString("type");
		rule.value = obj.getString("value");
		rule.weight = obj.getDouble("weight");
		return rule;
	}
}
