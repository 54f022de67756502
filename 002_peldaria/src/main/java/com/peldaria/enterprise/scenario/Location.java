package com.peldaria.enterprise.scenario;

import java.io.Serializable;

/**
 *         Entity for Location class.
 */
public class Location implements Serializable {

    /**
     * name is for name.
     */
    public String name;

    /**
     * username is for username of location.
     */
    public String username;

    /**
     * password is for password of location.
     */
    public String password;
}
