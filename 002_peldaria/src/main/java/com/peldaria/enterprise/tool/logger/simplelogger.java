/*
 * Writes text lines to one log file through a single shared instance. Callers set a file name, and
 * optionally the append mode, before logging; log then opens the file on first use and flushes
 * each line. fileOpenFlag ties the open, log, close and delete paths together. While a file is
 * open, openLogFile does nothing, so a new name or append mode only takes effect after
 * closeLogFile.
 */
package com.peldaria.enterprise.tool.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class simplelogger {

    public static final int TicsSeconds = 1000;
    public static final int ValHours = 0;
    public static final int ValMinutes = 0;
    
    private File theLogFile;
    private FileOutputStream theFos = null;
    private PrintWriter thePW = null;
    private boolean fileOpenFlag = false;
    private String logFileName = "";

    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static final simplelogger INSTANCE = new simplelogger();
    
    /**
     * Read only when openLogFile creates the stream: true keeps existing content, false truncates
     * it.
     */
    private boolean append = true;

    private simplelogger() {}

    public static simplelogger getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores both values despite the declared IOException; nothing is opened until
     * openLogFile or log runs.
     */
    public void setFileName(String fname, boolean append) throws IOException {
        this.append = append;
        logFileName = fname;
    }
    
    public String getFineName() {
    	return logFileName;
    }

    public void setFileName(String fname) {
        logFileName = fname;
    }

    private void openLogFile (String fname) throws IOException,Exception {
        setFileName(fname);
        if (!fileOpenFlag) openLogFile();
    }

    private void openLogFile (String fname, boolean appendit) throws IOException,Exception {
        append = appendit;
        setFileName(fname,append);
        if (!fileOpenFlag) openLogFile();
    }

    public boolean isLogOpen() { 
        return fileOpenFlag;
    }
    
    public void setAppend(boolean ap) {
        append = ap;
    }
   
    /**
     * Closes the file first if it is open, then deletes by the current name. File.delete signals
     * failure through a return value that is not checked, so a missing file causes no error.
     */
    public void deleteLogFile() {
        if (fileOpenFlag) {
            closeLogFile();
            theLogFile=null;
        }
        theLogFile = new File(logFileName);
        theLogFile.delete();
    }

    /**
     * Does nothing while a file is open. fileOpenFlag is set only after both the stream and the
     * PrintWriter exist, so any failure leaves the logger closed and the next log call tries
     * again.
     */
    public void openLogFile() throws IOException,Exception {

    	if (fileOpenFlag) {
            return;
        }           
        // Only null is rejected here; the default empty name goes on to File and FileOutputStream.
        if (logFileName == null) throw  new IOException("Log file name not set.");
    	
    	theLogFile = new File(logFileName);
    	
    	if (append) {
    		try {
    			theFos = new FileOutputStream(theLogFile,append);
    		} catch (IOException ioe) {
    			// A failure whose text starts with FileNotFoundException is retried once without
    			// the append flag. Other I/O errors are rethrown with the file path in the
    			// message.
    			if (ioe.toString().startsWith("java.io.FileNotFoundException")) {
    				// file didn't exist yet. Just open it
    				theFos = new FileOutputStream(theLogFile);
    			} else {
    				throw new IOException("Problem opening the log file: " + theLogFile + ", " + ioe.toString()); 
    			}
    		}
    	} else {
    		try {
    			theFos = new FileOutputStream(theLogFile);
    		} catch (IOException ioe) {
    			throw new IOException("Problem opening the log file: " + ioe.toString());
    		}
    	}
   	try {
    			thePW = new PrintWriter(theFos);
    	} catch (Exception ex) {
    		throw new Exception("Problem opening the log file: " + ex.toString()); 
    	}
    	fileOpenFlag = true;
    }

    public PrintWriter getPrintWriter() {
        return thePW;
    }
   
    /**
     * synchronized keeps lines from concurrent callers from interleaving. The flush after each
     * println hands the entry to the file right away rather than waiting for closeLogFile.
     */
    public synchronized void log(String entry) throws IOException,Exception {
        if (!fileOpenFlag) {
            openLogFile();
        }        
        if (fileOpenFlag) {            
	        thePW.println(entry);
	        thePW.flush();
        }
    }
    
    /**
     * Only a successful close of the FileOutputStream clears fileOpenFlag. If close throws, the
     * flag stays true and the error is only printed to standard output.
     */
    public void closeLogFile() {
        if (fileOpenFlag) {
            try {
                if (theFos!=null) theFos.close();
                fileOpenFlag = false;
            } catch (IOException ioe) {
                System.out.println("Error closing log file: " + logFileName + "\r\n");
            }
        }
    }
}
