/*
 * Ant task that undoes StartNode. It reads the instanceId and url written to the consoleDetails
 * file and logs into the service with the controller credentials from aiqCreds. It then asks the
 * service to shut down, waits twelve seconds, stops the EC2 instance and deletes the
 * consoleDetails file. The aiqCreds controller object must contain an instances entry, although
 * its value is not used here.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.util.Util;

import java.io.File;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

/**
 * This task shuts down the AIQ services and stops the instance recorded in
 * the consoleDetails file, then deletes that file.
 *
 */
public class StopNode extends Task {

    private String aiqCreds ;
    private String consoleDetails ;

    public void setAiqCreds(String aiqCreds) {
        this.aiqCreds = aiqCreds ;
    }

    /**
     * Path to JSON file containing AIQ connection parameters.
     */
    public void setConsoleDetails(String paramsFile) {
        this.consoleDetails = paramsFile ;
    }


    @Override
    public void execute() {
        try {
            String baseDir = getProject().getBaseDir().getAbsolutePath()+File.separator;

            JSONObject jsonController = Util.readJSONFromFile(
                    baseDir + this.aiqCreds)
                    .getJSONObject("controller");

            // This default matches the one in StartNode, so both tasks find the same file without
            // configuration.
            if (this.consoleDetails == null) {
                System.out.println("consoleDetails parameter not specified, using consoleDetails.json");
                this.consoleDetails = "consoleDetails.json";
            }

            if (!new File(baseDir + this.consoleDetails).exists()) {
                throw new BuildException("Error: Your consoleDetails file ("
                        + this.consoleDetails + ") does not exist");
            }

            Properties prop = Util.readEC2credentials(baseDir
                    + this.aiqCreds);

            // Only the presence of instances is checked; the instance to stop comes from
            // consoleDetails.
            if (!jsonController.has("instances")) {
                throw new BuildException("Error: Your aiqCreds json file ("
                        + this.aiqCreds + ") does not have an 'instances' entry" );
            }

            JSONObject consoleDetailsJson = Util.readJSONFromFile(
            		baseDir + this.consoleDetails);

            // getString throws when the key is missing, which is the case for a file StartNode
            // wrote without instances.
            String instanceId = consoleDetailsJson.getString("instanceId");
            String url = consoleDetailsJson.getString("url");
            // Everything from /TMServer on is dropped, so base/TMServer/x becomes base, and a url
            // without that segment is kept whole.
            int index = url.indexOf("/TMServer");
            if(index != -1) {
            	url = url.substring(0, index);
            }

            Ec2Client ec2 = new Ec2Client();
            ec2.setRegion(prop.getProperty("REGION"));
            ec2.setAWSKey(prop.getProperty("AWS_ACCESS_KEY_ID"));
            ec2.setAWSSecretKey(prop
                    .getProperty("AWS_SECRET_ACCESS_KEY"));
            ec2.connect();

            System.out.println("Shutting down Peldaria services at " + url +
            						"...");

    		PeldariaRestClient arc = new PeldariaRestClient(url);
            // The task goes on to stop the instance whatever the login and shutdown calls return.
            arc.logIn(jsonController.getString("username"), jsonController.getString("password"));
            arc.shutdown();
            // sleep for 12 seconds
            Thread.sleep(12000);
            System.out.println("Stopping " + instanceId + "...");
            if (instanceId != null) {
                ec2.stopNode(instanceId);
            }
            File file = new File(baseDir + this.consoleDetails);

            // A failed delete is only reported; the build still succeeds.
            if(file.delete()) {
                System.out.println(this.consoleDetails + " successfully deleted.");
            } else {
                System.out.println("Failed to delete "+ this.consoleDetails + ".");
            }
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }
}
