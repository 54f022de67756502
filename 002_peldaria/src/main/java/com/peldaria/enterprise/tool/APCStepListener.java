/*
 * Records the runtime trace of a testcase execution. testcaseStart stores a
 * RuntimeTestcaseInformation in the shared TheLocker under a fixed key, and most later calls fetch
 * it through getTestcase and return quietly when none is stored. startStep and startSummaryStep
 * first close the previous step through endStep. Closing a step applies the configured think time,
 * turns its start timestamp into elapsed time and runs step-level integrators. Requests are
 * attached to the last step with timing phases taken from locker timestamps. Their report URL is
 * rewritten by the regex list loaded in refreshLocalWhiteBoard, and their content is dropped when
 * recordDetails declines to keep it.
 */
package com.peldaria.enterprise.tool;

import com.peldaria.enterprise.integration.IntegrationProvider;
import com.peldaria.enterprise.integration.IntegratorHelper;
import com.peldaria.enterprise.integration.RuntimeIntegrable;
import com.peldaria.enterprise.tool.dpl.provided.LocalWhiteboard;
import com.peldaria.enterprise.tool.dpl.provided.TheLocker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APCStepListener thought to handle any execution flow at high level.
 */
public class APCStepListener {
	
	/**
	 * Shared key-value store holding the current testcase, think-time settings, timing stamps and
	 * the assert store, all read by fixed keys below.
	 */
	private static final TheLocker locker = new TheLocker();
	private static boolean enableSavingLogs;
	private static boolean alwaysSaveLogOnError;
	private static double percentageLogsSaved;
	private static boolean reportThinkTimes = true;
	private static boolean reportDetails;
	/**
	 * Locker key under which the listening thread is stored, read and removed.
	 */
	private static final String ListenThread = "APC_RUNNING_THREAD____";
	
	
	
	/**
	 * Source of the __DynamicParameterList data parsed by refreshLocalWhiteBoard.
	 */
	private static final LocalWhiteboard board = new  LocalWhiteboard();
	/**
	 * Regex-to-replacement pairs applied to report URLs; null until refreshLocalWhiteBoard has
	 * run.
	 */
	private static HashMap<String, String> urlReplacements;
	
	public static void addRunningThread(Thread t){
		locker.put(ListenThread, t);		
	}
	
	public static Thread getRunningThread(Thread user){
		return (Thread) locker.get(user, ListenThread);
	}	
	
	public static void clearRunningThread(){
		locker.remove(ListenThread);
	}	

	public static void setup(boolean isEnabledSavingLogs,
							boolean isAwaysSaveLogOnError,
							double thePercentageLogSaved,
							boolean isReportDetails
							){		
		enableSavingLogs = isEnabledSavingLogs;
		alwaysSaveLogOnError = isAwaysSaveLogOnError;
		percentageLogsSaved = thePercentageLogSaved;		
		
		// Disabling log saving overrides the other two settings, so recordDetails can't keep
		// details through either the percentage path or the error path.
		if (!enableSavingLogs){ // no saving enabled
			percentageLogsSaved = 0;
			alwaysSaveLogOnError = false;						
		}		
		
		reportDetails = isReportDetails;
	}
	
	/**
	 * Decides whether request content is kept. It returns false when saving is off, and true for
	 * errors when alwaysSaveLogOnError is set. Otherwise the stored percentile must be below
	 * percentageLogsSaved: with a limit of 10, a percentile of 7.5 keeps details and 42 drops
	 * them.
	 */
	public static boolean recordDetails(boolean error){		
		if (!enableSavingLogs){
			return false;
		}		
		if (alwaysSaveLogOnError){
			if (error){
				return true;			
			}	
		}
		double check =  (Double) locker.get("__Locker_Error_Percentile_");
		return check < percentageLogsSaved;
	}
	
	public static void log(String key,String value){
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}	
		// Values are cut to their first 300 characters and keys to their first 50, so a
		// 420-character value keeps only characters 0 to 299.
		if (value.length() > 300){ // max 300 chars
			value = value.substring(0,300);
		}
		if (key.length() > 50){ // max 50 chars
			key = key.substring(0,50);
		}
		
