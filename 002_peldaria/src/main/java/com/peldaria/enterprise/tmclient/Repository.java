package com.peldaria.enterprise.tmclient;

/**
 * This class contains the repository information.
 * 
 *
 */
public class Repository {
  /**
   * Plain field holder with no validation; any field may be null.
   */
  public String url;
  public String user;
  public String password;

}
