package com.peldaria.enterprise.tool;

import com.peldaria.enterprise.tool.util.PropertyFinder;

/**
 * The class that provides information about the version of this toolkit.
 */
public class Version {

    private static PropertyFinder props =
            new PropertyFinder("com.peldaria.enterprise.tool.resources.strings");

    /**
     * @return a string representation of the version.
     */
    public static String getVersion() {
        return props.getString("version", null);
    }
    
    /**
     * @return a numeric representation of the version.
     */
    public static int  getVersionNumber() {
        // Integer.parseInt throws NumberFormatException when the value read is null or not a whole
        // number.
        return Integer.parseInt(props.getString("versionnumber", null));
        
    }
}
