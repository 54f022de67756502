package com.peldaria.enterprise.tmserver;

import java.util.ArrayList;
import java.util.HashMap;

import javax.activation.DataHandler;

import org.apache.axis.AxisFault;

/**
 * The methods that TMServer implements
 * 
 */
public interface TMServer {

    /**
     * Creates a Session using the specified TM credentials
     * 
     * @param userName
     * @param password
     * @return
     * @throws AxisFault
     */
    String createTicket(String userName, String password) throws AxisFault;

    /**
     * Verifies whether a communication protocol used to communicate with the
     * Scenario Editor can be handled by the TMServer instance
     * 
     * @param protocol
     * @param version
     * @return
     * @throws AxisFault
     */
    boolean handlesProtocolVersion(String protocol, String version) throws AxisFault;

    /**
     * Used to establish a communication protocol with the TMServer instance
     * 
     * @param protocol
     * @param version
     * @throws AxisFault
     */
    boolean setProtocolVersion(String protocol, String version) throws AxisFault;

    /**
     * Gets the Current Snaphot of the corresponding TestNode V2 according to
     * its Ticket
     * 
     * @param ticket
     * @return
     * @throws AxisFault
     */
    HashMap<String, String> getSnaphot(String ticket) throws AxisFault;

    /**
     * Initializes the TestNode V2 corresponding to a specific Ticket. Should
     * always be called before createScenario, createIteration, addScenario and
     * addResources methods calls
     * 
     * @param ticket
     * @param id
     * @throws AxisFault
     */
    void initTestnode(String ticket, String id, String scenarioId, int numUsers, long ldt) throws
            AxisFault;

    /**
     * Sends a file containing the Scenario to the corresponding TestNode V2
     * 
     * @param ticket
     * @param scenarioFile
     * @param sourceFiles
     * @param sourceFilesPath
     * @throws AxisFault
     */
    void addScenario(String ticket, DataHandler scenarioFile, DataHandler[]
            sourceFiles, String[] sourceFilesPath) throws AxisFault;

    /**
     * Sends other files the TestNode V2 will use when executing the Scenario
     * 
     * @param ticket
     * @param sourceFiles
     * @param sourceFilesPath
     * @throws AxisFault
     */
    void addResources(String ticket, DataHandler[] sourceFiles, 
            String[] sourceFilesPath) throws AxisFault;

    /**
     * Initializes the Scenario execution on the TestNode V2 corresponding to a
     * specific Ticket
     * 
     * @param ticket
     * @throws AxisFault
     */
    void createScenario(String ticket) throws AxisFault;

    /**
     * Initializes an Iteration on the TestNode V2 corresponding to a specific
     * Ticket
     * 
     * @param ticket
     * @param session
     * @throws AxisFault
     */
    void createIteration(String ticket, int session) throws AxisFault;

    /**
     * Pings the TestMachine Server to test connection availability
     */
    void ping();

    /**
     * Gets the Status of the corresponding TestNode V2 according to its Ticket.
     * 
     * @param ticket
     * @return
     * @throws AxisFault
     */
    String getStatus(String ticket) throws AxisFault;

    /**
     * Initializes Execution on the TestNode V2 corresponding to a specific
     * Ticket.
     * 
     * @param ticket
     * @throws AxisFault
     */
    void startRampup(String ticket) throws AxisFault;

    /**
     * Initializes recording on the TestNode V2 corresponding to a specific
     * Ticket.
     * 
     * @param ticket
     * @throws AxisFault
     */
    void startRecording(String ticket) throws AxisFault;

    /**
     * Stops Execution on the TestNode V2 corresponding to a specific
     * Ticket.
     * 
     * @param ticket
     * @throws AxisFault
     */
    void startRampdown(String ticket) throws AxisFault;

