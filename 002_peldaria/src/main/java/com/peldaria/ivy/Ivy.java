/*
 * Ant task that sends a build's artifacts to S3Client under bucket/projects/project/branch/.
 * execute checks the attributes and resolves paths against the Ant project's base directory. It
 * then reads AWS keys from a properties file or from system properties. Next it passes the main
 * file, the HTML report, the JSON report and a dependency manifest to S3Client, each first under
 * the build number and then under latest. In folder mode, getDependencies and addFiles walk the
 * folder, pass each file to addIfRequired with its checksum, and write a path=checksum manifest
 * that is sent as ivy.deps.
 */
package com.peldaria.ivy;

import com.peldaria.enterprise.tool.util.StreamUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class Ivy extends Task {
	
	
	public static final String Dependencies = "dependencies";
	public static final String Projects = "projects";
	public static final String DefaultBucket = "appvanceivy";
	public static final String Latest = "latest";
	public static final String Master = "master";
	public static final String Dev = "dev";
	/**
	 * Path of a properties file holding the keys, relative to the base directory. execute requires
	 * it to be set.
	 */
	private String credentials;
	private String projectName;
	private String file;
	private String branch;
	private String buildNumber;
	private String folder;
	private String report;
	private String reportFolder;
	private String jsonReport;
	/**
	 * Bucket prefix. execute appends a slash, or uses the default bucket name when none is set.
	 */
	private String bucketBase;
	
	public void setFolder(String theFolder) {
		this.folder = theFolder;
	}
	
	public void setBucketBase(String theBucket) {
		this.bucketBase = theBucket;
	}	

	public void setCredentials(String prop) {
		this.credentials = prop;
	}

	public void setReport(String theRes) {
		this.report = theRes;
	}

	public void setReportFolder(String theRes) {
		this.reportFolder = theRes;
	}

	public void setJsonReport(String theRes) {
		this.jsonReport = theRes;
	}	
	
	public void setBranch(String theBranch) {
		this.branch = theBranch;
	}

	public void setProject(String theProject) {
		this.projectName = theProject;
	}

	public void setFile(String theFile) {
		this.file = theFile;
	}
	
	public void setBuildNumber(String theBN) {
		this.buildNumber = theBN;
	}
	
	/**
	 * Recursive walk. A file adds "path/name=md5" and goes to addIfRequired under the dependencies
	 * prefix. A directory adds "path/name=/" and then visits its children with its own path as
	 * their prefix.
	 */
	private void addFiles(S3Client s3, File theFile, StringBuilder sb, String path) throws Exception {
		if (theFile.isFile()) {
			String md5 = MD5Checksum.getMD5Checksum(theFile.getPath());
			s3.addIfRequired(bucketBase + Dependencies, theFile, md5);
			// Example: walking lib that contains a.jar writes "lib=/" and then "lib/a.jar=<md5>",
			// one entry per line.
			String dependency = path + theFile.getName() + "=" + md5 + "\n";
			sb.append(dependency);
		} 
		if (theFile.isDirectory()) {
			String newPath = path + theFile.getName();
			sb.append(newPath).append("=").append("/\n");
			for (File childFile : theFile.listFiles()) {
				addFiles(s3, childFile, sb, newPath + "/");
			}
		}
	}
	
	private File getDependencies(S3Client s3) throws BuildException, Exception {
		StringBuilder sb = new StringBuilder();
		// The manifest goes into a temporary file, which execute deletes after both sends.
		File temp = File.createTempFile("temp", "temp");
		File fullDepsPath = new File(folder);
		if (!fullDepsPath.exists()) {
			throw new BuildException("Folder " + fullDepsPath + " doesn't exist");
		}			
												
		// The folder itself gets no line; its children start with an empty prefix.
		for (File childFile : fullDepsPath.listFiles()) {
			addFiles(s3, childFile, sb, "");
		}
		FileOutputStream fos = new FileOutputStream(temp);
		fos.write(sb.toString().getBytes());
		fos.close();
		return temp;
	}
	
	
	/**
	 * Checks run before any path is changed. Project, credentials and buildNumber are required,
	 * exactly one of file and folder must be set, and at most one of report and reportFolder.
	 */
	public void execute() throws BuildException {
		if (projectName == null) {
			throw new BuildException("Project should not be null");
		}
		if (credentials == null) {
			throw new BuildException("Credentials should not be null");
		}
		if (buildNumber == null) {
			throw new BuildException("Build Number should not be null");
		}		
		if (file == null && folder == null) {
			throw new BuildException("Both file and folder are null. Please add any.");
		}
		if (file != null && folder != null) {
			throw new BuildException("Both file and folder are set. Only set one");
		}		
		if (report != null && reportFolder != null) {
			throw new BuildException("Both report and reportFolder are set. Only set one");
		}
		if (branch == null) {
			branch = Master;
			System.err.println("Branch is not set. Using " + branch);
		}
		if (bucketBase == null) {
			System.err.println("Bucket not set. Using default bucket");
			bucketBase = DefaultBucket + "/";
		} else {
			bucketBase = bucketBase + "/";
		}
		// Every given path is prefixed with the Ant project's base directory, an absolute one
		// included.
		String baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		if (file != null) {
			file = baseDir + file;
		} else {
			folder = baseDir + folder;
		}
		credentials = baseDir + credentials;
		
		
		try {
			Properties creds;
			// A credentials path that doesn't name an existing file falls back to system
			// properties for AWS_ACCESS_KEY_ID and AWS_SECRET_ACCESS_KEY.
			if (credentials != null && new File(credentials).exists()) {
				creds = new Properties();
				FileInputStream fis = new FileInputStream(credentials);
				creds.load(fis);
				fis.close();
			} else {
				creds = System.getProperties();
			}
			String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
			String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
			
			S3Client s3 = new S3Client(accessKey, secretAccessKey);
			// Example: bucketBase "builds/", project app and branch dev give
			// "builds/projects/app/dev/". Each addFile call uses that prefix plus either the build
			// number or latest.
			String fullpath = bucketBase + Projects + "/" + projectName + "/" + branch + "/";
			String md5 = null;
			if (file != null) {
				File theFile = new File(file);
				md5 = MD5Checksum.getMD5Checksum(theFile.getPath());
				s3.addFile(fullpath + buildNumber, theFile, "ivy");
				// Each item is sent under the build number first, then again under latest after a
				// five-second pause.
				Thread.sleep(5000);
				s3.addFile(fullpath + Latest, theFile, "ivy");
			}
			if (reportFolder != null) {
				reportFolder = baseDir + reportFolder;
				// A report folder must have report.html at its top level. The whole folder is then
				// passed to addFiles.
				if (!new File(reportFolder + "/report.html").isFile()) {
					throw new BuildException("Report folder doesn't contain report.html. Please add it");
				}
				s3.addFiles(fullpath + buildNumber, new File(reportFolder));
				Thread.sleep(5000);
				s3.addFiles(fullpath + Latest, new File(reportFolder));
			} else if (report != null) {
				report = baseDir + report;
				s3.addFile(fullpath + buildNumber, new File(report), "report.html");
				Thread.sleep(5000);
				s3.addFile(fullpath + Latest, new File(report), "report.html");
			} else {
				System.err.println("Info: report file for " + projectName + " not added.");
			}
			if (jsonReport != null) {
				jsonReport = baseDir + jsonReport;
				File jsonReportFile = new File(jsonReport);
				// The JSON report is rewritten in place with buildNumber, branch and project
				// added, plus the file's checksum as hash in file mode, before it is sent.
				JSONObject obj = new JSONObject(StreamUtils.readStream(jsonReportFile));				
				obj.put("buildNumber", buildNumber);
				obj.put("branch", branch);
				obj.put("project", projectName);
				if (md5 != null) {
					obj.put("hash", md5);
				}
				FileOutputStream fos = new FileOutputStream(jsonReportFile);
				fos.write(obj.toString().getBytes());
				fos.close();				
				s3.addFile(fullpath + buildNumber, jsonReportFile, "report.json");
				Thread.sleep(5000);
				s3.addFile(fullpath + Latest, jsonReportFile, "report.json");
			} else {
				System.err.println("Info: JSON Report file for " + projectName + " not added.");
			}
			if (folder != null) {
				File deps = getDependencies(s3);
				s3.addFile(fullpath + buildNumber, deps, "ivy.deps");
				Thread.sleep(5000);
				s3.addFile(fullpath + Latest, deps, "ivy.deps");
				deps.delete();
				deps.deleteOnExit();
			}
		} catch (Exception e) {
			// Any failure inside the block is wrapped in a new BuildException, including a
			// BuildException thrown by the report-folder check or the dependency walk.
			throw new BuildException(e);
		}

	}
}
