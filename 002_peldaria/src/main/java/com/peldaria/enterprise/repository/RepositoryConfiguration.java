/*
 * Holds the settings for one repository connection in public, mutable fields.
 */
package com.peldaria.enterprise.repository;

public class RepositoryConfiguration  {
    public String accountName = "";
    public String UTPUsername;
    public String type;
    public String username;
    public String ssh;
    public String authType;
    public String password;
    public String url;
    public String repositoryName;
    public String branch;
    public String commitMessage;
    
    /**
     * Joins the three values with no separator, so "ab"+"c" and "a"+"bc" give the same name; an
     * unset UTPUsername or repositoryName shows up as "null", while accountName defaults to empty.
     */
    public String getUniqueName(){
        return this.accountName+this.UTPUsername + this.repositoryName;
    }
}
