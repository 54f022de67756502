/*
 * An Ant task that deletes a branch folder under a build-number prefix in a bucket once that
 * branch no longer appears in a git status file. execute validates that file, loads credentials,
 * and gets the branch folder names through findBranches. It sorts them and strikes out every
 * branch the file names. Whatever remains, apart from master and dev, counts as orphaned.
 */
package com.peldaria.ivy;

import com.peldaria.enterprise.tool.util.StreamUtils;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class IvyDeleteOrphanAIQBuilds extends Task {

  private String credentials;
  private String bucketBase;
  /**
   * Folder prefix under which branch folders are listed and deleted; set through the buildVersion
   * attribute.
   */
  private String buildNumber;
  /**
   * Path of a text file listing git branches one per line, relative to the Ant project's base
   * directory; execute overwrites this field with the resolved path.
   */
  private String gitStatusFile;

  public void setGitStatusFile(String gitStatusFile) {
    this.gitStatusFile = gitStatusFile;
  }

  public void setCredentials(String prop) {
    credentials = prop;
  }

  public void setBucketBase(String theBucket) {
    bucketBase = theBucket;
  }

  public void setBuildVersion(String theBuildVersion) {
	this.buildNumber = theBuildVersion;
  }

  public HashSet<String> findBranches() throws Exception {
    if (bucketBase == null) {
      System.err.println("Bucket not set. Using default bucket");
      bucketBase = "aiqbuilds";
    }
    String baseDir = getProject().getBaseDir().getAbsolutePath()+"/";
    String finalCredentials = baseDir+credentials;
    Properties creds = null;
    if (finalCredentials != null && (new File(finalCredentials).exists())) {
      creds = new Properties();
      FileInputStream fis = new FileInputStream(finalCredentials);
      creds.load(fis);
      fis.close();
    } else {
      creds = System.getProperties();
    }
    String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
    String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
    S3Client s3 = new S3Client(accessKey, secretAccessKey);
    return findBranches(s3);
  }

  /**
   * Lists the folders directly under buildNumber/ and keeps their last path segments.
   */
  private HashSet<String> findBranches(S3Client s3) {
    HashSet<String> branches = new HashSet<String>();
    for (String branch : s3.listFolders(bucketBase, this.buildNumber + "/")) {
      branches.add(nameOnly(branch));
    }
    return branches;
  }

  /**
   * Strips the trailing character and keeps the last segment: 123/feature-x/ becomes 123/feature-x
   * and then feature-x.
   */
  private String nameOnly(String nameOnly) {
    nameOnly = nameOnly.substring(0, nameOnly.length() - 1);
    nameOnly = nameOnly.substring(nameOnly.lastIndexOf("/") + 1);
    return nameOnly;
  }

  /**
   * Checks the git status file before any bucket access, so a missing, non-file or unreadable path
   * fails the build with nothing listed or deleted.
   */
  public void execute() throws BuildException {
    String baseDir = getProject().getBaseDir().getAbsolutePath()+"/";
    String finalCredentials = baseDir+credentials;

    if (bucketBase == null) {
      System.err.println("Bucket not set. Using default bucket");
      bucketBase = "aiqbuilds";
    }
    if (gitStatusFile == null) {
      System.err.println("Required Git Status File Not found");
      throw new BuildException("Required Git Status File Not found");
    }
    gitStatusFile = baseDir + gitStatusFile;
    File gitFile = new File(gitStatusFile);
    if (!gitFile.isFile()) {
      System.err.println("Git Status is not a file");
      throw new BuildException("Git Status is not a file");
    }
    if (!gitFile.canRead()) {
      System.err.println("Git Status file cannot be read");
      throw new BuildException("Git Status file cannot be read");
    }
    try {
      Properties creds = null;
      if (finalCredentials != null && (new File(finalCredentials).exists())) {
        creds = new Properties();
        FileInputStream fis = new FileInputStream(finalCredentials);
        creds.load(fis);
        fis.close();
      } else {
        creds = System.getProperties();
      }
      String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
      String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
      S3Client s3 = new S3Client(accessKey, secretAccessKey);
      HashSet<String> branches = findBranches(s3);
      ArrayList<String> webBranchesList = new ArrayList<String>();
      webBranchesList.addAll(branches);
      Collections.sort(webBranchesList);
      String gitBranches = StreamUtils.readStream(new File(gitStatusFile));
      // Each non-blank line is cut to its last slash-separated segment, so
      // remotes/origin/feature-x becomes feature-x, and that name is dropped from the candidates;
      // names not in the bucket change nothing.
      for (String gitBranch : gitBranches.split("\n")) {
        gitBranch = gitBranch.trim();
        if (gitBranch.isEmpty()) {
          continue;
        }
        gitBranch = gitBranch.substring(gitBranch.lastIndexOf("/") + 1);
        webBranchesList.remove(gitBranch);
      }
      if (webBranchesList.isEmpty()) {
        System.out.println("No Orphan Builds");
        return;
      }
      System.out.println("Orphan Builds");
      // master and dev are kept even when the git status file omits them.
      if (webBranchesList.remove("master")) {
        System.out.println("Sparing master branch ");
      }
      if (webBranchesList.remove("dev")) {
        System.out.println("Sparing dev branch ");
      }
      // only the first orphan branch (in sorted order) is deleted per run
      Iterator<String> iterator = webBranchesList.iterator();
      if (!iterator.hasNext()) {
        return;
      }
      String branch = iterator.next();
      System.out.println("Deleting Orphan branch " + branch);
      s3.deleteFolder(bucketBase, this.buildNumber + "/" + branch);
    } catch (Exception e) {
      throw new BuildException(e);
    }
  }
}
