package com.peldaria.ds.file;

import com.peldaria.enterprise.util.Pair;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;

/**
 * FileManager of the local file system: relative paths are resolved against the folder on top of the stack,
 * or against the working folder when the stack is empty.
 */
public class LocalFileSystemManager implements FileManager {

	private final Deque<String> baseFolders = new ArrayDeque<>();

	public LocalFileSystemManager() {
	}

	@Override
	public String getFullPath(String path) {
		File file = new File(path);
		if (!file.isAbsolute() && !baseFolders.isEmpty()) {
			file = new File(baseFolders.peek(), path);
		}
		return file.toPath().toAbsolutePath().normalize().toString();
	}

	@Override
	public String getFile(String fullPath) {
		if (new File(fullPath).exists()) {
			return fullPath;
		}
		return "File Not Found: " + fullPath;
	}

	@Override
	public Pair<String, String> getReplacement(String dir) {
		if (new File(dir).isAbsolute()) {
			return null;
		}
		return new Pair<>(dir, getFullPath(dir));
	}

	private File[] list(String fullPath) throws Exception {
		File[] entries = new File(fullPath).listFiles();
		if (entries == null) {
			throw new Exception("File Not Found: " + fullPath);
		}
		Arrays.sort(entries);
		return entries;
	}

	@Override
	public Collection<String> getFiles(String fullPath) throws Exception {
		ArrayList<String> files = new ArrayList<>();
		for (File entry : list(fullPath)) {
			if (entry.isFile()) {
				files.add(entry.getPath());
			}
		}
		return files;
	}

	@Override
	public HashMap<String, String> getFileDetails(String fullPath) throws Exception {
		HashMap<String, String> details = new HashMap<>();
		for (File entry : list(fullPath)) {
			details.put(entry.getPath(), entry.isDirectory() ? "directory" : "file");
		}
		return details;
	}

	@Override
	public void pushBaseFolder(String folder) {
		baseFolders.push(getFullPath(folder));
	}

	@Override
	public void popBaseFolder() {
		baseFolders.pop();
	}
}
