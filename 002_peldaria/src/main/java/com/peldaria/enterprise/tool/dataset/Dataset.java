package com.peldaria.enterprise.tool.dataset;

import com.peldaria.enterprise.tool.ToolException;

/**
 * Base interface for Dataset types.
 */
public interface Dataset {
    /**
     * Sets the type of the dataset on this object.
     * @param type the type as a string
     */
    void setType(String type) throws ToolException;
}
