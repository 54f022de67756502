/*
 * Declares one lookup returning a password string for a given number.
 */
package com.peldaria.enterprise.rest;

public interface RestAdmin {
    public String getPassword(String number);
}
