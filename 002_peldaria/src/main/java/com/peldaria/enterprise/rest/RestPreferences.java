package com.peldaria.enterprise.rest;

import org.json.JSONObject;

/**
 * Preference lookups for REST handlers.
 */
public interface RestPreferences {
    /**
     * Gets the results repository.
     */
    public JSONObject getResultRepository() throws Exception;
}
