package com.peldaria.enterprise.results;

/**
 * Simple entity holding a report reference id and a duration
 */
public class PercentileEntry {
	
	/**
	 * The reference id of the report
	 */
	public int id;
	
	/**
	 * The actual duration of the step or request
	 */	
	public int duration;

	/**
	 * Creates an entry with the given id and duration
	 * 
	 * @param theId
	 * @param theDuration
	 */
	public PercentileEntry (int theId, int theDuration) {
		// No range check; negative ids or durations are stored as given.
		this.id = theId;
		this.duration = theDuration;
	}

}
