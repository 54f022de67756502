package com.peldaria.enterprise.scenario;

import com.peldaria.enterprise.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *         Entity for Integrator class.
 */
public class Integrator implements Serializable {

    /**
     * name is for name.
     */
    public String name;
    
    /**
     * configuration is for configuration.
     */
    public HashMap<String, String> configuration = new HashMap<String, String>();
    
    /**
     * entries is a list of entries.
     */
    public ArrayList<Pair<String, String>> entries = new ArrayList<Pair<String, String>>();

    
    /**
     * getConfiguration retrieves configuration.
     * 
     * @return ArrayList
     */
    public ArrayList<Pair<String, String>> getConfiguration() {
        // Returns a new list so callers can add or remove entries freely, but the Pair objects
        // themselves are shared. The configuration map is not included.
        ArrayList<Pair<String, String>> obj = new ArrayList<Pair<String, String>>();
        for (Pair<String, String> entry : entries) {
            obj.add(entry);
        }
        return obj;
    }

    
    /**
     * toArrayList returns an ArrayList.
     * 
     * @return Pair
     */
    public Pair<ArrayList<String>, ArrayList<String>> toArrayList() {
        // Splits entries into two parallel lists that share indices, keeping duplicates. Example:
        // (a,1),(b,2) becomes [a,b] and [1,2].
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        for (Pair<String, String> entry : entries) {
            keys.add(entry.first);
            values.add(entry.second);
        }
        return new Pair<ArrayList<String>, ArrayList<String>>(keys, values);
    }
}
