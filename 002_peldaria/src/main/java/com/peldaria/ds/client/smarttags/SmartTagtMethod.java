package com.peldaria.ds.client.smarttags;

/**
 * Action of a smart tag whose script the tag carries.
 */
public enum SmartTagtMethod {
click,
setText,
getText;
}
