package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

/**
 *         Entity for TestcasePerIteration class.
 */
public class TestcasePerIteration implements Serializable {
	
	/**
	 * testcaseName is for testcaseName.
	 */
	public String testcaseName;
	
	/**
	 * usersPerLocation is a map for usersPerLocation.
	 */
	public  HashMap<String, Integer> usersPerLocation = new HashMap<String, Integer>();
	
	/**
	 * users is for users.
	 */
	public Integer                   users;
	
	/**
	 * options is a map for options.
	 */
	public HashMap<String, String> options = new HashMap<String, String>();
	
	/**
	 * commented is a boolean.
	 */
	public boolean                 commented;
	
	@Override
	public int hashCode() {
		// Identity rests on testcaseName alone, which must be non-null. Entries with the same name
		// but different users or options are equal, so a set keeps only one of them.
		return testcaseName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final TestcasePerIteration other = (TestcasePerIteration) obj;
		if (!Objects.equals(this.testcaseName, other.testcaseName)) {
			return false;
		}
		return true;
	}

	public TestcasePerIteration cloneTestcasePerIteration() {
		TestcasePerIteration tpi = new TestcasePerIteration();
		tpi.testcaseName = this.testcaseName;
		// The maps are copied into fresh ones, so later edits to either copy stay independent.
		tpi.usersPerLocation.putAll(this.usersPerLocation);
		tpi.users = this.users;
		tpi.options.putAll(this.options);
		tpi.commented = this.commented;
		return tpi;
	}
}
