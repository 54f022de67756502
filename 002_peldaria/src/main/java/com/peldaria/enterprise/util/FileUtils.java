package com.peldaria.enterprise.util;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class FileUtils {

	public static void copyFile(File source, File target) throws Exception {
		org.apache.commons.io.FileUtils.copyFile(source, target);
	}

	public static String readFile(String path) throws Exception {
		return org.apache.commons.io.FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
	}

}
