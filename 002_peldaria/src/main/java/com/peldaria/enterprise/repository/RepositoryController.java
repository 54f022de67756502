/*
 * Declares the operations of a repository backend. A caller sets its names and passes a
 * RepositoryConfiguration to configure. It then calls update, asks for branches, and adds, removes
 * or renames files, each change carrying a commit message. Afterwards it reads back the last
 * status and the outcome of the last action. Most operations declare a checked Exception, so
 * callers must handle failure on each call.
 */
package com.peldaria.enterprise.repository;

import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;

import java.io.File;
import java.util.ArrayList;

public interface RepositoryController {

    public void setUniqueName(String name);

    public String getUniqueName();

    public void setUTPUserName(String UTPUserName);

    public String getUTPUserName();

    public void configure(String username, RepositoryConfiguration config) throws Exception;

    public void update() throws Exception;

    public ArrayList<String> getBranches() throws Exception;

    public String getDefaultBranch() throws Exception;

    public void addFile(File file, String commitMessage) throws Exception;

    public void addFiles(ArrayList<File> files, String commitMessage) throws Exception;

    public void removeFile(File file, String commitMessage) throws Exception;

    public void renameFile(File oldFile, File newFile, String commitMessage) throws Exception;

    public String getCommitMessage();

    public void setCommitMessage(String commitMessage);

    public RepositoryConfiguration getRepositoryConfiguration();

    public Boolean validateCredentials(String credential, RepositoryConfiguration configuration);

    public Trio<statusRepository, String, Long> getLastStatus();

    public Pair<Boolean, String> getLastActionStatus();

    /**
     * These are the states getLastStatus can report, paired there with a String and a Long.
     */
    public enum statusRepository {EMPTY, WORKING, CONFIGURE, ENDCONFIGURE, FAILING, INITWORKING, CLONING, NOTCONFIGUREDYET}

}
