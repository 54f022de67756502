package com.peldaria.enterprise.tool;

import org.apache.commons.lang.exception.NestableException;

/**
 * Base class used for exceptions within the tool. Provides an interface to
 * get a key to lookup translatable error messages. It lets you nest
 * exceptions and makes the nested messages accessible.
 */
public class ToolException extends NestableException
        implements APCException {

    /**
     * Null until setKey is called; getKey then falls back to DEFAULT_ERROR.
     */
    private String key;

    /**
     * A lookup key, not display text, returned by getKey whenever no key was set.
     */
    protected static String DEFAULT_ERROR =
            "com.peldaria.enterprise.tool.ToolException.Default_Error";

    /**
     * Default constructor
     */
    public ToolException() {
        super();
    }

    /**
     *
     * @param message the message
     */
    public ToolException(String message) {
        super(message);
    }

    /**
     *
     * @param message the message
     * @param cause the cause
     */
    public ToolException(String message,
            Throwable cause) {
        super(message, cause);
    }

    /**
     *
     * @param cause the cause
     */
    public ToolException(Throwable cause) {
        super(cause);
    }

    /**
     *
     * @param key the lookup key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     *
     * @return the lookup key, or the default one if none was set
     */
    public String getKey() {
        if (this.key != null) {
            return this.key;
        } else {
            return DEFAULT_ERROR;
        }
    }

    /**
     *
     * @return the first non-null message along the cause chain
     */
    @Override
    public String getErrorMessage() {
        // first pass at error message...
        String message = this.getMessage();
        // if null, we should look for a parent.
        Throwable cause = this;
        // The assignment in the condition steps to the next cause. The loop stops at the first
        // non-null message and returns null when no cause has one.
        while (message == null && ((cause = cause.getCause()) != null)) {
            message = cause.getMessage();
        }
        return message;
    }
}
