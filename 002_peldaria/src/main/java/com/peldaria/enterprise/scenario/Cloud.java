package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.HashMap;

/**
 *         Entity for Cloud class.
 */
public class Cloud extends Location {

	/**
	 * enum for Instantiation.
	 */
	public enum Instantiation implements Serializable {
		
		/**
		 * for all.
		 */
		all,
		/**
		 * for required.
		 */
		required,
		/**
		 * for none.
		 */
		none,
		/**
		 * for startAll.
		 */
		startAll
	};

	/**
	 * enum for Termination.
	 */
	public enum Termination implements Serializable {
		/**
		 * for all.
		 */
		all,
		/**
		 * for started.
		 */
		started,
		/**
		 * for none.
		 */
		none,
		/**
		 * for stopAll.
		 */
		stopAll
	};
	

	/**
	 * enum for Reboot.
	 */
	public enum Reboot implements Serializable {
		/**
		 * for after.
		 */
		after,
		/**
		 * for never.
		 */
		never
	};
	
	/**
	 * enum for CloudType.
	 */
	public enum CloudType implements Serializable {
		/**
		 * for ec2.
		 */
		ec2, 
		/**
		 * for grid.
		 */
		grid,
		/**
		 * for softlayer.
		 */
		softlayer,
		/**
		 * for openstack.
		 */
		openstack
	};
	
	/**
	 * MachineStatus is for Machine status.
	 */
	public enum MachineStatus {
		/**
		 * Enums are always serializable, even without the declared interface the other enums here
		 * carry.
		 */
		Down, Up, Initializing, Broken
	};

	/**
	 * type is for type.
	 */
	public CloudType type;
	
	/**
	 * options is a map of options.
	 */
	public HashMap<String, String> options = new HashMap<String, String>();


	/**
	 * instantiate is for instantiate.
	 */
	public Instantiation instantiate;
	
	/**
	 * terminate is for terminate.
	 */
	public Termination terminate;
	
	/**
	 * reboot is for reboot.
	 */
	public Reboot reboot;
	
	/**
	 * amount is for amount.
	 */
	public int amount;
	
	/**
	 * config is for config. 
	 */
	public String config;
	
	/**
	 * localConfigPath is for localConfigPath.
	 */
	public String localConfigPath;
}
