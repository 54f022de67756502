/*
 * Ant task that finds a usable AIQ node and records how to reach it in the consoleDetails JSON
 * file. When the controller object in aiqCreds lists EC2 instances, it cycles through them, starts
 * the first one found stopped and polls until its service answers, all within one hour. Otherwise
 * it takes the controller url directly. The written file holds instanceId and url, which StopNode
 * later reads back before deleting the file.
 */
package com.peldaria.ci;

import com.peldaria.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task starts a node and waits for the AIQ service to be available (can
 * accept connections).
 *
 */
public class StartNode extends Task {

    private String aiqCreds;
    /**
     * File name, relative to the base directory, that execute writes; it defaults to
     * consoleDetails.json.
     */
    private String consoleDetails;

    /**
     * Path to the file with AIQ REST configuration (controller URL, username,
     * etc).
     *
     * @param aiqCreds
     */
    public void setAiqCreds(String aiqCreds) {
        this.aiqCreds = aiqCreds;
    }

    /**
     * Path to JSON file containing AIQ connection parameters.
     */
    public void setConsoleDetails(String paramsFile) {
        this.consoleDetails = paramsFile;
    }

    @Override
    public void execute() {
        try {
            String instanceId = null;
            String dns = null;
            JSONObject paramPersist = new JSONObject();

            if (this.aiqCreds == null)
                throw new BuildException("AIQ Creds parameter is required (aiqCreds).");
            
            if (this.consoleDetails == null) {
                System.out.println("consoleDetails parameter not specified, using consoleDetails.json");
                this.consoleDetails = "consoleDetails.json";
            }

            String baseDir = getProject().getBaseDir().getAbsolutePath()+File.separator;

            JSONObject jsonController = Util.readJSONFromFile(baseDir + aiqCreds)
                    .getJSONObject("controller");
            // Region, AWS keys, AIQPort and AIQProtocol all come from the aiqCreds file; port and
            // protocol default to 8080 and http when absent.
            Properties prop = Util.readEC2credentials(baseDir + aiqCreds);
            if (jsonController.has("instances")) {
                Ec2Client ec2 = new Ec2Client();
                ec2.setRegion(prop.getProperty("REGION"));
                ec2.setAWSKey(prop.getProperty("AWS_ACCESS_KEY_ID"));
                ec2.setAWSSecretKey(prop
                        .getProperty("AWS_SECRET_ACCESS_KEY"));
                ec2.setAIQPort(prop.getProperty("AIQPort",
                        "8080"));
                ec2.setAIQProtocol(prop.getProperty(
                        "AIQProtocol", "http"));
                ec2.connect();
                JSONArray instances = jsonController.getJSONArray("instances");
                boolean searching = true;
                int index = 0;

                // try available instances for 1h
                long maxTime = System.currentTimeMillis() + 3600000;
                // Each pass checks one instance. With instances i0, i1 and i2 all running, it
                // checks i0, i1 and i2, sleeps a minute and starts over at i0. An empty instances
                // array throws at getString.
                while (searching) {
                    instanceId = instances.getString(index);
                    System.out.println(index + " -> " + instanceId + " : "
                            + ec2.getInstanceState(instanceId));
                    // Only an instance reported as stopped is started; instances in any other
                    // state are passed over.
                    if (ec2.getInstanceState(instanceId).equals("stopped")) {
                        ec2.startNode(instanceId);
                        dns = ec2.getInstancePublicDnsName(instanceId);
                        // Availability is polled every 20 seconds. If the deadline passes first,
                        // the instance just started is stopped again before the build fails.
                        while (!ec2.available(dns)) {
                            System.out
                                    .println("Node is starting. Waiting for PeldariaIQ service...");
                            Thread.sleep(20000);
                            if (System.currentTimeMillis() >= maxTime) {
                                ec2.stopNode(instanceId);
                                throw new BuildException(
                                        "Node was not available within the established time.");
                            }
                        }
                        System.out.println("PeldariaIQ service is available!");
                        searching = false;
                    } else if (System.currentTimeMillis() >= maxTime) {
                        throw new BuildException(
                                "Node was not available within the established time.");
                    } else if (index == instances.length() - 1) {
                        index = 0;
                        System.out
                                .println("There is not node availability, trying again in a minute.");
                        Thread.sleep(60000);
                    } else {
                        index++;
                    }
                }
            } else {
                // Without an instances list, no node is started and instanceId stays null.
                dns = jsonController.getString("url");
            }
            try {
                // org.json's put removes the key when the value is null, so without instances the
                // file holds only url.
                paramPersist.put("instanceId", instanceId);
                paramPersist.put("url", dns);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The file is rewritten from scratch, and try-with-resources closes it even when the
            // write fails.
            try (FileWriter file = new FileWriter(baseDir + consoleDetails)) {
                file.write(paramPersist.toString());
                file.flush();
                System.out.println(this.consoleDetails + " successfully created.");
            } catch (IOException e) {
                throw new BuildException("Could not write " + this.consoleDetails, e);
            }
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }
}
