package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *         Entity for AssertEntry class.
 */
public class AssertEntry implements Serializable {
    public static class AssertElement implements Serializable {
        public String type;
        public String target;
        public String format;
        public String postprocessing;
        public String value;
    }

    /**
     * type is for type.
     */
    public String type;
    
    /**
     * testcase is for testcase.
     */
    public String testcase;
    
    /**
     * step is for step.
     */
    public String step;
    
    /**
     * request is for request.
     */
    public String request;
    
    /**
     * assertList is a list of asserts.
     */
    public ArrayList<AssertElement> assertList = new ArrayList<AssertElement>();

    
    /**
     * getStoreData retrieves store data.
     * 
     * @return String
     */
    public String getStoreData() {
        // Builds a multi-line text dump of this entry for display, one block of lines per assert
        // element.
        StringBuilder sb = new StringBuilder();
        sb.append("Store Entries information" + "\n");
        sb.append("Type " + type + "\n");
        sb.append("Testcase " + testcase + "\n");
        sb.append("Step " + step + "\n");
        sb.append("Request " + request + "\n");

        // An empty assertList yields only the header lines and the closing blank line.
        for (AssertElement entry : assertList) {
            sb.append("\tAsserts ");
            // Each element's type is printed under the label Eval.
            sb.append("\t\tEval " + entry.type + "\n");
            sb.append("\t\tTarget " + entry.target + "\n");
            sb.append("\t\tFormat " + entry.format + "\n");
            sb.append("\t\tPostprocessing " + entry.postprocessing + "\n");
        }
        sb.append("\n");
        return sb.toString();
    }
}
