package com.peldaria.enterprise.scenario;

import java.io.Serializable;

/**
 *         Entity for Bundle class.
 */
public class Bundle implements Serializable {

    /**
     * name is for name.
     */
    public String  name;
    
    /**
     * version is for version.
     */
    public String  version;

    /**
     * overwrite is a boolean.
     */
    public boolean overwrite;

    /**
     * Both name and version must be non-null here and in equals, otherwise these calls throw.
     * Bundles that are equal sum to the same hash, which HashSet relies on.
     */
    @Override
    public int hashCode() {
        return name.hashCode() + version.hashCode();
    }

    /**
     * Bundle is a constructor for Bundle.
     */
    public Bundle() {}

    
    /**
     * Bundle is a constructor for Bundle.
     * 
     * @param theName
     *            theName
     * @param theVersion
     *            theVersion
     */
    public Bundle(String theName, String theVersion) {
        name = theName;
        version = theVersion;
    }

    @Override
    public boolean equals(Object obj) {
        // The overwrite flag takes no part in equality, so two bundles differing only in overwrite
        // count as duplicates.
        if (obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            return name.equals(bundle.name) && version.equals(bundle.version);
        }
        return false;
    }


}
