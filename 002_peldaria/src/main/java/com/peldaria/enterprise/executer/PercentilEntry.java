/*
 * Plain holder of five public int fields with no logic of its own.
 */
package com.peldaria.enterprise.executer;

public class PercentilEntry {
	public int p1;
	public int p2;
	public int p3;
	public int p50;
	public int mode;
	
}
