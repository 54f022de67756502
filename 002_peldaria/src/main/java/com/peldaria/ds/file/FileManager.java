package com.peldaria.ds.file;

import com.peldaria.enterprise.util.Pair;

import java.util.Collection;
import java.util.HashMap;

/**
 * Where the files a test script names are found. Paths are resolved against the folder of the script that runs
 * (pushBaseFolder/popBaseFolder); a missing file is answered with a string containing "File Not Found".
 */
public interface FileManager {

	/** The path resolved against the current base folder. */
	String getFullPath(String path) throws Exception;

	/** The file to read for a full path, or "File Not Found: ..." when there is none. */
	String getFile(String fullPath) throws Exception;

	/** For paths listed in a folder named by dir: first is to be put in place of second; null to keep them. */
	Pair<String, String> getReplacement(String dir) throws Exception;

	/** Full paths of the files in a folder. */
	Collection<String> getFiles(String fullPath) throws Exception;

	/** Full path to type ("file" or "directory") of every entry in a folder. */
	HashMap<String, String> getFileDetails(String fullPath) throws Exception;

	void pushBaseFolder(String folder) throws Exception;

	void popBaseFolder() throws Exception;
}
