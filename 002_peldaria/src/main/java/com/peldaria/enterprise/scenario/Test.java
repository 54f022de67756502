package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *         Entity for Test class.
 */
public class Test implements Serializable {

	/**
	 * name is for name.
	 */
	public String name;
	
	/**
	 * setup is for setup.
	 */
	public ArrayList<Call> setup = new ArrayList<Call>();
	
	/**
	 * runs is for runs.
	 */
	public ArrayList<Call> runs = new ArrayList<Call>();
	
	/**
	 * teardown is for teardown.
	 */
	public ArrayList<Call> teardown = new ArrayList<Call>();

	/**
	 * Every call in the copy is re-parented to the given testcase, but the calls' args lists stay
	 * shared with the source.
	 */
	public Test cloneTest(Testcase parent) {
		Test test = new Test();
		test.name = this.name;
		test.runs = Call.cloneCalls(parent, this.runs);
		test.setup = Call.cloneCalls(parent, this.setup);
		test.teardown = Call.cloneCalls(parent, this.teardown);
		return test;
	}

}
