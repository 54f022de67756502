/*
 * Ant task that creates a user on a Peldaria server. It checks the new user's username, password
 * and role attributes, then reads admin credentials from the "controller" object of the aiqCreds
 * JSON file. It logs in with those credentials and adds the user. Both files are resolved against
 * the project base directory.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.util.Util;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class AddAIQUser extends Task {

    private String aiqCreds;
    private String consoleDetails;
    private String username;
    private String password;
    private String role;

    public void setAiqCreds(String aiqCreds) {
        this.aiqCreds = aiqCreds;
    }

    public void setConsoleDetails(String paramsFile) {
        this.consoleDetails = paramsFile;
    }

    public void setUsername(String theUsername) {
        this.username = theUsername;
    }

    public void setPassword(String thePassword) {
        this.password = thePassword;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public AddAIQUser() {
    }

    @Override
    public void execute() throws BuildException {

        // These checks run before any file is read, so a missing attribute fails at once without
        // contacting the server.
        if (username == null || username.isEmpty()) {
            throw new BuildException("Please set username");
        }
        if (password == null || password.isEmpty()) {
            throw new BuildException("Please set password");
        }
        if (role == null || role.isEmpty()) {
            throw new BuildException("Please set role");
        }

        try {

            String baseDir = getProject().getBaseDir().getAbsolutePath() + File.separator;

            // Get URL from aiqCreds
            // Get username and password from aiqcreds
            JSONObject jsonController = Util.readJSONFromFile(baseDir + aiqCreds).getJSONObject("controller");
            String dns;
            // The consoleDetails file is read only when the controller object has no "url", so it
            // can stay unset otherwise.
            if (jsonController.has("url")) {
                dns = jsonController.getString("url");
                System.out.println("Url received from " + aiqCreds + " file: " + dns);
            } else {
                dns = Util.readJSONFromFile(baseDir + consoleDetails).getString("url");
                System.out.println("Url received from consoleDetails file: " + dns);
            }

            PeldariaRestClient restClient = new PeldariaRestClient(dns);
            boolean logged = restClient.logIn(jsonController.getString("username"), jsonController.getString("password"));
            // A failed login is thrown as a plain Exception, so the catch below wraps it in a
            // BuildException like every other error.
            if (!logged) {
                throw new Exception("Unable to login with username " + jsonController.getString("username"));
            }
            restClient.addUser(username, password, role);
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

}
