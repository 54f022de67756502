package com.peldaria.enterprise.tool.datasource;

import com.peldaria.enterprise.tool.ToolException;

/**
 * Thrown when a datasource cannot be read.
 */
public class DatasourceException extends ToolException {

    public DatasourceException(String message) {
        super(message);
    }

}
