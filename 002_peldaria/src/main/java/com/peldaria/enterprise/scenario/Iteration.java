package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

/**
 *         Entity for Iteration class.
 */
public class Iteration implements Serializable {

	/**
	 * name is string for name.
	 */
	public String name;

	/**
	 * controller is string for controller.
	 */
	public String controller;

	/**
	 * testcases contain the list of testcases.
	 */
	public ArrayList<TestcasePerIteration> testcases;

	/**
	 * parameters for parameters.
	 */
	public HashMap<String, String> parameters;

	
	/**
	 * Iteration creates Iteration object.
	 * 
	 * @param theName
	 *            theName
	 */
	public Iteration(String theName) {
		name = theName;
		parameters = new HashMap<String, String>();
		testcases = new ArrayList<TestcasePerIteration>();
	}

	
	/**
	 * getTestcases retrieve all testcases.
	 * 
	 * @return HashSet
	 */
	public HashSet<String> getTestcases() {
		// Names are collected into a set, so repeated testcase names appear only once.
		HashSet<String> data = new HashSet<String>();

		for (TestcasePerIteration tcPerIter : testcases) {
			data.add(tcPerIter.testcaseName);
		}

		return data;
	}

	
	/**
	 * getTestcases retrieve all testcases.
	 * 
	 * @param location
	 *            location
	 * @return HashSet
	 */
	public HashSet<String> getTestcases(String location) {
		HashSet<String> data = new HashSet<String>();
		for (TestcasePerIteration tcPerIter : testcases) {
			// A location counts only if its user count is above zero. A missing key or zero users
			// excludes the testcase.
			if (tcPerIter.usersPerLocation.containsKey(location)
					&& tcPerIter.usersPerLocation.get(location) > 0) {
				data.add(tcPerIter.testcaseName);
			}
		}

		return data;
	}

	
	/**
	 * containsTestcase checks if testcase exits.
	 * 
	 * @param location
	 *            location
	 * @param testcase
	 *            Testcase to find
	 * @return boolean
	 */
	public boolean containsTestcase(String location, String testcase) {
		for (TestcasePerIteration tcPerIter : testcases) {
			// Objects.equals allows a null testcase name. Only a match with at least one user at
			// the location returns true.
			if (Objects.equals(tcPerIter.testcaseName, testcase)
					&& tcPerIter.usersPerLocation.containsKey(location)
					&& tcPerIter.usersPerLocation.get(location) > 0) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * getTotalUser retrieves total user.
	 * 
	 * @return int count 
	 */
	public int getTotalUser() {
		int count = 0;
		// Every entry's users must be non-null, since unboxing a null Integer throws. The int sum
		// wraps silently on overflow.
		for (TestcasePerIteration tc : testcases) {
			count += tc.users;
		}
		return count;
	}

}
