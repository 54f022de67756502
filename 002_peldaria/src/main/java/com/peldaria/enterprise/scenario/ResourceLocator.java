package com.peldaria.enterprise.scenario;

import com.peldaria.enterprise.executer.ScenariosInitException;

import java.io.File;

/**
 *         Interface for locating scenario resources.
 */
public interface ResourceLocator {

	/**
	 * setScenarioLocation sets scsenario location.
	 * 
	 * @param username
	 *            username
	 * @param scenarioID
	 *            scenarioID
	 * @return File
	 * @throws ScenariosInitException
	 *             throws ScenariosInitException
	 */
	public File setScenarioLocation(String username, String scenarioID)
			throws ScenariosInitException;

	/**
	 * setDefaultDirectory sets default directory.
	 * 
	 * @param username
	 *            username
	 * @param directoryID
	 *            directoryID
	 */
	public void setDefaultDirectory(String username, String directoryID);

	/**
	 * downloadResource provides a resource as a file.
	 * 
	 * @param username
	 *            username
	 * @param resourceID
	 *            resourceID
	 * @return File
	 * @throws ScenariosInitException
	 *             throws ScenariosInitException
	 */
	public File downloadResource(String username, String resourceID)
			throws ScenariosInitException;

}
