/*
 * Holds a named action with a function string, an array hint, and ordered lists of action strings
 * to run before and after it. It also converts to and from a JSON object with six keys, keeping
 * both lists in order.
 */
package com.peldaria.ds.client.smarttags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartTagAction {
    public String name;
    public String arrayHint;
    public String functionString;
    public final ArrayList<String> previousActions = new ArrayList<>();
    public final ArrayList<String> postActions = new ArrayList<>();
    public SmartTagAction() {
    }

    public JSONObject toJSON() throws Exception {
        final JSONObject jsonObj = new JSONObject();
        jsonObj.put("name", name);
        jsonObj.put("functionString", functionString);
        jsonObj.put("arrayHint", arrayHint);
        JSONArray jsonActions = new JSONArray();
        jsonObj.put("previousActions", jsonActions);
        for (final String action: previousActions) {
            jsonActions.put(action);
        }
        // A fresh array is created so previousActions and postActions are not written into the
        // same JSON array.
        jsonActions = new JSONArray();
        jsonObj.put("postActions", jsonActions);
        for (final String action: postActions) {
            jsonActions.put(action);
        }
        return jsonObj;
    }
    
    /**
     * Every key is required: getString and getJSONArray throw if a key is missing or of the wrong
     * kind, so incomplete JSON is rejected rather than filled with defaults. List entries must be
     * strings.
     */
    public static SmartTagAction fromJSON(final JSONObject jsonAction)
    throws Exception {
        final SmartTagAction wa = new SmartTagAction();
        wa.name = jsonAction.getString("name");
        wa.functionString = jsonAction.getString("functionString");
        wa.arrayHint = jsonAction.getString("arrayHint");
        JSONArray jsonActions = jsonAction.getJSONArray("previousActions");
        int size = jsonActions.length();
        for (int i = 0; i < size; i++) {
            wa.previousActions.add(jsonActions.getString(i));
        }
        jsonActions = jsonAction.getJSONArray("postActions");
        size = jsonActions.length();
        for (int i = 0; i < size; i++) {
            wa.postActions.add(jsonActions.getString(i));
        }
        return wa;
    }
}
