/*
 * Testcase holds a named group of setup and teardown calls plus one Test. Equality and hashing use
 * only the name and the two call lists, not importance or test. cloneTestcase builds a copy whose
 * cloned calls point to the new testcase as their parent.
 */
package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 *         Entity for Testcase class.
 */
public class Testcase implements Serializable {

	/**
	 * name is for name.
	 */
	public  String               name;
	
	/**
	 * importance is for importance.
	 */
	public String               importance;
	
	/**
	 * setup contain the list of setup.
	 */
	public  ArrayList<Call>      setup = new ArrayList<Call>();
	
	/**
	 * teardown contain the list of teardown.
	 */
	public  ArrayList<Call>      teardown = new ArrayList<Call>();
	
	/**
	 * test is for test.
	 */
	public  Test                 test;

	@Override
	public int hashCode() {

		// Call hashes are summed, so list order does not change the result; lists with equal calls
		// in order always give equal sums, matching equals.
		int hash = name.hashCode();

		for (Call call : setup) {
			hash += call.hashCode();
		}

		for (Call call : teardown) {
			hash += call.hashCode();
		}

		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Testcase other = (Testcase) obj;
		if (!Objects.equals(this.name, other.name)) {
			return false;
		}
		// List equality compares calls pairwise in order using Call.equals.
		if (!Objects.equals(this.setup, other.setup)) {
			return false;
		}
		if (!Objects.equals(this.teardown, other.teardown)) {
			return false;
		}
		return true;
	}

	public Testcase cloneTestcase() {
		Testcase testcase = new Testcase();
		testcase.name = this.name;
		testcase.importance = this.importance;
		// Each cloned Call gets the new testcase as parent but shares its args list with the
		// original call.
		testcase.setup = Call.cloneCalls(testcase, this.setup);
		testcase.teardown = Call.cloneCalls(testcase, this.teardown);
		// test must be set beforehand, since cloneTest is called on it.
		testcase.test = this.test.cloneTest(testcase);
		return testcase;
	}
}
