package com.peldaria.enterprise.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * FileInputStream Encapsulation
 *
 */
public class MultifileInputStream extends InputStream {

    private int current;
    private FileInputStream currentStream;
    private final ArrayList<String> files;
    private boolean closed;

    /**
     * Constructor
     *
     * The first file must exist.
     *
     * @param theFiles Files to read, in order
     * @throws FileNotFoundException If the first file doesn't exist or it can't be
     * accessed
     */
    public MultifileInputStream(ArrayList<String> theFiles) throws FileNotFoundException {
        this.files = theFiles;
        this.current = 0;
        this.currentStream = new FileInputStream(files.get(current));
    }

    /**
     * Read one byte from the input files.
     *
     * @return the next byte of data, or -1 if the end of the last file is reached.
     * @throws IOException If any I/O error occurs
     */
    @Override
    public int read() throws IOException {
        if (closed) {
            return -1;
        }
        // Bulk reads come from InputStream, which calls this method once per byte.
        int read = currentStream.read();
        if (read == -1) {
            // At the end of one file, that file is closed and the next is opened. A later file
            // that is missing throws FileNotFoundException here, not in the constructor.
            currentStream.close();
            current++;            
            // After the last file the stream stays closed, so every later call returns -1.
            if (current == this.files.size()) {
                closed = true;
                return -1;
            } else {
                currentStream = new FileInputStream(files.get(current));
                // This recursion skips empty files. Each empty file in a row adds one stack frame.
                return this.read();
            }
        } else {
            return read;
        }
    }

    /**
     * Close the InputStream.
     *
     * @throws IOException if any I/O error occurs
     */
    @Override
    public void close() throws IOException {
        currentStream.close();
        this.closed = true;
    }

    public static void main(String[] args) throws Exception {
        ArrayList<String> fileNames = new ArrayList<>() ;
        
        fileNames.add("build.xml");
        fileNames.add("build.xml");
        fileNames.add("a.mf");
        fileNames.add("manifest.mf");
        
        MultifileInputStream mos = new MultifileInputStream(fileNames);
        byte[] data = new byte[100];
        int count;
        while ((count = mos.read(data, 0,   100)) != -1) {
            System.out.print(new String(data, 0, count));
        }
        
    }
    
}
