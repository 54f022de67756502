package com.peldaria.enterprise.scenario;

import com.peldaria.enterprise.executer.ScenariosInitException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 *         Entity for Scenario class.
 */
public class Scenario implements Serializable {

	/**
	 * ScenarioType is a enum for Scenario Type.
	 */
	public enum ScenarioType implements Serializable {
		/**
		 * Template scenario.
		 */
		Template,

		/**
		 * Install scenario.
		 */
		Install,

		/**
		 * Loadtest scenario.
		 */
		Loadtest,

		/**
		 * Functional scenario.
		 */
		Functional,

		/**
		 * Monitor scenario.
		 */
		Monitor,

		/**
		 * Security scenario.
		 */
		Security,

		/**
		 * Penetration scenario.
		 */
		Penetration
	};

	/**
	 * getScenarioType retrives scenaio type.
	 * 
	 * @param type
	 *            scenarioType
	 * @return ScenarioType
	 */
	public ScenarioType getScenarioType(String type)
			throws ScenariosInitException {
		try {
			// Matching ignores the case of the input, so loadtest or LOADTEST both give Loadtest.
			return ScenarioType.valueOf(type.substring(0, 1).toUpperCase()
					+ type.substring(1).toLowerCase());
		} catch (Exception e) {
			// A null or empty type, or an unknown name, fails inside the try and is reported as
			// MissingResource.
			throw new ScenariosInitException("Unknown scenario type",
					ScenariosInitException.ExceptionType.MissingResource);
		}
	}

	/**
	 * Basic declares scenario variables.
	 * */
	public enum Basic {
		/**
		 * name.
		 */
		Name,

		/**
		 * Directory.
		 */
		DefaultDirectory,

		/**
		 * Id.
		 */
		Id,

		/**
		 * Path.
		 */
		Path,

		/**
		 * Categorization.
		 */
		Categorization
	};

	/**
	 * testcases is a map of testcases.
	 */
	public HashMap<String, Testcase> testcases = new HashMap<String, Testcase>();
	
	/**
	 * iterations is a list for iterations.
	 */
	public ArrayList<Iteration> iterations = new ArrayList<Iteration>();
	
	/**
	 * options is a map of options per engine.
	 */
	private final HashMap<String, HashMap<String, String>> options = new HashMap<String, HashMap<String, String>>();
	
	/**
	 * dpls is a map for DPLs.
	 */
	public HashMap<String, Call> dpls = new HashMap<String, Call>();
	
	/**
	 * resources is a list of resources.
	 */
	public ArrayList<Resource> resources = new ArrayList<Resource>();
	
	/**
	 * install is for install.
	 */
	public Bundle install;
	
	/**
	 * bundles is a set for Bundles.
	 */
	public HashSet<Bundle> bundles;
	
	/**
	 * testnodes is a list for testnodes.
	 */
	public ArrayList<TestNode> testnodes = new ArrayList<TestNode>();
	
	/**
	 * clouds is a list of clouds.
	 */
	public ArrayList<Cloud> clouds;
	
	/**
	 * monitors contain the list of monitors.
	 */
	public ArrayList<TestNode> monitors = new ArrayList<TestNode>();
	
	/**
	 * setup contain list of setup.
	 */
	public ArrayList<Call> setup;

	/**
	 * teardown contains the list of teardown.
	 */
	public ArrayList<Call> teardown;

	/**
	 * imports contain the set of imports.
	 */
	public HashSet<String> imports;

	/**
	 * basics contains the map of basics.
	 */
	private final HashMap<Basic, String> basics;

	/**
	 * controllers contains the map of controllers.
	 */
	public HashMap<String, Controller> controllers;

	/**
	 * reports contains the list of reports.
	 */
	public ArrayList<String> reports;
	
	/**
	 * log is for log.
	 */
	public Log log;
	
