/*
 * Ant task that stops one EC2 instance named by instanceId, taking region and AWS keys from the
 * aiqCreds file. It requires the file to hold a controller object and a non-empty instanceId
 * before connecting. Any failure ends the build as a BuildException.
 */
package com.peldaria.ci;

import com.peldaria.util.Util;

import java.io.File;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This task stops the EC2 instance given by the instanceId parameter, using
 * the EC2 credentials from the aiqCreds file.
 *
 */
public class StopInstance extends Task {

    private String aiqCreds;
    private String instanceId;

    public void setAiqCreds(String aiqCreds) {
        this.aiqCreds = aiqCreds;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public void execute() {
        try {
            String baseDir = getProject().getBaseDir().getAbsolutePath()+File.separator;

            // fails early when the file has no controller entry
            Util.readJSONFromFile(
                    baseDir + this.aiqCreds)
                    .getJSONObject("controller");

            // An empty string is rejected just like a missing attribute.
            if (this.instanceId == null || this.instanceId.isEmpty()) {
                throw new BuildException(
                        "Error: instanceId parameter not specified");
            }

            if (!new File(baseDir + this.aiqCreds).exists()) {
                throw new BuildException("Error: Your aiqCreds file ("
                        + baseDir + this.aiqCreds + ") does not exist");
            }

            Properties prop = Util.readEC2credentials(baseDir
                    + this.aiqCreds);

            // Only region and keys are configured here. No AIQ port or protocol is set, because
            // this task never polls the service.
            Ec2Client ec2 = new Ec2Client();
            ec2.setRegion(prop.getProperty("REGION"));
            ec2.setAWSKey(prop.getProperty("AWS_ACCESS_KEY_ID"));
            ec2.setAWSSecretKey(prop
                    .getProperty("AWS_SECRET_ACCESS_KEY"));
            ec2.connect();

            System.out.println("Stopping " + this.instanceId + "...");
            ec2.stopNode(this.instanceId);
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }
}
