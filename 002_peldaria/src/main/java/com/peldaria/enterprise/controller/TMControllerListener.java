package com.peldaria.enterprise.controller;

import com.peldaria.enterprise.tmclient.TMClient;
import com.peldaria.enterprise.util.Pair;

import java.io.File;

/**
 * Implement this interface in an external entities that need to listen to TM
 * controller or load generator object.
 * 
 * 
 */
public interface TMControllerListener {

	/**
	 * Signals the interested objects that scenario should be editted
	 * 
	 * @param scenario
	 */
	public void editScenario(File scenario);

	/**
	 * Signals the listener that new client was created
	 * 
	 * @param client
	 */
	public void newClient(TMClient client);

	/**
	 * Method called when a controller is being closed
	 * 
	 * @param scenario
	 */
	public void closeScenario(Object scenario);

	/**
	 * Method which should be invoked to display general status of the test
	 * running from the controller.
	 * 
	 * @param scenario
	 * @param running
	 * @param duration
	 * @param currClients
	 * @param totalClients
	 * @param errors
	 */
	public void update(Object scenario, boolean running, int duration, int currClients, int totalClients, int errors);

	/**
	 * Method to return the configuration of a controller as pairs of values.
	 * 
	 * @param scenario
	 */
	public Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> getConfig(Object scenario);

	/**
	 * Should check and prompt for the licenses for this particular session
	 * 
	 * @return
	 */
	public boolean checkLicense();
}
