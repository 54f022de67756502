package com.peldaria.enterprise.scenario;

import java.io.Serializable;

/**
 *         Entity for Resource class.
 */
public class Resource implements Serializable {
    
    /**
     * path is for path.
     */
    public String path;
    
    /**
     * type is for type.
     */
    public String type;
    
    /**
     * cache is a boolean for cache.
     */
    public boolean cache;
    
    /**
     * name is for name.
     */
    public String name;
    
    /**
     * localpath is for localpath.
     */
    public String localpath;

    
    /**
     * Resource creates Resource object.
     */
    public Resource() {}

    
    /**
     * Resource creates Resource object.
     * 
     * @param thePath
     *            path
     * @param theType
     *            type
     */
    public Resource(String thePath, String theType) {
        // cache stays false, and name and localpath stay null.
        path = thePath;
        type = theType;
    }

    
}
