package com.peldaria.enterprise.tool.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static String readStream(String resource) throws Exception {
        return readStream(StreamUtils.class.getClassLoader().getResourceAsStream(resource));
    }

    public static String readStream(File file) throws Exception {
        return readStream(new FileInputStream(file));
    }

    public static byte[] readBynaryStream(InputStream is) throws Exception {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();

        int size;
        byte[] data = new byte[1024];
        while ((size = is.read(data)) >= 0) {
            sb.write(data, 0, size);
        }

        is.close();

        return sb.toByteArray();
    }

    public static String readStream(InputStream is) throws Exception {
        StringBuilder sb = new StringBuilder();

        int size;
        byte[] data = new byte[1024];
        while ((size = is.read(data)) >= 0) {
            sb.append(new String(data, 0, size));
        }

        is.close();

        return sb.toString();
    }

    public static int streamAndClose(InputStream is, OutputStream os) throws Exception {
	int total = 0;
        int size;
        byte[] data = new byte[1024];
        while ((size = is.read(data)) >= 0) {
	    total += size;
            os.write(data, 0, size);
        }
	
	is.close();
	os.close();
	
	return total;
    }
}
