package com.peldaria.enterprise.tool.parser.html;

import java.util.List;

/**
 * POST and GET are the only methods setMethod accepts. HTML4Form compares them ignoring case.
 */
public
interface
HTMLForm
{
    /**
     * Sets the action of the <code>HTMLForm</code>.
     *
     * @param action The new action of the form.
     *
     * @throws java.lang.NullPointerException if the action is null or empty.
     */
    public void
    setAction(String action);

    /**
     * Get the action that is called by the <code>HTMLForm</code>
     *
     * @return The action.
     */
    public String
    getAction();

    /**
     * Get the method of the <code>HTMLForm</code>
     *
     * @return The method.
     */
    public String
    getMethod();

    /**
     * Sets the method of the <code>HTMLForm</code>
     *
     * @param method The new method.
     *
     * @throws java.lang.IllegalArgumentException if the method is neither
     * "GET" or "POST".
     */
    public void
    setMethod(String method)
        throws IllegalArgumentException;

    /**
     * Get the encoding of the <code>HTMLForm</code>
     *
     * @return The encoding.
     */
    public String
    getEncoding();

    /**
     * Sets the encoding of the <code>HTMLForm</code>
     *
     * @param encoding The new encoding.
     */
    public void
    setEncoding(String encoding);

    /**
     * Get the accept paramater of the <code>HTMLForm</code>
     *
     * @return The accept paramater.
     */
    public String
    getAccept();

    /**
     * Sets the accept paramater of the <code>HTMLForm</code>
     *
     * @param accept The new accept paramater.
     */
    public void
    setAccept(String accept);

    /**
     * Get the name of the <code>HTMLForm</code>
     *
     * @return The form name.
     */
    public String
    getName();

    /**
     * Sets the name of the <code>HTMLForm</code>
     *
     * @param name The new form name.
     */
    public void
    setName(String name);

    /** Adds an <code>FormElement</code> to the
      * node of the <code>HTMLForm</code>
      * <p>
      * @param  elem The <code>FormElement</code> to be added.
      */
    public void
    addElement(FormElement elem);

    /**
     * Returns a <code>List</code> of <code>FormElement</code>s
     * contained by the <code>HTMLForm</code>
     */
    public List
    getElements();

    /**
     * Indicates post method.
     */
    public static final String POST = "POST";

    /**
     * Indicates get method.
     */
    public static final String GET  = "GET";
}
