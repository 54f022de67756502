package com.peldaria.enterprise.tmclient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Instance of this class contain a snapshot of the current execution status.
 * This snapshot is given to the registered listeners.
 * 
 *
 */
public class ScenarioSnapshot implements Serializable{
	
  public enum Status{
    rampup, recording, rampdown, done;
  }
  
  public ArrayList<NodeSnapshot> nodes;
  public int currentIteration;
  public int currentTestTime;
  public Status currentStatus;

  /**
   * nodes and currentTestTime are left unset here; nodes must be assigned before getTestcases is
   * called.
   */
  public ScenarioSnapshot( int iter , Status status ){
    this.currentIteration = iter;
    this.currentStatus = status;
  }

  /**
   * Union of testcase names across all nodes, with duplicates collapsed. Throws if nodes or any
   * node's testcasesEntries is null.
   */
  public HashSet<String> getTestcases () {
    HashSet<String>  testcases = new HashSet<>();
    for(NodeSnapshot ns : nodes) {
      testcases.addAll(ns.testcasesEntries.keySet());
    }
    return testcases;
  }
	
}
