/*
 * Lets exception types expose a readable error message through getErrorMessage().
 */
package com.peldaria.enterprise.tool;

public interface APCException { 
	public String getErrorMessage();
}
