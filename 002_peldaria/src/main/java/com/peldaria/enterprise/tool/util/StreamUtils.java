/*
 * Reads streams, files and class-path resources fully into strings or byte arrays, copies one
 * stream into another, unzips an archive into a folder and deletes file trees. Each reading method
 * pulls its input in 1024-unit chunks until read returns -1, then closes the input it was given,
 * so callers must not reuse that stream afterwards.
 */
package com.peldaria.enterprise.tool.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
        char[] data = new char[1024];
        // Decodes with the platform default charset, so non-ASCII text can read differently on
        // machines with different defaults.
        InputStreamReader reader = new InputStreamReader(is);
        while ((size = reader.read(data)) >= 0) {
            sb.append(data, 0, size);
        }

        is.close();

        return sb.toString();
    }

    /**
     * Returns the number of bytes copied and closes both streams, including the output the caller
     * passed in.
     */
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

    /** Unzips a jar or zip file into a folder. */
    public static void extract(File jar, File destDir) throws Exception {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(jar));
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File target = new File(destDir, entry.getName());
            // A separator is appended to both paths before the prefix test so that a sibling such
            // as dest2 does not pass as lying inside dest; an entry whose name resolves outside
            // the folder, for example through "../", aborts the whole extraction with an
            // exception.
            String destPath = destDir.getCanonicalPath() + File.separator;
            if (!(target.getCanonicalPath() + File.separator).startsWith(destPath)) {
                throw new Exception("Entry is outside the target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                // A file entry can arrive before any entry for its folder, so parent folders are
                // created here as well.
                target.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(target);
                int size;
                byte[] data = new byte[1024];
                while ((size = zis.read(data)) >= 0) {
                    os.write(data, 0, size);
                }
                os.close();
            }
        }
        zis.close();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        // listFiles yields null for a plain file, which ends the recursion there; children go
        // first because a folder can only be removed once it is empty, and failed deletions are
        // not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
