/*
 * Runtime-visible annotation naming, in order, the request parameters bound to each method
 * argument.
 */
package com.peldaria.enterprise.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface Params {
   
    public String[] params();
}
