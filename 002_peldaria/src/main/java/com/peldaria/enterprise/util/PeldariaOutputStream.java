/*
 * Appends written bytes to a rotating set of numbered files derived from one base name, so
 * "log.txt" becomes log0.txt, log1.txt and so on, with 0 always the file being written. Before
 * each write the running byte count is checked and, once past 1 MiB, file 0 is closed, every file
 * shifts up one number, the one numbered 10 is dropped and a fresh file 0 starts. getOutput later
 * chains the newest files back into one stream, oldest first.
 */
package com.peldaria.enterprise.util;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PeldariaOutputStream extends OutputStream {
    
    private final String fileName;
    FileOutputStream fileOutputStream;
    private long currentFileSize;
    private static final long maxFileSize = 1048576;
    
    public PeldariaOutputStream(String theFileName) throws FileNotFoundException {
        this.fileName = theFileName;
        File information = new File(buildFileName(fileName, 0));
        // Starts from the existing length because the file is opened in append mode and keeps
        // growing across restarts.
        currentFileSize = information.length();
        fileOutputStream = new FileOutputStream(information,true);
    }
    
    private String buildFileName(String file, int appendNum) {
        StringBuilder sb = new StringBuilder();
        // Splits only at the last dot, so "a.b.txt" gives "a.b" and "txt"; a name with no dot
        // gives a single token and the tokens[1] access throws.
        String[] tokens = file.split("\\.(?=[^\\.]+$)");
        sb.append(tokens[0]).append(appendNum).append(".").append(tokens[1]);
        return sb.toString();
    }
    
    private void checkFileSizeUpdate() throws IOException {
        // The check runs before each write, so a file can exceed the cap by the size of the write
        // that crossed it.
        if (currentFileSize > maxFileSize) {
            shiftLogFiles();
        }
    }
    
    private void shiftLogFiles() throws IOException {
        fileOutputStream.close();
        File lastFile = new File(buildFileName(fileName, 10));
        if (lastFile.exists()) {
            lastFile.delete();
        }
        // Renaming from highest to lowest keeps each rename from overwriting a file that has not
        // moved yet; with file 10 deleted first, at most eleven files, numbered 0 to 10, remain.
        for (int i = 9; i >= 0; i--) {
            File f = new File(buildFileName(fileName, i));
            if (f.exists()) {
                f.renameTo(new File(buildFileName(fileName, i + 1)));
            }
        }
        currentFileSize = 0;
        fileOutputStream = new FileOutputStream(buildFileName(fileName, 0));
    }
    
    public void clearLogFiles() throws IOException {
        
        fileOutputStream.close();
        
        BufferedWriter temp = new BufferedWriter(new FileWriter(new File(buildFileName(fileName,0))));
        temp.write("");
        temp.close();
        
        File f = new File(buildFileName(fileName, 0));
        fileOutputStream = new FileOutputStream(f, true);
        
    }

    @Override
    public synchronized void write(int b) throws IOException {
        checkFileSizeUpdate();
        fileOutputStream.write(b);
        currentFileSize++;
    }

    @Override
    public synchronized void write(byte[] bytes) throws IOException {
        checkFileSizeUpdate();
        fileOutputStream.write(bytes);
        currentFileSize+=bytes.length;
    }

    @Override
    public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
        checkFileSizeUpdate();
        fileOutputStream.write(bytes,offset,length);
        currentFileSize+=length;
    }

    @Override
    public synchronized void flush() throws IOException {
        fileOutputStream.flush();
    }

    @Override
    public synchronized void close() throws IOException {
        fileOutputStream.close();
    }
    
    public synchronized void reset() throws IOException {
        shiftLogFiles();
    }
    
    public long fileSize() {
        return currentFileSize;
    }
    
    /**
     * Adds existing files from index mbytes down to 0 so the stream reads oldest to newest; with
     * files of about 1 MiB each, mbytes roughly sets how many extra megabytes of history are
     * included. If none exist, a fixed message stream is returned instead.
     */
    public synchronized InputStream getOutput(int mbytes) throws FileNotFoundException, IOException {
        ArrayList<String> filesList = new ArrayList<>();
        for (int i = mbytes; i >= 0; i-- ){
            String currentFile = buildFileName(fileName, i);
            File f = new File(currentFile);
            if(f.exists()){
                filesList.add(currentFile);
            }
        }
        InputStream sp;
        if(!filesList.isEmpty()){
            sp = new MultifileInputStream(filesList);
        }else{
            sp = new ByteArrayInputStream("Unable to retrieve output content data".getBytes(StandardCharsets.UTF_8));
        }
        return sp;
    }
    
    public static void main(String[] args) throws FileNotFoundException {
        try {
            PeldariaOutputStream streamer = new PeldariaOutputStream("consoleErr.txt");
            streamer.write("Peldaria PerformanceCloud running".getBytes());
            System.out.println(streamer.fileSize());
        } catch (FileNotFoundException ex) {
            Logger.getLogger(PeldariaOutputStream.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(PeldariaOutputStream.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
}