	/**
	 * nodesMonitoringEnabled is a boolean for nodesMonitoring.
	 */
	public boolean nodesMonitoringEnabled;
	
	/**
	 * notifications is for notifications.
	 */
	public final ArrayList<Notification> notifications;
	
	/**
	 * configurations are for configurations of Scenario.
	 */
	public HashMap<String, HashMap<String, String>> configurations;
	
	/**
	 * assertSuites is a map for assertSuites.
	 */
	public HashMap<String, ArrayList<AssertEntry>> assertSuites;
	
	/**
	 * storeSuites is a map for storeSuites.
	 */
	public HashMap<String, ArrayList<StoreEntry>> storeSuites;
	
	/**
	 * assertSuiteRef is a list of assertSuites.
	 */
	public ArrayList<String> assertSuiteRef;
	
	/**
	 * storeSuiteRef is a list for storeSuiteRef.
	 */
	public ArrayList<String> storeSuiteRef;
	
	/**
	 * scenarioType is a enum for ScenarioType.
	 */
	public ScenarioType scenarioType;

	/**
	 * subtype is a string for subtype.
	 */
	public String subtype;
	
	/**
	 * path is for path.
	 */
	public String path;
	
	/**
	 * author is for author.
	 */
	public String author;
	
	/**
	 * monitorTargets is for monitorTargets.
	 */
	public HashMap<String, String> monitorTargets;
	
	/**
	 * integration is for integration.
	 */
	public final ArrayList<Integrator> integration;

	/**
	 * getLog retrieves all logs.
	 * 
	 * @param type
	 *            type
	 * @return ArrayList
	 */
	public ArrayList<Log> getLog(String type) {

		// The type parameter is ignored. The list always holds exactly the current log, which may
		// be null after overrite.
		ArrayList<Log> logs = new ArrayList<Log>();
		logs.add(log);
		return logs;
	}

	/**
	 * getConfigurations retrives configurations.
	 * 
	 * @param configName
	 *            ConfigName to retrieve
	 * @return HashMap
	 * */
	public HashMap<String, String> getConfigurations(String configName) {
		// Returns null for an unknown configuration name.
		return configurations.get(configName);
	}

	/**
	 * addConfigurations adds configuration.
	 * 
	 * @param configName
	 *            configName
	 * @param confi
	 *            confi
	 */
	public void addConfigurations(String configName,
			HashMap<String, String> confi) {
		configurations.put(configName, confi);
	}

	/**
	 * getOptionsFor retrieves options for.
	 * 
	 * @param engine
	 *            engine
	 * @return map
	 */
	public HashMap<String, String> getOptionsFor(String engine) {
		// Requesting an unknown engine stores a new empty map for it. Edits to the returned map
		// persist, and that engine is then listed by getAvailableOptions.
		if (options.containsKey(engine)) {
			return options.get(engine);
		}

		HashMap<String, String> optionsForEngine = new HashMap<String, String>();
		options.put(engine, optionsForEngine);
		return optionsForEngine;
	}

	/**
	 * getAvailableOptions retrieves available options.
	 * 
	 * @return list of Options
	 */
	public ArrayList<String> getAvailableOptions() {
		// Returns a copy of the engine names, so changing the list does not touch the options.
		return new ArrayList<String>(options.keySet());
	}

	/**
	 * getBasic retrieves basic Scenario variables.
	 * 
	 * @param basic
	 *            basic
	 * @return String
	 */
	public String getBasic(Basic basic) {
		return basics.get(basic);
	}

	/**
	 * setBasic sets basic Scenario vaiable.
	 * 
	 * @param basic
	 *            basic Scenario variable to set
	 * @param value
	 *            value of basic Scenario variable
	 */
	public void setBasic(Basic basic, String value) {
		basics.put(basic, value);
	}

	/**
	 * getController retrieves controllers.
	 * 
	 * @param iter
	 *            iter
	 * @return Controller
	 */
	public Controller getController(Iteration iter) {
		// Returns null for a null iteration and also when its controller name is not registered.
		if (iter == null) {
			return null;
		}
		return controllers.get(iter.controller);
	}

