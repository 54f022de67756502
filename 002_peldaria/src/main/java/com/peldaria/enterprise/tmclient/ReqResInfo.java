/*
 * Carries one stored request/response entry: its id, step flag, headers and value.
 */
package com.peldaria.enterprise.tmclient;

public class ReqResInfo {
  public int reqresId;
  public boolean isStep;
  public String headers;
  public String value;
}
