package com.peldaria.enterprise.tool;

/**
 * Construct the Logger for saving executions
 * 
 */
public interface ResultLogger {

    /**
     * Sets the user credentials used to do the commition
     * 
     * @param user
     * @param password
     */
    void setCredentials(String user, String password);

    /**
     * Sets the URL of the remote server
     * 
     * @param endpointURL
     */
    void setURL(String endpointURL);

    /**
     * Sets the dialect to be used when communicating with the DB.
     * 
     * @param dialect
     */
    void setDialect(String dialect);

    /**
     * Loads the XML to configure the connection to the DB
     * 
     * @param loadXML
     */
    void loadXML(String loadXML);

    /**
     * Closes the session used to commit the results
     */
    void closeSession();

    /**
     * Initializes the session used to commit the results
     */
    void initSession();
}
