/*
 * Declares locking calls for resources and profiles, each reporting success as a boolean and
 * allowed to throw. It also declares a call that attaches a JSON array of entries to an id.
 */
package com.peldaria.enterprise.rest;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public interface PeldariaClient {
    
    public boolean requestLock(int resourceID) throws IOException, JSONException, Exception;

    public boolean releaseLock(int resourceID) throws IOException, JSONException, Exception;

    public boolean releaseStrictLock(int profileID) throws IOException, JSONException, Exception;

    public boolean requestStrictLock(int profileID) throws IOException, JSONException, Exception;

    public boolean addResourcesEntries(int id, JSONArray json);
    
}
