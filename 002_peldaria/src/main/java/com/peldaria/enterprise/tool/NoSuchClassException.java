package com.peldaria.enterprise.tool;

/**
 * Thrown when no class is known for a requested type.
 */
public class NoSuchClassException extends ToolException {

    public NoSuchClassException(String message) {
        super(message);
    }

}
