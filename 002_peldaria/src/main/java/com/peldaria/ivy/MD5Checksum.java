package com.peldaria.ivy;

import java.nio.file.Files;
import java.nio.file.Paths;

import com.peldaria.enterprise.util.MD5Utility;

public class MD5Checksum {

	public static String getMD5Checksum(String filePath) throws Exception {
		return (String) new MD5Utility().getContent(Files.readAllBytes(Paths.get(filePath)), null);
	}

}
