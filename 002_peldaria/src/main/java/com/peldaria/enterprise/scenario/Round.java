package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.HashMap;

/**
 *         Entity for Round class.
 */
public class Round implements Serializable {

	/**
	 * minutes is for minutes. 
	 */
	public Integer minutes;
	
	/**
	 * executionPerUser is for executionPerUser.
	 */
	public Integer executionPerUser;
	
	/**
	 * totalExecutions is for totalExecutions.
	 */
	public Integer totalExecutions;
	
	/**
	 * condition is a argument for condition.
	 */
	public Argument condition;
	
	/**
	 * totalTestcasesExecutions is a map for Executions.
	 */
	public HashMap<String, Integer> totalTestcasesExecutions = new HashMap<String, Integer>();
	
	/**
	 * userTestcasesGoals is for userTestcasesGoals.
	 */
	public HashMap<String, Integer> userTestcasesGoals = new HashMap<String, Integer>();
}
