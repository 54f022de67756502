/*
 * Declares monitor operations for a scenario run: binding a scenario with its execution id,
 * per-iteration prepare and restart, adding test nodes, collecting data and releasing; all but
 * prepareIteration can throw ScenariosInitException.
 */
package com.peldaria.enterprise.tmclient;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.scenario.TestNode;

import java.util.Vector;

public interface MonitorManager {

  void setScenario(Scenario scenario, long executionId) throws ScenariosInitException;

  void prepareIteration(int iteration);

  void addMonitors(Vector<TestNode> newNodes) throws ScenariosInitException;

  void restartMonitors(int iteration) throws ScenariosInitException;

  void retrieveMonitorData() throws ScenariosInitException;

  void release() throws ScenariosInitException;

}
