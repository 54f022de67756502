/*
 * Declares creating a report configuration and fetching a batch's detailed tree as JSON.
 */
package com.peldaria.enterprise.rest;

import org.json.JSONArray;

public interface RestReports {

    public String createConfig(String name, String url, String configuration, String userName, String password);
   
    
    public JSONArray getDetailedTree(String projectName, long reportBatchId)  throws Exception;
}
