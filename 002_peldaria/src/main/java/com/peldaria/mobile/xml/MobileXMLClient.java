/*
 * Runs script files and smart-tag sub-actions through the script engine inherited from
 * MobileJSClient, and sends logs and results to the wrapped MobileClient. processScript resolves a
 * path, pushes that path's folder as the base folder, evaluates the file, then pops the folder
 * again. Smart tags run in two phases: processPreAction runs the pre sub-actions and returns the
 * post list, which the caller later passes to processPostAction. The outcome of each sub-action,
 * success or error text, is recorded on the client instead of being thrown.
 */
package com.peldaria.mobile.xml;

import com.peldaria.ds.client.smarttags.SmartTagSubAction;
import com.peldaria.ds.client.smarttags.SubActionType;
import com.peldaria.ds.client.smarttags.ValidationSet;
import com.peldaria.ds.client.smarttags.WhenShouldEval;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.mobile.MobileEventListener;
import com.peldaria.mobile.client.MobileClient;
import com.peldaria.mobile.client.MobileDesignerElement;
import com.peldaria.mobile.js.MobileJSClient;
import com.peldaria.servicesuite.http.HttpClient;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class MobileXMLClient extends MobileJSClient {
	/**
	 * Nesting depth of processScript calls. The end-of-run assertion check fires only when the
	 * outermost script finishes and the depth drops back to zero.
	 */
	int count=0;

	public MobileXMLClient(final MobileClient theClient)
			throws Exception {
		super(theClient);
	}

	public MobileXMLClient(final MobileClient theClient,
			HttpClient httpClient) throws Exception {
		super(theClient,httpClient);
	}

	public void addMobileEventListener(final MobileEventListener mobileEventListener) {
		client.addMobileEventListener(mobileEventListener);
	}

	public String getScriptContent(String file) throws Exception {
		Pair<String,String> pair = this.updatePath(file);
		File theFile = new File(pair.first).getCanonicalFile();
		return StreamUtils.readStream(theFile);
	}
	
	@Override
	public void processScript(String file, String type) throws Exception {
		count++;
		Pair<String,String> pair = this.updatePath(file);
		File theFile = new File(pair.first).getCanonicalFile();
		// The base folder comes from the second path of the pair, while the file read comes from
		// the first. Backslashes become forward slashes.
		pushBaseFolder(new File(pair.second).getParent().replace("\\","/"));
		switch(type){
		case "js":
			String content = StreamUtils.readStream(theFile);
			evalFile(theFile.getName(),content);
			popBaseFolder();
			count--;
			// Example: a script that loads two others raises count to 2 and brings it back to 1
			// twice. Only the outer file's return, at 0, asks the client for a deferred assertion
			// failure and throws it.
			if(count==0){
				String end=client.someAssertFailAtEnd();
				if(end!=null)
					throw new RuntimeException(end);
			}
			return;
		case "mds":
			throw new Exception("NOT DONE");
		default:
			throw new Exception("Unknown extension type "+type);
		}
	}	
	

	public void pushBaseFolder(String file) throws Exception {
		this.fileManager.pushBaseFolder(file);
	}

	protected void popBaseFolder() throws Exception {
		this.fileManager.popBaseFolder();
	}
	
	
	public ArrayList<SmartTagSubAction> processPreAction(
			MobileDesignerElement obj, String actionName) throws Exception {
		ValidationSet set = client.createSmartTagSubActions(obj,actionName);
		// Binds the element as $elem before the sub-action code runs, so pre-action scripts can
		// refer to it.
		put("$elem",obj);
		for (SmartTagSubAction action : set.preAction) {
			processSubAction(action,WhenShouldEval.preAction);
		}	
		// The post sub-actions are not run here. The caller keeps this list and passes it to
		// processPostAction.
		return set.postAction;
	}
	
	public void processPostAction(MobileDesignerElement obj,
			ArrayList<SmartTagSubAction> postAction) throws Exception {
		// Validations are processed first, before $elem is bound to obj again for the post
		// sub-actions.
		processValidations();
		put("$elem",obj);
		for (SmartTagSubAction action : postAction) {
			processSubAction(action,WhenShouldEval.postAction);
		}	
	}
	
	public void addSmartTagsLibrary(JSONObject smartTagsLibrary) throws Exception {
		client.addSmartTagsLibrary(smartTagsLibrary);
		// The library is handed to the client first, so the script call that follows can process
		// it.
		evalString("processSmartTagsLibrary();");
	}
	
	private void processSubAction(SmartTagSubAction subAction, WhenShouldEval shouldEval) throws Exception {
		String mess ="Evaluating "+shouldEval.toString();
		client.log(mess+subAction.type+ ": " + subAction.name + " for SmartTag: " + subAction.smartTagName + "\n");
		// Extractor sub-actions take the second branch, as do all sub-actions when the client does
		// not fail on validations. That branch skips the success log line.
		if(client.failOnValidations()&& ! SubActionType.Extractor.equals(subAction.type)){
			try {
				System.out.println(mess+" || "+subAction.jsCode+" #1");
				evalString(subAction.jsCode);
				client.log(subAction.type + " succeed.\n");
				addValidationResult(subAction, null);
			} catch(Exception e){
				System.out.println(mess+" || "+subAction.jsCode+" #2 "+e.getMessage());
				// A failure is recorded as the exception message, or as a built message when that
				// message is null. The exception does not propagate.
				String error = e.getMessage();
				if(error == null)
					error = subAction.type+": " + subAction.name + " for SmartTag: " + subAction.smartTagName + " failed";
				addValidationResult(subAction, error);
			}
		} else {
			try {
				System.out.println(mess+" || "+subAction.jsCode+" #3");
				evalString(subAction.jsCode);
				addValidationResult(subAction, null);
			} catch(Exception e){
				System.out.println(mess+" || "+subAction.jsCode+" #4");
				String error = e.getMessage();
				if(error == null)
					error = subAction.name + " for SmartTag: " + subAction.smartTagName + " failed";
				addValidationResult(subAction, error);
			}
		}
	}
	
	private void addValidationResult(SmartTagSubAction subAction, String error) {
		client.addSmartTagValidationResult(subAction.smartTagName,subAction.name,error,subAction.type,subAction.jsCode);
	}		
}