    /**
     * Retrieves the Variable Values of the TestNode V2 according to its Ticket
     * and its IDs and returns them to the ScenarioEditor It should be possible
     * to serialize the Object from the ScenarioEditor in order to create an
     * Object QuickVariableValue
     * 
     * @param ticket
     * @param ids
     * @return
     * @throws AxisFault
     */
    HashMap<Integer, String> getIdValues(String ticket, ArrayList<Integer> ids) throws AxisFault;

    /**
     * Retrieves the Executed and Skipped TestCases and returns them to the
     * ScenarioEditor. It should be possible to serialize the Object from the
     * ScenarioEditor in order to create a Byte Array
     * 
     * @param ticket
     * @return
     * @throws AxisFault
     */
    byte[] getSerializableTestCases(String ticket) throws AxisFault;

    /**
     * Store the results of the TestNode V2 on the TM
     * 
     * @param ticket
     * @param type
     * @throws AxisFault
     */
    void commitResults(String ticket, int type) throws AxisFault;

    /**
     * Gets the Status of the uploading of the Results from the TestNode V2 on
     * the TM according to its Ticket.
     * 
     * @param ticket
     * @return
     * @throws AxisFault
     */
    String getCommitResultsStatus(String ticket) throws AxisFault;

    /**
     * Stops Iteration on the TestNode V2 corresponding to a specific Ticket.
     * 
     * @param ticket
     * @throws AxisFault
     */
    void stopIteration(String ticket) throws AxisFault;

    /**
     * Stops immediately the execution of the specified testcase in a user
     * 
     * @param ticket
     * @param testcaseToRampdown
     * @throws AxisFault
     */
    void rampdownTestcase(String ticket, String testcaseToRampdown) throws AxisFault;

    /**
     * Executes the Teardown of the Iteration on the TestNode V2 corresponding to
     * a specific Ticket.
     * 
     * @param ticket
     * @throws AxisFault
     */
    void teardownIteration(String ticket) throws AxisFault;

    /**
     * Executes the Teardown of the Scenario on the TestNode V2 corresponding to
     * a specific Ticket.
     * 
     * @param ticket
     * @throws AxisFault
     */
    void teardownScenario(String ticket) throws AxisFault;

    /**
     * Releases the TestNode V2 corresponding to a specific Ticket.
     * 
     * @param ticket
     * @throws AxisFault
     */
    void release(String ticket) throws AxisFault;

    /**
     * Gets the Invalid Reason of the corresponding TestNode V2 according to its
     * Ticket.
     * 
     * @param ticket
     * @return
     * @throws AxisFault
     */
    HashMap<String, String> getInvalidReason(String ticket) throws AxisFault;

    /**
     * Echoes the specified message
     * 
     * @param message
     * @return
     */
    String echo(String message);

    /**
     * Tells if the TestMachine is available
     * 
     * @return
     */
    boolean available();

    /**
     * Returns the list of Users in the TestNode V2 corresponding to a specific
     * Ticket
     * 
     * @param ticket
     * @return
     * @throws AxisFault
     */
    String getUsers(String ticket) throws AxisFault;

    /**
     * Gets the Status and the execution times of a specific Virtual User of the
     * TestNode V2 corresponding to a specific Ticket
     * 
     * @param ticket
     * @param userId
     * @return
     * @throws AxisFault
     */
    String getUserStatus(String ticket, int userId) throws AxisFault;

    /**
     * Specifies the testcase to process on the TestNode
     * 
     * @param ticket
     * @param testcaseName
     * @throws AxisFault
     */
    void processTestcase(String ticket, String testcaseName) throws AxisFault;

    /**
     * Gets the Information relating to the processing of a TestCase from the
     * TestNode V2 corresponding to a specific Ticket
     * 
     * @param ticket
     * @throws AxisFault
     */
    String fetch(String ticket) throws AxisFault;

    /**
     * Gets the Executions in the Machine for a specific testcase
     * 
     * @param ticket
     * @param testcaseName
     * @return
     * @throws AxisFault
     */
    String getExecutions(String ticket, String testcaseName) throws AxisFault;
}
