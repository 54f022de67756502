package com.peldaria.ds.client.smarttags;

import org.json.JSONObject;

/**
 * Check made before or after a smart tag's action.
 */
public class SmartTagValidator {

	/** Where a staticText check looks for its text. */
	public enum Where {
	presentWholePage,
	notPresentWholePage,
	locator;
	}

	public String name;
	public String value;
	public String target;
	public String locator;
	public String postprocessing;
	public boolean disabled;
	public WhenShouldEval when;
	public OperatorType operator;
	public Where where;

	public JSONObject toJSON() throws Exception {
		final JSONObject jsonObj = new JSONObject();
		jsonObj.put("name", name);
		jsonObj.put("value", value);
		jsonObj.put("target", target);
		jsonObj.put("locator", locator);
		jsonObj.put("postprocessing", postprocessing);
		jsonObj.put("disabled", disabled);
		jsonObj.put("when", when.toString());
		jsonObj.put("operator", operator.toString());
		if (where != null) {
			jsonObj.put("where", where.toString());
		}
		return jsonObj;
	}

	public static SmartTagValidator fromJSON(final JSONObject obj) throws Exception {
		final SmartTagValidator validator = new SmartTagValidator();
		validator.name = obj.getString("name");
		validator.value = obj.optString("value", null);
		validator.target = obj.optString("target", null);
		validator.locator = obj.optString("locator", null);
		validator.postprocessing = obj.optString("postprocessing", null);
		validator.disabled = obj.optBoolean("disabled");
		validator.when = WhenShouldEval.valueOf(obj.getString("when"));
		validator.operator = OperatorType.valueOf(obj.getString("operator"));
		if (obj.has("where")) {
			validator.where = Where.valueOf(obj.getString("where"));
		}
		return validator;
	}
}
