/*
 * Applies one named edit to the "blueprint" object inside a JSON template, then writes the whole
 * template, indented by three spaces, to an output file. updateBP picks the edit by type, and each
 * helper changes the blueprint in place, so the write that follows sees the change. Most helpers
 * read a resource file whose path is the folder with the argument appended. The execution-name
 * edit instead uses the argument itself as the value. An unknown type throws before anything is
 * written.
 */
package com.peldaria.blueprint.template;

import com.peldaria.ds.client.validations.CSVExtractor;
import com.peldaria.ds.client.validations.ValidationsWorkbench;
import com.peldaria.enterprise.tool.dpl.provided.HashDPL;
import com.peldaria.enterprise.tool.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateBPTemplate {

    public void updateBP(String type, JSONObject template, File outputClone, String folder, String arg) throws Exception {
        // "none" goes straight to the write, so the template is copied unchanged.
        switch (type) {
            case "none":
                break;
            case "updateDataset":
                // folder and arg are joined without a separator, so folder must already end with
                // one when arg is a relative name.
                updateDataset(template.getJSONObject("blueprint"), folder + arg);
                break;
            case "setValidations":
                setValidations(template.getJSONObject("blueprint"), folder + arg);
                break;
            case "addValidations":
                addValidations(template.getJSONObject("blueprint"), folder + arg);
                break;
            case "updateServers":
                updateServers(template.getJSONObject("blueprint"), folder + arg);
                break;
            case "updateExecutionName":
                updateExecutionName(template.getJSONObject("blueprint"), arg);
                break;
            default:
                throw new Exception("Unknown  type " + type);
        }
        // Reached only after the edit succeeds; an exception from any helper skips the write and
        // leaves outputClone untouched.
        try ( FileOutputStream fos = new FileOutputStream(outputClone)) {
            fos.write(template.toString(3).getBytes());
        }
    }

    private void updateDataset(JSONObject template, String arg) throws Exception {
        if (arg == null) {
            throw new Exception("Please set resource");
        }
        File csv = new File(arg);
        if (!csv.isFile()) {
            throw new Exception("Resource is not file " + arg);
        }
        // The file name plus a count from 1 names each data set, so rows from "data.csv" become
        // "data.csv1", "data.csv2" and so on.
        String dplName = csv.getName();
        int dplIndex = 0;
        HashDPL dpl = new HashDPL();
        dpl.setup(arg);
        JSONArray dataSetNames = new JSONArray();
        // Builds one data-set object for each row the HashDPL yields, flags it as used and copies
        // that row's key/value pairs into "values".
        while (dpl.hasMoreData()) {
            dplIndex++;
            JSONObject ds = new JSONObject();
            dataSetNames.put(ds);
            JSONObject values = new JSONObject();
            ds.put("name", dplName + dplIndex);
            ds.put("values", values);
            ds.put("used", true);
            HashMap<String, String> data = dpl.getNextData();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        // Replaces any existing dataSetNames array rather than adding to it.
        template.put("dataSetNames", dataSetNames);
    }

    private void setValidations(JSONObject template, String arg) throws Exception {
        if (arg == null) {
            throw new Exception("Please set resource");
        }
        File resource = new File(arg);
        if (!resource.isFile()) {
            throw new Exception("Resource is not file " + arg);
        }
        ValidationsWorkbench vw;
        // The suffix test has no dot, so any path ending in "csv" goes to the CSV extractor and
        // everything else is parsed as workbench JSON.
        if (arg.endsWith("csv")) {
            vw = CSVExtractor.fromCSVtoStags(arg);
        } else {
            vw = ValidationsWorkbench.fromJSON(new JSONObject(StreamUtils.readStream(resource)));
        }
        JSONArray stags = new JSONArray();
        stags.put(vw.toJSON());
        // Drops any earlier workbenches: the blueprint ends up with a one-element array and an id
        // of 0.
        template.put("validationsWorkbenchId", 0);
        template.put("validationsWorkbench", stags);
    }

    private void addValidations(JSONObject template, String arg) throws Exception {
        if (arg == null) {
            throw new Exception("Please set resource");
        }
        File resource = new File(arg);
        if (!resource.isFile()) {
            throw new Exception("Resource is not file " + arg);
        }
        ValidationsWorkbench vw;
        if (arg.endsWith("csv")) {
            vw = CSVExtractor.fromCSVtoStags(arg);
        } else {
            vw = ValidationsWorkbench.fromJSON(new JSONObject(StreamUtils.readStream(resource)));
        }
        JSONArray stags;
        // Starts with an empty array when the blueprint has no workbenches yet.
        if (template.has("validationsWorkbench")) {
            stags = template.getJSONArray("validationsWorkbench");
        } else {
            stags = new JSONArray();
        }
        // Merges the new workbench into the first one through addLibrary and writes it back at
        // index 0; entries after index 0 are left as they are.
        if (stags.length() > 0) {
            ValidationsWorkbench oldVW = ValidationsWorkbench.fromJSON(stags.getJSONObject(0));
            oldVW.addLibrary(vw);
            stags.put(0,oldVW.toJSON());
        } else {
            stags.put(vw.toJSON());
        }
        template.put("validationsWorkbenchId", 0);
        template.put("validationsWorkbench", stags);
    }

    private void updateServers(JSONObject template, String arg) throws Exception {
        if (arg == null) {
            throw new Exception("Please set resource");
        }
        File resource = new File(arg);
        if (!resource.isFile()) {
            throw new Exception("Resource is not file " + arg);
        }
        // The file must hold a JSON array, which replaces the blueprint's servers as a whole.
        JSONArray servers = new JSONArray(StreamUtils.readStream(resource));
        template.put("servers", servers);
    }

    private void updateExecutionName(JSONObject template, String arg) throws Exception {
        if (arg == null) {
            throw new Exception("Please set resource (New ExecutionName)");
        }
        // arg is stored as the name itself, not read from a file.
        template.put("executionName", arg);
    }

}
