package com.peldaria.enterprise.executer;

import com.peldaria.enterprise.eop.ExecutableObjectProviderException;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.tmclient.NodeSnapshot;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Following JMX standard MBean naming, the implementing class must be named ScenarioExecuter. The
 * documented order is setScenario, createDPLs, runGlobalSetup, then setupUsers. rampup and
 * rampdown act at the next heartbeat, not immediately.
 */
public interface ScenarioExecuterMBean {

	public void setNodeIP(String IP);

	public void setDate(long time);

	public void setNodeId(int id);

	/**
	 * Fetch real values for IDs. Pass array of IDs. Retrived from serialized
	 * testcase normally on master.
	 * 
	 * @param ids
	 * @return hashmap with IDs and realvalues
	 */
	public HashMap<Integer, String> getIdValues(ArrayList<Integer> ids);

	/**
	 * Should serialize testcases when load is not local.
	 * 
	 * @return byte array with serialized testcases
	 */
	public byte[] getSerializableTestCases();

	/**
	 * Creates the interface instances and initializes the engine.
	 */
	public void setScenario(Scenario s) throws ScenariosInitException;

	/**
	 * Creates the data (DPLs) for this execution.
	 * 
	 * @throws ScenariosInitException
	 */
	public void createDPLs() throws ScenariosInitException;

	/**
	 * Runs the global setup for the scenario. Must be done after creating the
	 * DPLs and before setupUsers()
	 * 
	 * @throws ScenariosInitException
	 */
	public void runGlobalSetup() throws ScenariosInitException;

	/**
	 * Creates / makes the data ready for a single iteration of a test.
	 * 
	 * @throws ScenariosInitException
	 */
	public void setupIteration(int iteration) throws ExecutableObjectProviderException, ScenariosInitException;

	/**
	 * Creates virtual users. Must be called after createDPLs
	 */
	public void setupUsers() throws ScenariosInitException;

	/**
	 * Returns a snapshot of this node
	 */
	public NodeSnapshot getSnapshot();

	/**
	 * Will force all the users in this node to stop
	 */
	public void stopTestNode();

	/**
	 * Make the next iteration start at the next heartbeat
	 */
	public void rampup() throws ScenariosInitException;

	public void startRecord() throws ScenariosInitException;

	/**
	 * Prepare to stop the iteration at the next heartbeat
	 */
	public void rampdown() throws ScenariosInitException;

	public void teardownIteration() throws ScenariosInitException;

	public void stopIteration() throws ScenariosInitException;

	public void rampdownTestcase(String testcaseId) throws ScenariosInitException;

	public void commitResults(int iterations) throws Exception;

	public int getCurrentUncommittedTx() throws Exception;

	public String getCommitResultsStatus() throws Exception;

	public void teardownScenario() throws ScenariosInitException;

	public String getUsers() throws Exception;

	public String getUserStatus(int user) throws Exception;

	public void processTestcase(String text) throws Exception;

	public String fetch() throws ScenariosInitException;

}
