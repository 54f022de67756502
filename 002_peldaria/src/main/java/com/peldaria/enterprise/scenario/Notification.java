package com.peldaria.enterprise.scenario;

/**
 *         Entity for Notification class.
 */
public class Notification {
	
	/**
     * Triggers on which a notification can be sent.
     */
    public enum Trigger {

    	/**
    	 * start is for start time.
    	 */
        start,

        /**
         * end is for end time.
         */
        end,

        /**
         * error is for error.
         */
        error,

        /**
         * hourly notification.
         */
        hourly
    }

    /**
     * email is for email.
     */
    public String email;
    
    /**
     * trigger is for trigger.
     */
    public Trigger trigger;
    
    /**
     * message is for message.
     */
    public String message;
    
    /**
     * from is for from.
     */
    public String from;
    
    /**
     * subject is for subject.
     */
    public String subject;
    
    /**
     * server is for server.
     */
    public String server;
    
    /**
     * port is for port.
     */
    public int port;
    
    /**
     * username is for username.
     */
    public String username;
    
    /**
     * password is for password.
     */
    public String password;
    
    /**
     * ssl is a boolean to check if ssl is present.
     */
    public boolean ssl;
}