	/**
	 * getTestcase get the testcase by iteration and testcase Name.
	 * 
	 * @param iteration
	 *            iteration
	 * @param testcase
	 *            testcase
	 * @return TestcasePerIteration
	 */
	public TestcasePerIteration getTestcase(int iteration, String testcase) {
		// The index must be a valid position in iterations or get throws. Returns the first entry
		// with that name, or null if none matches.
		for (TestcasePerIteration tcPerIter : iterations.get(iteration).testcases) {
			if (tcPerIter.testcaseName.equals(testcase)) {
				return tcPerIter;
			}
		}
		return null;
	}

	/**
	 * consoleAsProxy checks whether the global ConsoleAsProxy option is set.
	 * 
	 * @return boolean
	 */
	public boolean consoleAsProxy() {
		try {
			// A missing option gives parseBoolean(null), which is false. Only true in any case
			// gives true. This call also registers an empty global entry if none exists.
			return Boolean.parseBoolean(getOptionsFor("global").get(
					"ConsoleAsProxy"));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * getConfigurations retrieve all the configurations.
	 * 
	 * @return ArrayList
	 */
	public ArrayList<String> getConfigurations() {
		return new ArrayList<String>(configurations.keySet());
	}

	/**
	 * configurationExists checks if configurations exists.
	 * 
	 * @param config
	 *            config
	 * @return boolean
	 */
	public boolean configurationExists(String config) {
		return configurations.containsKey(config);
	}

	/**
	 * getTestNode retrieves a testnode by name.
	 * 
	 * @param name
	 *            name
	 */
	public TestNode getTestNode(String name) {
		for (TestNode node : testnodes) {
			// Returns the first node whose name matches, or null if none does. Every node's name
			// must be non-null.
			if (node.name.equals(name)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Scenario creates Scenario object.
	 */
	public Scenario() {
		super();
		// Every collection is created empty so callers can add to them without null checks.
		// install is left null.
		monitorTargets = new HashMap<String, String>();
		setup = new ArrayList<Call>();
		teardown = new ArrayList<Call>();
		bundles = new HashSet<Bundle>();
		basics = new HashMap<Basic, String>();
		controllers = new HashMap<String, Controller>();
		imports = new HashSet<String>();
		reports = new ArrayList<String>();
		clouds = new ArrayList<Cloud>();
		notifications = new ArrayList<Notification>();
		assertSuites = new HashMap<String, ArrayList<AssertEntry>>();
		storeSuites = new HashMap<String, ArrayList<StoreEntry>>();
		assertSuiteRef = new ArrayList<String>();
		storeSuiteRef = new ArrayList<String>();
		integration = new ArrayList<Integrator>();
		configurations = new HashMap<String, HashMap<String, String>>();
		log = new Log();
	}

	
	/**
	 * overrite scenario.
	 * 
	 * @param params
	 *            Scenario
	 */
	public void overrite(Scenario params) {
		// The log is replaced unconditionally, even by a null one.
		log = params.log;

		// Bundles are merged. On a name and version clash, HashSet keeps the bundle already
		// present.
		bundles.addAll(params.bundles);

		// Test nodes are replaced only by a non-empty list. The list is then shared with params,
		// not copied.
		if (!params.testnodes.isEmpty()) {
			testnodes = params.testnodes;
		}

	}

	
	/**
	 * getTotalTestNodes retrieve total testnodes.
	 * 
	 * @return int
	 */
	public int getTotalTestNodes() {
		// Counts fixed nodes plus the amount of every cloud. Example: 2 nodes and clouds of 3 and
		// 5 give 10.
		int nodes = testnodes.size();
		for (Cloud cloud : clouds) {
			nodes += cloud.amount;
		}
		return nodes;
	}

}
