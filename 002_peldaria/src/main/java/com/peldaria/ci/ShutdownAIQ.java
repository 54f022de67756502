package com.peldaria.ci;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.util.Util;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

/**
 * Cleanly shuts down the AIQ services. Note that the VM will not be stopped,
 * for that use the stopNode task.
 *
 */
public class ShutdownAIQ extends Task {

    private String aiqCreds ;
    private String consoleDetails ;

    /**
     * Path to the file with AIQ REST configuration (controller URL, username,
     * etc).
     *
     * @param aiqCreds
     */
    public void setAiqCreds(String aiqCreds) {
        this.aiqCreds = aiqCreds ;
    }

    /**
     * Path to JSON file containing AIQ connection parameters.
     */
    public void setConsoleDetails(String paramsFile) {
        this.consoleDetails = paramsFile ;
    }

    /**
     * A url in aiqCreds takes precedence. Otherwise consoleDetails, which has no default here,
     * must name a file holding one. Both paths are relative to the project base dir.
     */
    @Override
    public void execute() throws BuildException {
        try {
        	String baseDir = getProject().getBaseDir().getAbsolutePath()+File.separator;
            JSONObject jsonController = Util.readJSONFromFile(baseDir + aiqCreds).getJSONObject("controller");

            String dns = "";
            if(jsonController.has("url")){
                dns = jsonController.getString("url");
                System.out.println("Url received from " + this.aiqCreds + " file: " + dns);
            }
            else{
                dns = Util.readJSONFromFile(baseDir + consoleDetails).getString("url");
                System.out.println("Url received from consoleDetails file: " + dns);
            }

            PeldariaRestClient restClient = new PeldariaRestClient(dns);
            boolean logged = restClient.logIn(jsonController.getString("username"),
                    jsonController.getString("password"));
            if (!logged)
                throw new Exception("Unable to login with username " + 
                            jsonController.getString("username"));

            // A false from login or shutdown is turned into an exception, so the build fails.
            if (!restClient.shutdown())
                throw new Exception("Unable to shutdown");
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }
}
