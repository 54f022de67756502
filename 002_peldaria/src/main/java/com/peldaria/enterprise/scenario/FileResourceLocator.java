package com.peldaria.enterprise.scenario;

import com.peldaria.enterprise.executer.ScenariosInitException;

import java.io.File;

/**
 *         Entity for FileResourceLocator class.
 */
public class FileResourceLocator implements ResourceLocator {
	
	/**
	 * scenario is a string.
	 */
	private String scenario;
	
	/**
	 * defaultDir is a string.
	 */
	private String defaultDir;

	/**
	 * downloadResource resolves a resource to a local file.
	 * 
	 * @param username
	 *            username
	 * @param resourceID
	 *            resourceID to find
	 * @return File
	 * @throws ScenariosInitException
	 *             throws ScenariosInitException
	 */
	public File downloadResource(String username, String resourceID)
			throws ScenariosInitException {

		// Three cases: a path holding {scenario} has it replaced by the scenario directory, an
		// existing path is returned as given, and anything else is resolved under defaultDir. The
		// returned file is not checked for existence.
		try {
			if (resourceID.contains("{scenario}")) {
				resourceID = resourceID.replace("{scenario}", scenario);
			} else {
				File file = new File(resourceID);
				if (file.exists()) {
					return file;
				}
				// If defaultDir was never set, this prefix is the text null.
				resourceID = defaultDir + File.separator + resourceID;
			}

			return new File(resourceID);
		} catch (Exception e) {
			throw new ScenariosInitException(e,
					ScenariosInitException.ExceptionType.MissingResource);
		}
	}

	public void setDefaultDirectory(String username, String directoryID) {
		// setScenarioLocation must run first. String.replace throws on a null replacement, and
		// this call is not wrapped.
		defaultDir = directoryID.replace("{scenario}", scenario);
	}

	public File setScenarioLocation(String username, String scenarioID)
			throws ScenariosInitException {
		try {
			File file = new File(scenarioID);
			// Example: a scenarioID of tests/s1.xml makes scenario the absolute path of the tests
			// directory.
			scenario = file.getAbsoluteFile().getParent();
			return file;
		} catch (Exception e) {
			throw new ScenariosInitException(e,
					ScenariosInitException.ExceptionType.MissingResource);
		}
	}

}
