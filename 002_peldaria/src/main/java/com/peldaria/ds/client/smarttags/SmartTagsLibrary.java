package com.peldaria.ds.client.smarttags;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Smart tags with the validators and extractors they name, each keyed by its name.
 * JSON form: {"smartTags":[...], "validators":[...], "extractors":[...]}.
 */
public class SmartTagsLibrary {
	public final LinkedHashMap<String, SmartTagElement> smartTags = new LinkedHashMap<>();
	public final LinkedHashMap<String, SmartTagValidator> validators = new LinkedHashMap<>();
	public final LinkedHashMap<String, SmartTagExtractor> extractors = new LinkedHashMap<>();

	public void addLibrary(final JSONObject library) throws Exception {
		if (library.has("smartTags")) {
			JSONArray jsonSmartTags = library.getJSONArray("smartTags");
			for (int i = 0; i < jsonSmartTags.length(); i++) {
				SmartTagElement smartTag = SmartTagElement.fromJSON(jsonSmartTags.getJSONObject(i));
				smartTags.put(smartTag.name, smartTag);
			}
		}
		if (library.has("validators")) {
			JSONArray jsonValidators = library.getJSONArray("validators");
			for (int i = 0; i < jsonValidators.length(); i++) {
				SmartTagValidator validator = SmartTagValidator.fromJSON(jsonValidators.getJSONObject(i));
				validators.put(validator.name, validator);
			}
		}
		if (library.has("extractors")) {
			JSONArray jsonExtractors = library.getJSONArray("extractors");
			for (int i = 0; i < jsonExtractors.length(); i++) {
				SmartTagExtractor extractor = SmartTagExtractor.fromJSON(jsonExtractors.getJSONObject(i));
				extractors.put(extractor.name, extractor);
			}
		}
	}

	public void addLibrary(final SmartTagsLibrary library) {
		smartTags.putAll(library.smartTags);
		validators.putAll(library.validators);
		extractors.putAll(library.extractors);
	}

	public ArrayList<String> getSmartTagsNames() {
		return new ArrayList<>(smartTags.keySet());
	}

	public JSONObject toJSON() throws Exception {
		final JSONObject jsonObj = new JSONObject();
		JSONArray jsonSmartTags = new JSONArray();
		for (SmartTagElement smartTag : smartTags.values()) {
			jsonSmartTags.put(smartTag.toJSON());
		}
		JSONArray jsonValidators = new JSONArray();
		for (SmartTagValidator validator : validators.values()) {
			jsonValidators.put(validator.toJSON());
		}
		JSONArray jsonExtractors = new JSONArray();
		for (SmartTagExtractor extractor : extractors.values()) {
			jsonExtractors.put(extractor.toJSON());
		}
		jsonObj.put("smartTags", jsonSmartTags);
		jsonObj.put("validators", jsonValidators);
		jsonObj.put("extractors", jsonExtractors);
		return jsonObj;
	}
}
