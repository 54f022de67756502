package com.peldaria.enterprise.controller;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.tmclient.TMClient;

import java.awt.Cursor;

/**
 * Controls one scenario run and its display. playTest returns almost at once and leaves the work
 * on background threads. stopTest blocks until every node has stopped, and first waits for
 * initialization if that is still pending. Callers that need a finished stop must use stopTest.
 */
public interface TMController {

	/**
	 * Set the scenario path and the associated client to execute
	 * 
	 * @param path
	 * @param client
	 */
	public void setScenario(String path, TMClient client);

	/**
	 * Play or stop the test. If play then run it otherwise stop it. This method
	 * returns immediately (well, almost immediately) and tests are run on a
	 * background threads as necessary. Calling this method on a running test
	 * has no effect.
	 * 
	 * @param play
	 */
	public void playTest(boolean play);

	/**
	 * Stop the test. If test is currently running on background threads this
	 * method will block till the test is fully stopped. If test has not been
	 * initialized this method blocks till that is completed and then issues
	 * shutdown. This method individually waits for each node to complete upon
	 * being stopped.
	 */
	public void stopTest();

	/**
	 * Set cursor display for the controller display.
	 * 
	 * @param cursor
	 */
	public void setCursor(Cursor cursor);

	/**
	 * Set the controller listerner for this object
	 * 
	 * @param listener
	 */
	public void setControllerListener(TMControllerListener listener);

	/**
	 * Show the controller display and bring it to front.
	 */
	public void show();

	/**
	 * Indicates if the test is currently running
	 * 
	 * @return true while the test is running
	 */
	public boolean isRunning();

	/**
	 * Show the performance charts for this applet.
	 */
	public void showCharting();

	/**
	 * Set the location for this object
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void setLocation(int x, int y, int w, int h);

	/**
	 * Hide or show the inner frame of this controller
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible);

	/**
	 * Start listening to external entities
	 */
	public void startListeners();

	/**
	 * Callers must handle ScenariosInitException here.
	 */
	public void complete() throws ScenariosInitException;

}
