/*
 * Plain record of one testcase run: its id, node, testcase, duration, success flag and type.
 */
package com.peldaria.enterprise.tmclient;

public class TestcaseExecutionInfo {

    public int testcaseExecutionId;
    public String node;
    public String testcase;
    public int duration;
    public boolean success;
    public char type;
}
