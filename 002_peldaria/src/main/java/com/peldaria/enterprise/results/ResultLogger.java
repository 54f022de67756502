package com.peldaria.enterprise.results;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.rest.PeldariaClient;
import com.peldaria.enterprise.scenario.Scenario;

import java.util.HashMap;

/**
 * Logs execution results for the UI in a particular way, depending on the logger and storage method.
 * 
 *
 */
public interface ResultLogger {

	/**
	 * Configures the logger
	 * @param loggerOptions The options passed for the logger
	 */
	void setOptions(HashMap<String,String> loggerOptions);
	
	/**
	 * Sets the scenario to which this logger is attached.
	 * 
	 * @param scenario The scenario
	 */
	void setScenario(Scenario scenario);
	
	/**
	 * Sets iteration for the logger.
	 */
	void setIteration(int iteration);
	
	/**
	 * Sets the ID of the execution record to save results / steps to.  If the logger is a file logger
	 * the result datastore ID will be set to the testResultId for sequential logging
	 * 
	 * @param executionId ID of the testResult being saved
	 */
	void setExecutionId(long executionId);
	
	/**
	 * Sets the node where this scenario is getting to run
	 * 
	 * @param nodeName The name of the node
	 * @param nodeIP The ip of the end node
	 */
	void setNode(String nodeName, String nodeIP);
	
	/**
	 * Set the IP of this node
	 * 
	 * @param ip The ip to set
	 */
	void setIp(String ip);
	
	/**
	 * Sets the peldaria client to be used for other purposes like connection to the DB.
	 * This will be used for other loggers (or store) especific implementations, so configure it only if you need it.
	 * 
	 * @param peldariaClient The client to set
	 */
	public void setPeldariaClient(PeldariaClient peldariaClient);
	
	/**
	 * Sets up the logger, returns a feedback about the logger.
	 * Throws a runtime exception if something can't be set up.
	 * 
	 * @return An int status of the setup process.
	 * 		Status can be 0 = successful, 240 = warning
	 * @throws ScenariosInitException If there is an error configuring the logger
	 */
	int setupLogger() throws ScenariosInitException;
	
	/**
	 * Returns the number of uncommitted transactions since the last save.
	 * 
	 * @return Number of uncommitted transactions.
	 */
	int getCurrentUncommittedTx();

	/**
	 * Saves the test results to whatever storing method this logger uses (file, DB, whatever).
	 * 
	 * <br>This method does not check for batching. The batching and handling of this method should be handled
	 * by the client (the engine).
	 * 
	 * <br>The current uncommitted transactions <b>should not</b> be left cero if there was an
	 * error saving the results at this time. The DB logger should keep a transaction at the same level
	 * of errors (log the data but do not commit if something fails) and other loggers should do whatever
	 * possible in order to not loose data. If, for some reason, data was lost this should be managed
	 * and logged.
	 */
	void addTransaction(TestcaseExecutionRecord tx);
	
	/**
	 * Returns the serialized representation of the testcases that are being committed
	 * 
	 * @return The testcases serialized
	 */
	public byte[] getSerializableTestCases();
	
	/**
	 * Actually saves/commits the results that were stored in the addTransaction method.
	 * Can be implemented as empty, depending on the type of logger (file based perhaps).
	 * 
	 * <br>The current uncommitted transactions <b>should not</b> be left cero if there was an
	 * error saving the results at this time. The DB logger should keep a transaction at the same level
	 * of errors (log the data but do not commit if something fails) and other loggers should do whatever
	 * possible in order to not loose data. If, for some reason, data was lost this should be managed
	 * and logged.
	 * 
	 * @param totalTxToCommit The total transactions to commit
	 * @throws Exception If there is an error with the commit of the results
	 */
	void commitResults(int totalTxToCommit) throws Exception;
	
	/**
	 * If there was a failure on the last commit, it returns the stack trace for the error
	 * 
	 * @return The stack trace (as string) of the failure
	 * @throws Exception if there task has not been initialized yet.
	 */
	String getCommitResultsStackTrace() throws Exception;
	
	/**
	 * If there was a failure on the last commit, returns the status (0 = ok, 250 = error)
	 * 
	 * @return The status code for the commit operation
	 * @throws Exception if there task has not been initialized yet.
	 */
	String getCommitResultsStatus() throws Exception;
}
