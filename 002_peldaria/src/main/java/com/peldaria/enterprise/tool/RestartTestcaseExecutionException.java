package com.peldaria.enterprise.tool;

/**
 * RestartTestcaseExecutionException is used to restart testcase execution
 */
public class RestartTestcaseExecutionException extends RuntimeException {

}
