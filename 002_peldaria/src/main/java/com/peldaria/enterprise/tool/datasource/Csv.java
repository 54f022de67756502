/*
 * Comma-separated variant of Xsv: it only supplies the separator that parse uses to split the
 * header and data rows.
 */
package com.peldaria.enterprise.tool.datasource;

import java.io.File;
import java.io.IOException;

public class Csv extends Xsv {

    public Csv() {
        super();
    }

    public Csv(File file) throws IOException {
        super(file);
    }

    public Csv(String path) throws IOException {
        super(path);
    }

    @Override
    public String separator() {
        return ",";
    } 
    
}
