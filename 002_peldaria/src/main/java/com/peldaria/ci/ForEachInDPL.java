/*
 * Ant container task that reads a data file through one of two row readers and runs its nested
 * tasks once per row. Before each pass every column becomes a project property, and the whole row
 * is also published as the property DPL in JSON form, so nested tasks can use either.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.tool.dpl.provided.HashDPL;
import com.peldaria.enterprise.tool.dpl.provided.JsDPL;
import com.peldaria.enterprise.tool.dpl.provided.MapDPL;

import java.util.ArrayList;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;
import org.apache.tools.ant.property.LocalProperties;
import org.json.JSONObject;

public class ForEachInDPL extends Task implements TaskContainer {

	// defined through set

	private String csv;
	/**
	 * Only HashDPL or JsDPL are accepted; null falls back to HashDPL in execute.
	 */
	private String type;

	// magic method to set the nested tasks
	@Override
	public void addTask(Task task) {
		nestedTasks.add(task);
	}

	// tasks run for every row of the DPL
	private final ArrayList<Task> nestedTasks = new ArrayList<>();
	
	public void setCsv(final String theCSV) {
		this.csv = theCSV;
	}
	
	public void setType(final String theType) {
		this.type = theType;
	}

	@Override
	public void execute() throws BuildException {
		if (this.type == null) {
			System.out.println("DPL type not set. Using HashDPL");
			this.type = "HashDPL";
		} else if (!this.type.equals("HashDPL") && !this.type.equals("JsDPL")) {
			throw new BuildException("Unknown DPL type " + this.type + ". Only type availables are HashDPL or JsDPL");
		}
		try {
			MapDPL dpl;
			if (this.type.equals("HashDPL")) {
				dpl = new HashDPL();
				((HashDPL) dpl).setup(getProject().getBaseDir().getAbsolutePath() + "/" + this.csv);
			} else {
				dpl = new JsDPL();
				((JsDPL) dpl).setup(getProject().getBaseDir().getAbsolutePath() + "/" + this.csv);
			}
			
			while(dpl.hasMore()){
				Map<String,String> data = dpl.getNextData();
				JSONObject fullDPL = new JSONObject();
				for (Map.Entry<String, String> entry : data.entrySet()) {
				    fullDPL.put(entry.getKey(), entry.getValue());
					// setNewProperty creates the property when it is absent, and setProperty then
					// replaces the value left by the previous row, so each pass sees the current
					// row; the values stay set after the loop ends.
					getProject().setNewProperty(entry.getKey(), entry.getValue());
					getProject().setProperty(entry.getKey(), entry.getValue());
				}
				getProject().setNewProperty("DPL", fullDPL.toString());
				getProject().setProperty("DPL", fullDPL.toString());
				final LocalProperties localProperties = LocalProperties
						.get(getProject());
				// Properties that nested tasks declare local are dropped after each row, and the
				// finally closes the scope even when a task fails.
				localProperties.enterScope();
				try{
					nestedTasks.forEach(Task::perform);
				} finally {
					localProperties.exitScope();
				}
			}

		} catch (Exception e) {
			throw new BuildException(e);
		}
		
	}
}
