/*
 * Declares callbacks for a scenario run, from binding the scenario and execution id through node
 * checks, iteration phases and periodic ScenarioSnapshot updates to completion.
 */
package com.peldaria.enterprise.tmclient;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.scenario.Cloud;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.scenario.TestNode;

/**
 * The interface contains methods that are called when running a scenario.
 * 
 *
 */
public interface ScenarioStatusListener {

	void setScenario( Scenario scen);

	void executionStarted( long executionId);

	void executionCompleted( );
	
	void nodesVerified();
	
	void nodesLoaded();

	void iterationStarted( int iteration);

	void stopRequested( );

	void monitoringStarted( );

	void recordingStarted( );

	void rampdownStarted( );

	void iterationCompleted( String ex);

	void statusUpdated( ScenarioSnapshot executionStatus );

	void info( String status);

	/**
	 * Gets the failing node and its ScenariosInitException as arguments; no callback in this
	 * interface declares a checked exception.
	 */
	void invalidNode( TestNode node , ScenariosInitException e);

	void addNode( TestNode node );

  void cloudNodeUpdated(String cloudname, String nodename, Cloud.MachineStatus machineStatus);

}