		// Log entries attach to whichever step is last when the call is made.
		testcase.lastStep().logs.put(key, value);
	}
	
	/**
	 * 
	 * @param data (Usage: can be used for example to store JSON output related to the step).
	 */
	public static void addStepAttribute(String name, RuntimeIntegrable.IntegrationInfo data) {
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}
		testcase.lastStep().integrations.add(data);
	}

	/**
	 * Asks each request-level integrator matching actualURL for output and appends it to the
	 * request, keeping the integrator's name and output type.
	 */
	private static void processIntegrations(RequestDetails request){
		
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}		
		
		ArrayList<IntegrationProvider> validIntegrators = IntegratorHelper.getIntegrator(IntegrationProvider.IntegratorLevel.Request, request.actualURL);
		for (IntegrationProvider integrator: validIntegrators){
			RuntimeIntegrable.IntegrationInfo integratorInfo = new RuntimeIntegrable.IntegrationInfo(integrator.getName());
			integratorInfo.type = integrator.getOutputType();
			integratorInfo.content = integrator.processIntegrationRequest(request);
			request.integrations.add(integratorInfo);

		}		
	}
	
	/**
	 * Keys are regular expressions and values are literal text through quoteReplacement, so a
	 * value like "$1" is inserted as written. HashMap iteration fixes no order between
	 * replacements. Any exception, including the null map before refreshLocalWhiteBoard runs, ends
	 * the loop and returns the URL as replaced so far.
	 */
	private static String cleanURLUsingDynamicParameterList(String strUrl)
	{	
		try
		{
			for (Map.Entry<String, String> entry: urlReplacements.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();

				if (key.isEmpty() == false){				
					strUrl  = strUrl.replaceAll(key,Matcher.quoteReplacement(value));
				}
			}			
		}catch (Exception ex)
		{

		}
		
		return strUrl;
	}
	
	public static void refreshLocalWhiteBoard() throws Exception {
		// The map is replaced before parsing, so a bad entry leaves the earlier pairs loaded and
		// drops the later ones. A repeated regexIn keeps the last stringOut.
		urlReplacements = new HashMap<String, String>();
		String __DynamicParameterList = board.getData("__DynamicParameterList").toString();
		// Expects a JSON array of objects, each carrying regexIn and stringOut strings.
		JSONArray lst = new JSONArray(__DynamicParameterList);
		for(int i=0;i<lst.length();i++){
			try
			{
				JSONObject obj = lst.getJSONObject(i);

				urlReplacements.put(obj.getString("regexIn"), obj.getString("stringOut"));
			}
			catch (JSONException ex)
			{

				throw new Exception("Error getting 'Dynamic Parameter List'");
			}
		}
	}

	public static void addRequest(RequestDetails request){		
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}
		RuntimeAssertStore assertStore = (RuntimeAssertStore) locker.get("__Locker_RuntimeAssertStore_");		
		
		// The four timestamps are removed even when reportDetails is off, so stale stamps never
		// carry over to the next request.
		Long sendingTime = (Long) locker.remove("__Locker_Sending_");
		Long waitingTime = (Long) locker.remove("__Locker_Waiting_");
		Long receivingTime = (Long) locker.remove("__Locker_Receiving_");
		Long completeTime = (Long) locker.remove("__UTP_Admin_Complete_");
		if (reportDetails){
			// Each phase is the gap between consecutive stamps: stamps 1000, 1020, 1300 and 1350
			// give sending 20, waiting 280 and receiving 50 ms. If any stamp is missing, the
			// phases stay unset.
			if (sendingTime != null && waitingTime != null && receivingTime != null && completeTime != null){
				request.sending = (int) (waitingTime - sendingTime);
				request.waiting = (int) (receivingTime - waitingTime);
				request.receiving = (int) (completeTime - receivingTime);
			}
						
		}
		// Integrators run before the report URL is rewritten, and they read actualURL rather than
		// reportURL.
		processIntegrations(request);				
		request.reportURL = cleanURLUsingDynamicParameterList(request.reportURL);
			
		// The request joins the step before the assert store sees it, so processRequest receives a
		// step that already holds it.
		testcase.lastStep().addRequest(request);
				

		if (assertStore != null){
			assertStore.processRequest(testcase.lastStep(), request);
		}
		
		// When details aren't kept, detele caches the size and drops bodies, headers and cookies,
		// so the step still counts the request's bytes.
		boolean check = recordDetails(true);
		if (check == false){
			request.detele();
		}
	}
	
	public static RuntimeTestcaseInformation getTestcase(){
		return  (RuntimeTestcaseInformation) locker.get("__Locker_TestcaseExecution_");
	}
	
	public static void addTestCaseIntegration(RuntimeIntegrable.IntegrationInfo integration){
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}
		testcase.integrations.add(integration);
	}

	
	
	/**
	 * Creates a step that is already closed and successful with the given duration;
	 * reportThinkTime uses it for its entries. Backslashes become slashes, CR and LF are stripped,
	 * and it returns null when no testcase is stored.
	 */
	public static RuntimeStepInformation addStep(String stepName, long duration){
		stepName = stepName.replace("\\", "/").replaceAll("(\\r|\\n)", "");
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase != null){
			RuntimeStepInformation step = new RuntimeStepInformation(stepName, testcase.identation());							
			step.stepTime = duration;
			step.closed = true;
			step.success = true;			
			testcase.addStep(step);
			return step;
		}
		return null;		
	}
	
	/**
	 * Runs the step-level integrators matching the last step's name and stores their output on
	 * that step.
	 */
	public static void addStepIntegrations(){
		RuntimeTestcaseInformation testcase = getTestcase();
		RuntimeStepInformation last =  testcase.lastStep();
		ArrayList<IntegrationProvider> stepIntegrators = IntegratorHelper.getIntegrator(IntegrationProvider.IntegratorLevel.Step, last.getName());				
		for (IntegrationProvider integrator: stepIntegrators){
			RuntimeIntegrable.IntegrationInfo integratorInfo = new RuntimeIntegrable.IntegrationInfo(integrator.getName());
			integratorInfo.type = integrator.getOutputType();
			integratorInfo.content = integrator.processIntegrationStep(last);
			last.integrations.add(integratorInfo);
		}	
	}
	
	
	//summary step - all parts of this step have been explicitly mentioned
	public static void startSummaryStep(String stepName){
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase != null){
			// The open step is closed first, so its think time and integrations run before the
			// summary step is added.
			endStep(); // close the last step in the list
			RuntimeStepInformation summary = new RuntimeStepInformation(stepName, testcase.identation());
			testcase.addSummaryStep(summary);	
		}	
	}
	
	//summary step closing function
	public static void endSummaryStep(){
		// The inner step is closed before the summary ends, so its elapsed time is final.
		endStep(); //end the previous step
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase != null){
			testcase.endSummaryStep();
		}
	}
	
	public static void endFailingSummaryStep(String failure){
		endStep(); //end the previous step
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase != null){
			testcase.endFailingSummaryStep(failure);
		}
	}
	
	/**
	 * Records an already-closed failed step with the given duration, without think time or
	 * integrations.
	 */
	public static void addFailingStep(String stepName, String theFailure, int duration){
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}		
		RuntimeStepInformation step = new RuntimeStepInformation(stepName, testcase.identation());
		step.success = false;
		step.stepTime = duration;
		step.failure = theFailure;
		step.closed = true;
		testcase.addStep(step);
	}
	
	public static void startStep(String stepName){						
		stepName = stepName.replace("\\", "/").replaceAll("(\\r|\\n)", "");	
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}
		endStep();
		testcase.addStep(new RuntimeStepInformation(stepName, testcase.identation()));
	}
	
	/**
	 * The requested number is raised to at least the testcase's last step number, so numbering
	 * never goes backward: 2 becomes 4 when the last step is 4.
	 */
	public static void startStep(String stepName, int identation){						
		stepName = stepName.replace("\\", "/").replaceAll("(\\r|\\n)", "");	
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}
		endStep();
		int stepNum = identation;
		if (stepNum < testcase.getLastStepNumber()){
			stepNum = testcase.getLastStepNumber();
		}
		testcase.addStep(new RuntimeStepInformation(stepName, testcase.identation(stepNum)));
	}
	
	
	public static void endStep(){
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}
		RuntimeStepInformation last = testcase.lastStep();		
		
		// Only open steps are closed, so repeated endStep calls have no further effect. Summary
		// steps are only marked closed, skipping think time, the elapsed-time calculation and
		// integrations.
		if (!last.closed){
			
			if (!last.isSummaryStep) {
				thinkTimeAndClose(last);
				addStepIntegrations();
			} else {
				last.closed = true;
			}
			last.success = true;			
		}		
	}
	
	public static void endStepDuration(int duration){
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}
		RuntimeStepInformation last = testcase.lastStep();		
		// A failure stored by fail() makes this return without closing the step.
		if (last.failure != null && !last.failure.equals("")) {
			return;
		}
		
		if (!last.closed){
			// Backdates the start stamp so that thinkTimeAndClose's now-minus-start yields about
			// duration ms plus the think-time sleep; a duration of 250 with no think time gives
			// about 250.
			last.stepTime = System.currentTimeMillis() - duration;
			
			if (!last.isSummaryStep) {
				thinkTimeAndClose(last);
				addStepIntegrations();
			} else {
				last.closed = true;
			}
			last.success = true;			
		}		
	}
	
	public static void endFailingStep(String failure){
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}
		RuntimeStepInformation last = testcase.lastStep();
		// Failed steps are closed directly, with no think time, no step integrations and no
		// think-time step.
		if (!last.closed){											
			last.stepTime = System.currentTimeMillis() - last.stepTime;
			last.success = false;
			last.failure = failure;
			last.closed = true;
		}		
	}

	/**
	 * Stores the failure text on the last step but leaves the step open.
	 */
	public static void fail(String failure){
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return;
		}
		RuntimeStepInformation last = testcase.lastStep();
		last.failure = failure;		
	}
		
	public static boolean isAddThinkTimeToStep() {
		boolean addThinkTimeToStep = false;
		if (locker.containsKey("__Locker_AddThinkTimeToStep_")) {
			addThinkTimeToStep = (Boolean) locker.get("__Locker_AddThinkTimeToStep_");
		}
		return addThinkTimeToStep;
	}
	
	public static boolean isReportThinkTimes() {
		// This local variable shadows the static field of the same name; only the locker flag
		// counts, and it defaults to false.
		boolean reportThinkTimes = false;
		if (locker.containsKey("__Locker_ReportThinkTimes_")) {
			reportThinkTimes = (Boolean) locker.get("__Locker_ReportThinkTimes_");
		}
		return reportThinkTimes;
	}
	
	/**
	 * Sleeps the configured think time and returns the milliseconds it planned to wait, or 0 when
	 * no think time is configured.
	 */
	public static int sleepThinkTime(){
		int waitDuration = executeThinkTime();		
		return waitDuration;		
	}
	
	/**
	 * Picks a uniform wait in [min, max). When dev > 0, it shifts the wait up or down by a random
	 * amount below (max-min)*dev/200, or below max*dev/200 when min equals max; min 1000, max 3000
	 * and dev 20 allow up to ±200 ms. Negative results are clamped to 0, and an interrupted sleep
	 * still returns the planned value.
	 */
	private static int sleepThinkTime(int min, int max, int dev){		
		int desired = (int) (Math.random()*(max-min)) + min;
		if (dev > 0){
			int deviation = 0;
			if (max == min){
				deviation = (int) (Math.random()*((max*dev)/200));
			} else {
				deviation = (int) (Math.random()*(((max-min)*dev)/200));
			}			
			if (Math.random() > 0.5){
				desired += deviation;
			} else {
				desired -= deviation;
			}			
			if (desired < 0){
				desired = 0;
			}			
		}
				
		try {
			Thread.sleep(desired);
		} catch (Exception e) {

		}
		return desired;
	}
	
	private static int executeThinkTime(){
		int waitDuration = 0;
		if (locker.containsKey("__Locker_ThinkTimeMin_") && locker.containsKey("__Locker_ThinkTimeMax_")){
			int min = (Integer) locker.get("__Locker_ThinkTimeMin_");
			int max = (Integer) locker.get("__Locker_ThinkTimeMax_");
			int dev = (Integer) locker.get("__Locker_ThinkTimeMaxStdDev_");			
			// A -1 in either bound, or both bounds at 0, disables think time; otherwise at least
			// one positive bound triggers the sleep.
			if (min != -1 && max != -1){						
				if (min == 0 && max == 0){ 
					//do-nothing
				} else {
					if (min > 0 || max > 0){												
						waitDuration = sleepThinkTime(min, max, dev);
					}
				}					
			}			
		}		
		
		return waitDuration;		
	}
	
	
	/**
	 * Uses the same -1 and both-zero checks as executeThinkTime before adding a think-time step.
	 */
	public static void reportThinkTime(int duration){
		if (locker.containsKey("__Locker_ThinkTimeMin_") && locker.containsKey("__Locker_ThinkTimeMax_")){
			int min = (Integer) locker.get("__Locker_ThinkTimeMin_");
			int max = (Integer) locker.get("__Locker_ThinkTimeMax_");
			int dev = (Integer) locker.get("__Locker_ThinkTimeMaxStdDev_");			
			if (min != -1 && max != -1){						
				if (min == 0 && max == 0){ 
					//do-nothing
				} else {										
					reportThinkTime(min, max, dev, duration);
				}					
			}			
		}			
	}
	
	private static void reportThinkTime(int min, int max, int dev, int duration){
		if (locker.containsKey("__Locker_ReportThinkTimes_")){
			String stepName = "";			
			boolean reportThinkTime = (Boolean) locker.get("__Locker_ReportThinkTimes_");
			if (reportThinkTime){				
				// Fixed waits are named by min plus any randomizing percentage, and ranges by both
				// bounds: 500 and 500 with dev 10 give "Think Time - fixed: 500 msecs randomizing
				// 10%".
				if (min == max && min > 0){	
					stepName = "Think Time - fixed: " + min + " msecs";
					if (dev > 0){
						stepName += " randomizing " + dev + "%";
					}					
				}				
				if (min < max){
					stepName = "Think Time - random from " + min + " to " + max + " msecs";											
				}			
				// The think time appears as its own closed step after the step being closed.
				addStep(stepName, duration);
			}	
		}	
	}
	
	/**
	 * Sleeps first, then turns the start stamp into elapsed ms, so the sleep falls inside the
	 * measured time. With AddThinkTimeToStep set, the wait duration is also added.
	 */
	private static void thinkTimeAndClose(RuntimeStepInformation step){
		int waitDuration = executeThinkTime();
		boolean addThinkTimeToStep = false;
		if (locker.containsKey("__Locker_AddThinkTimeToStep_")) {
			addThinkTimeToStep = (Boolean) locker.get("__Locker_AddThinkTimeToStep_");
		}
			
		if(addThinkTimeToStep) {
			step.stepTime = System.currentTimeMillis() - step.stepTime + waitDuration;
		} else {
			step.stepTime = System.currentTimeMillis() - step.stepTime;
		}
		step.closed = true; 
		reportThinkTime(waitDuration);
	}
			
	/**
	 * Stores a new testcase under __Locker_TestcaseExecution_, replacing any previous one, then
	 * lets the testcase-start integrators process it.
	 */
	public static RuntimeTestcaseInformation testcaseStart(String name){						
		RuntimeTestcaseInformation testcase = new RuntimeTestcaseInformation(name);
		locker.put("__Locker_TestcaseExecution_", testcase);
		ArrayList<IntegrationProvider> stepIntegrators = IntegratorHelper.getIntegrator(IntegrationProvider.IntegratorLevel.TestcaseStart, name);				
		for (IntegrationProvider integratorEntry: stepIntegrators){
			integratorEntry.processIntegrationTestcaseStart(testcase);
		}

		return testcase; 
	}
	
	/**
	 * Collects testcase-done integrator output into the testcase. It reads the stored testcase
	 * without a null check, so testcaseStart must run first.
	 */
	public static void testcaseComplete(boolean success){	
		RuntimeTestcaseInformation testcase = getTestcase();
		ArrayList<IntegrationProvider> stepIntegrators = IntegratorHelper.getIntegrator(IntegrationProvider.IntegratorLevel.TestcaseDone, testcase.name);				
		for (IntegrationProvider integrator: stepIntegrators){
			RuntimeIntegrable.IntegrationInfo integratorInfo = new RuntimeIntegrable.IntegrationInfo(integrator.getName());
			integratorInfo.type = integrator.getOutputType();
			integratorInfo.content = integrator.processIntegrationTestcaseDone(success, testcase);			
			if (integratorInfo.content == null){ // integrator produced no output for this testcase
				continue;
			}			
			testcase.integrations.add(integratorInfo);
		}		
	}

	/**
	 * Delegates creation of the first step to the testcase, or returns null when no testcase is
	 * stored.
	 */
	public static RuntimeStepInformation initialStep(String name) {
		RuntimeTestcaseInformation testcase = getTestcase();
		if (testcase == null){
			return null;
		}				
		return testcase.addFirstStep(name);				
	}
}
