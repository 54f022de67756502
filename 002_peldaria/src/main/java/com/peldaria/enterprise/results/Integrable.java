package com.peldaria.enterprise.results;

import com.peldaria.enterprise.util.Pair;

import java.util.HashMap;

/**
 * Represents an object that can be integrated (by this engine or others).
 * 
 */
public class Integrable{

	/**
	 * Generic results dumped by the integrations. This is used for dumping,
	 * for other components to read use the corresponding integration's API.
	 * The key is the integrator, the first object in the pair is the datatype
	 * name (ie: String, Long) so the generic dumpers can output it properly and
	 * the Object is the contents. 
	 */
	public HashMap<String, Pair<String,Object>> integrations = new HashMap<String, Pair<String,Object>>();

	public void addIntegrationResult(String integrator, String type, Object content){
		// One result per integrator: a second call with the same key replaces the first.
		integrations.put(integrator, new Pair<String, Object>(type, content));
	}

}
