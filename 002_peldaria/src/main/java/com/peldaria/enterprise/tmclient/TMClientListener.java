package com.peldaria.enterprise.tmclient;

import com.peldaria.enterprise.scenario.ResourceLocator;

/**
 * Instances of this interface get notified when a scenario is selected.
 * 
 *
 */
public interface TMClientListener {

	/**
	 * Receives the selected scenario's ResourceLocator together with its uuid string.
	 */
	public void scenarioSelected(ResourceLocator loc , String uuid);

}
