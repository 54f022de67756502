/*
 * Tab-separated variant of Xsv: the tab from separator() is what parse splits header and data rows
 * on.
 */
package com.peldaria.enterprise.tool.datasource;

import java.io.File;
import java.io.IOException;

public class Tsv extends Xsv {

    public Tsv() {
        super();
    }

    public Tsv(File file) throws IOException {
        super(file);
    }

    public Tsv(String path) throws IOException {
        super(path);
    }

    @Override
    public String separator() {
        return "\t";
    }
}
