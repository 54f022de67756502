package com.peldaria.ds.client.smarttags;

import org.json.JSONObject;

/**
 * Script run before or after a smart tag's action whose result goes into the variable $variable.
 */
public class SmartTagExtractor {
	public String name;
	public String variable;
	public String value;
	public boolean disabled;
	public WhenShouldEval when;

	public JSONObject toJSON() throws Exception {
		final JSONObject jsonObj = new JSONObject();
		jsonObj.put("name", name);
		jsonObj.put("variable", variable);
		jsonObj.put("value", value);
		jsonObj.put("disabled", disabled);
		jsonObj.put("when", when.toString());
		return jsonObj;
	}

	public static SmartTagExtractor fromJSON(final JSONObject obj) throws Exception {
		final SmartTagExtractor extractor = new SmartTagExtractor();
		extractor.name = obj.getString("name");
		extractor.variable = obj.getString("variable");
		extractor.value = obj.getString("value");
		extractor.disabled = obj.optBoolean("disabled");
		extractor.when = WhenShouldEval.valueOf(obj.getString("when"));
		return extractor;
	}
}
