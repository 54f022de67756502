/*
 * Stand-in for junit-ext's JunitExtRunner (com.googlecode.junit-ext is not served): the JUnit 4 class
 * runner that IvyTestRunner extends, with no precondition support of its own.
 */
package com.googlecode.junit.ext;

import org.junit.internal.runners.InitializationError;
import org.junit.internal.runners.JUnit4ClassRunner;

@SuppressWarnings("deprecation")
public class JunitExtRunner extends JUnit4ClassRunner {

	public JunitExtRunner(Class<?> klass) throws InitializationError {
		super(klass);
	}

}
