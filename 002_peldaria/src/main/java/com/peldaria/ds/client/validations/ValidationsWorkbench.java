package com.peldaria.ds.client.validations;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Validations keyed by name, with the custom actions (scripts) they use.
 * JSON form: {"validations":[...], "customActions":{"name":"script", ...}}.
 */
public class ValidationsWorkbench {
	public final LinkedHashMap<String, Validation> validations = new LinkedHashMap<>();
	public final LinkedHashMap<String, CustomAction> customActions = new LinkedHashMap<>();

	public void addLibrary(final JSONObject library) throws Exception {
		if (library.has("validations")) {
			JSONArray jsonValidations = library.getJSONArray("validations");
			for (int i = 0; i < jsonValidations.length(); i++) {
				Validation validation = Validation.fromJSON(jsonValidations.getJSONObject(i));
				validations.put(validation.name, validation);
			}
		}
		if (library.has("customActions")) {
			JSONObject jsonCustomActions = library.getJSONObject("customActions");
			Iterator keys = jsonCustomActions.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				customActions.put(key, new CustomAction(jsonCustomActions.getString(key)));
			}
		}
	}

	public void addLibrary(final ValidationsWorkbench library) {
		validations.putAll(library.validations);
		customActions.putAll(library.customActions);
	}

	public static ValidationsWorkbench fromJSON(final JSONObject obj) throws Exception {
		ValidationsWorkbench workbench = new ValidationsWorkbench();
		workbench.addLibrary(obj);
		return workbench;
	}

	public JSONObject toJSON() throws Exception {
		final JSONObject jsonObj = new JSONObject();
		JSONArray jsonValidations = new JSONArray();
		for (Validation validation : validations.values()) {
			jsonValidations.put(validation.toJSON());
		}
		JSONObject jsonCustomActions = new JSONObject();
		for (Map.Entry<String, CustomAction> customAction : customActions.entrySet()) {
			jsonCustomActions.put(customAction.getKey(), customAction.getValue().content);
		}
		jsonObj.put("validations", jsonValidations);
		jsonObj.put("customActions", jsonCustomActions);
		return jsonObj;
	}
}
