/*
 * Runs ThreadTask jobs with a cap on how many run at once; setTask must come before startTask,
 * since run, complete and success all read the map it builds. The map marks each task as launched
 * or not, and the manager thread polls every second, filling free slots, until all tasks report
 * complete.
 */
package com.peldaria.ci;

import java.util.ArrayList;
import java.util.HashMap;

public class ThreadTaskManager extends Thread {

	public HashMap<ThreadTask,Boolean> tasks;
	
	private int available;
	
	public ThreadTaskManager(int theThreads) {
		
		available = theThreads;
		
	}//end constructor.

	public void setTask(ArrayList<ThreadTask> tt) {
		
		tasks = new HashMap<>();
		
		for (ThreadTask task : tt)
			tasks.put(task, false);
		
	}//end setTask.
	
	public void startTask() {
		
		start();
		
	}//end startTask.
	
	/**
	 * Free slots are the cap minus tasks launched but not yet complete; for example, a cap of 3
	 * with two still running gives 1.
	 */
	private int getAvailabeThreads() {
		
		int used = 0;
		
		for (ThreadTask task : tasks.keySet())
			if (!task.complete() && tasks.get(task))
				used++;
		
		return available - used;
		
	}//end getAvailabeThreads.
	
	@Override
	public void run() {
		
		while (!complete()) {
			
			int avail = getAvailabeThreads();
			
			for (ThreadTask task : tasks.keySet()) {
								
				if (avail == 0)
					break;
				
				if (tasks.get(task))
					continue;
				
				avail--;
				
				tasks.put(task, true);

				new Thread(task).start();
				
			}

			try {
				
				Thread.sleep(1000);
				
			}
			catch (Exception e) {
				
				//Nothing done here.
				
			}
			
		}
		
	}//end run.
	
	public boolean complete() {
		
		for (ThreadTask task : tasks.keySet()) {
			
			if (!task.complete())
				return false;
			
		}
		
		return true;
		
	}//end complete.
	
	public boolean success() {
		
		for (ThreadTask task : tasks.keySet()) 
			if (!task.success())
				return false;
		
		return true;
		
	}//end success.
	
}//end ThreadTaskManager.class
