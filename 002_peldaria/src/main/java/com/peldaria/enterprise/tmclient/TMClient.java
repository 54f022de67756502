/*
 * Declares the client side of running a scenario. It loads a scenario with testcase and iteration
 * selections, verifies license and ramp settings, connects to test nodes and sends resources. It
 * then drives setup, iterations, stopping and teardown, or all of it through executeScenario.
 * Registered listeners receive broken-scenario and status notices. The remaining methods query
 * results: summaries, testcase executions, node output, stored request/response data, ramp status
 * and reports.
 */
package com.peldaria.enterprise.tmclient;

import com.peldaria.enterprise.charting.FunctionalReport;
import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.executer.SummaryManager;
import com.peldaria.enterprise.scenario.OptionErrorException;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.scenarioeditor.BrokenScenarioListener;
import com.peldaria.enterprise.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This interface contains methods used for running scenarios. 
 * 
 *
 */
public interface TMClient {
	
	public void setupClient(Scenario sce);

	/**
	 * Returns the loaded Scenario; the testcases arrive as one String and the per-testcase
	 * iterations as a JSONArray.
	 */
	public Scenario setScenario(String filepath, String remoteuuid, String testcases, JSONArray tcIterations)
			throws ScenariosInitException;

	public Scenario getScenario();

	public ArrayList<SummaryManager> getSummary();

	JSONArray getIterationsNames();

	public String getOutput();

	public long getExecutionID();

	public void verifyLicenseSettings() throws ScenariosInitException ;

	/**
	 * The only step that declares OptionErrorException as well as ScenariosInitException.
	 */
	public void verifyRampUpRampDown() throws ScenariosInitException, OptionErrorException ;
	
	public void connectToTestnodes() throws ScenariosInitException ;

	public void sendResources() throws ScenariosInitException ;

	public void setupScenario() throws ScenariosInitException ;

	public void executeIteration(int iteration) throws ScenariosInitException ;
	
	public void stopIteration() throws ScenariosInitException ;

	public void teardownScenario() throws ScenariosInitException ;

	public int getCurrentIteration();

	public void release() throws ScenariosInitException ;
	
	public void addBrokenScenarioListener(BrokenScenarioListener o) ;

	public void addScenarioListener(ScenarioStatusListener status) ;

	public void executeScenario() throws ScenariosInitException ;

	public HashMap<String, String> getTickets() throws ScenariosInitException;

	public ArrayList<TestcaseExecutionInfo> getLatestTestcaseExecutions(int execId);

	public ArrayList<TestcaseExecutionInfo> getTestcaseExecutions();

	public String getDetailedInfo(int tcId, String node, String type);

	public String getTestNodeOutput(int index);

	public String getTestNodeError(int index);

	public String getTXOuput(int index);

	public String getTXError(int index);

	/**
	 * Paged form of getRequestResponse; getRequestResponseInfo and getRequest take an int
	 * reqresId, the same field that ReqResInfo carries.
	 */
	public ArrayList<ReqResInfo> getRequestResponseLimit(int limit, int offset);

	public ArrayList<ReqResInfo> getRequestResponse(int steps);

	public ReqResInfo getRequestResponseInfo(int reqresId);

	public JSONObject getIntegrations(int tcId, String node) throws Exception;

	/**
	 * Returns raw bytes for a reference chosen by a one-character type and a numeric id, and
	 * declares a bare Exception.
	 */
	public byte[] getData(char refType, int refId) throws Exception;

	public Pair<String , byte[] > getRequest (int reqresId);

	public Pair<Integer, Integer> getRampStatus(int iteration);

	public FunctionalReport getFunctionalReport(int iteration);

	public void processIntegrations() ;

	public String getRealtimeUsers(String uuid);

	public String getRealtimeUserStatus(String testnode, int thread);

	public void processTestcaseAction(String uuid, String testcaseName, String action);

	public String getAsynchStackTrace();

  public void setDBCreds(HashMap<String, String> credentials);

}
