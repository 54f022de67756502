/*
 * A Runnable that also reports whether it finished and succeeded.
 */
package com.peldaria.ci;

public interface ThreadTask extends Runnable 
{
	
	public boolean complete();
	
	public boolean success();

}
