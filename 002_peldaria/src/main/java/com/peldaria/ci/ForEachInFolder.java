/*
 * Ant container task that runs its nested tasks once for each entry of a folder under the project
 * base directory whose name matches an optional regular expression. Each entry is exposed to the
 * nested tasks as the properties filename and filepath.
 */
package com.peldaria.ci;

import java.io.File;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;
import org.apache.tools.ant.property.LocalProperties;

public class ForEachInFolder extends Task implements TaskContainer {

	// defined through set

	private String folder;
	/**
	 * A Java regular expression that must match the whole name, e.g. ".*\\.xml" accepts "a.xml"
	 * but "xml" does not. Null or empty accepts every entry, subdirectories included.
	 */
	private String match;

	// magic method to set the nested tasks
	@Override
	public void addTask(Task task) {
		nestedTasks.add(task);
	}

	// tasks run for every matching file
	private final ArrayList<Task> nestedTasks = new ArrayList<>();
	
	public void setFolder(final String theFolder) {
		this.folder = theFolder;
	}

	public void setMatch(final String theMatch) {
		this.match = theMatch;
	}
	
	@Override
	public void execute() throws BuildException {
		File folderFile =new File(getProject().getBaseDir().getAbsolutePath() + "/" + this.folder);
		if (!folderFile.isDirectory()){
			throw new BuildException("Folder does not exists " + folderFile.getAbsolutePath());
		}
		try {
			//for each matching file, set the filename and filepath properties and execute the tasks
			for (final File file : folderFile.listFiles()) {
				final String filename = file.getName();
				if (this.match == null || this.match.isEmpty() || filename.matches(this.match)){
					// Set in both ways so each pass replaces the value left by the previous entry.
					getProject().setNewProperty("filename", filename);
					getProject().setProperty("filename", filename);
					String filepath = file.getAbsolutePath();
					getProject().setNewProperty("filepath", filepath);
					getProject().setProperty("filepath", filepath);
					final LocalProperties localProperties = LocalProperties
							.get(getProject());
					localProperties.enterScope();
					try{
						nestedTasks.forEach(Task::perform);
					} finally {
						localProperties.exitScope();
					}
				}
			}
		} catch (Exception e) {
			throw new BuildException(e);
		}
		
	}
}
