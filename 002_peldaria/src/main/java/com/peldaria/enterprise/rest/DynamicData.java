/*
 * Carries a download stream, its file name and content type, or a missing-file flag.
 */
package com.peldaria.enterprise.rest;

import java.io.InputStream;

public class DynamicData {
    public boolean missingFile = false;
    public String contentType = "application/octet-stream";
    public String name;
    public InputStream is;
}
