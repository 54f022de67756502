/*
 * Ant task that copies every object under a remote S3 prefix into a local folder, keeping the
 * key's subfolders. execute checks the three required attributes and loads AWS keys from the
 * credentials properties file, or from system properties if that file is missing. It then hands
 * the client to downloadFolder.
 */
package com.peldaria.ci;

import com.peldaria.ivy.S3Client;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Downloads the contents of a S3 folder into a local folder.
 */
public class S3Download extends Task {

	private String credentials;
	private String bucketBase;
	private String localFolder;
	private String remoteFolder;

	public void setCredentials(String theCredentials) {
		this.credentials = theCredentials;
	}

	public void setBucketBase(String theBucket) {
		this.bucketBase = theBucket;
	}

	public void setLocalFolder(String theFolder) {
		this.localFolder = theFolder;
	}

	public void setRemoteFolder(String theFolder) {
		this.remoteFolder = theFolder;
	}

	/**
	 * Each key is assumed to start with remoteFolder. With remoteFolder r/ and key r/a/b.txt,
	 * directory a is created and the object is saved as localFolder/a/b.txt. A key like r/c.txt
	 * lands directly in localFolder, because Math.max keeps the directory substring empty.
	 */
	public void downloadFolder(S3Client s3) throws Exception {
		int removeInit = remoteFolder.length();
		new File(localFolder).mkdirs();

		for (String key : s3.list(bucketBase, remoteFolder)) {
			// create local path
			int split = key.lastIndexOf("/");
			String localFilePath = key.substring(removeInit,
					Math.max(removeInit, split));

			new File(localFolder + "/" + localFilePath).mkdirs();
			s3.getFile(bucketBase, key, new File(localFolder + "/"
					+ key.substring(removeInit)));
		}
	}

	@Override
	public void execute() throws BuildException {

		if (remoteFolder == null)
			throw new BuildException("Remote Folder not set");

		if (credentials == null)
			throw new BuildException("Credentials should not be null");

		if (localFolder == null)
			throw new BuildException("Local Folder not set");

		try {
			// load credentials
			Properties creds;
			if (credentials != null && new File(credentials).exists()) {
				creds = new Properties();
				FileInputStream fis = new FileInputStream(credentials);
				creds.load(fis);
				fis.close();
			} else
				creds = System.getProperties();

			String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
			String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");

			S3Client s3 = new S3Client(accessKey, secretAccessKey);
			downloadFolder(s3);
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}

}
