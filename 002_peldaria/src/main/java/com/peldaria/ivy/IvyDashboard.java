/*
 * Builds an HTML dashboard of test results for the project folders under projects/ in an S3 bucket
 * and uploads it back to that bucket, as an Ant task. execute loads credentials, reads two
 * classpath HTML templates and calls collectInfo. collectInfo reads each project's config.json,
 * turns its build records into Detail rows and splits the latest builds into master, dev and other
 * groups. formatHtml renders each group into one copy of the branch template per branch, and
 * execute puts the result into the page template before uploading it. findBranches is a separate
 * query for branch folder names across all projects.
 */
package com.peldaria.ivy;

import com.peldaria.enterprise.tool.util.StreamUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONObject;

public class IvyDashboard extends Task {

  /**
   * Path of a properties file holding the access keys, resolved against the Ant project's base
   * directory; when no file exists there, the keys come from system properties.
   */
  private String credentials;
  /**
   * Bucket to read and write; when unset, execute and findBranches store a built-in default here.
   */
  private String bucketBase;

  /**
   * One build record from a project's config.json plus its computed success rate; formatHtml
   * renders one table row from each.
   */
  class Detail {
    String projectName;
    String projectBucket;
    String projectFolder;
    String branch;
    String buildNumber;
    String buildFolder;
    Integer success;
    Integer failures;
    Integer skipped;
    Integer successRate;
    Integer classesTested;
    Integer classesNotTested;
  }

  public void setCredentials(String prop) {
    credentials = prop;
  }

  public void setBucketBase(String theBucket) {
    bucketBase = theBucket;
  }

  /**
   * Resolves credentials the same way execute does, then returns the branch folder names found
   * under all project folders; a branch present in several projects appears once.
   */
  public HashSet<String> findBranches() throws Exception {
    if (bucketBase == null) {
      System.err.println("Bucket not set. Using default bucket");
      bucketBase = "appvanceivy";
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
   * Walks two levels: the folders listed under projects/, then the folders listed inside each,
   * keeping only the last path segment of each via nameOnly.
   */
  private HashSet<String> findBranches(S3Client s3) {
    HashSet<String> branches = new HashSet<String>();
    for (String projects : s3.listFolders(bucketBase, "projects/")) {
      for (String branch : s3.listFolders(bucketBase, projects)) {
        branches.add(nameOnly(branch));
      }
    }
    return branches;
  }

  /**
   * Drops the final character, expected to be a trailing slash, then keeps what follows the last
   * remaining slash: projects/app/dev/ becomes projects/app/dev and then dev. An empty string
   * makes substring throw.
   */
  private String nameOnly(String nameOnly) {
    nameOnly = nameOnly.substring(0, nameOnly.length() - 1);
    nameOnly = nameOnly.substring(nameOnly.lastIndexOf("/") + 1);
    return nameOnly;
  }

  /**
   * Renders entries in the map's iteration order and starts a new branch section whenever an
   * entry's branch differs, ignoring case, from the previous one. Each section is branchTemplate
   * with THEBRANCH replaced by the branch and TABLELIST by its rows; the last section is written
   * after the loop. An empty map still yields one section, with an empty branch and no rows.
   */
  private String formatHtml(Map<String, Detail> map, S3Client s3, String branchTemplate) {
    StringBuilder table = new StringBuilder();
    StringBuilder content = new StringBuilder();
    StringBuilder result = new StringBuilder();
    String branch = new String("");
    Iterator<Map.Entry<String, Detail>> it = map.entrySet().iterator();
    Map.Entry<String, Detail> entry=null;
    while (it.hasNext()) {
      entry = it.next();
      // The first entry sets the current branch, so it always takes the same-branch path below.
      if (branch.isEmpty()) {
        content.append(branchTemplate);
        branch = entry.getValue().branch;
      }
      if (branch.toLowerCase().equals(entry.getValue().branch.toLowerCase())) {
        table.append("<tr><th>");
        // Cells: project name linking to that project's Dashboard.html, success, failures,
        // skipped, success rate, tested and untested class counts, build number, then a Details
        // link.
        table.append("<a href='").append("https://s3-us-west-2.amazonaws.com/").append(bucketBase).append("/projects/").append(entry.getValue().projectName).append("/Dashboard.html'>").append(entry.getValue().projectName).append("</a></th><th>");
        table.append(entry.getValue().success.toString()).append("</th><th>");
        table.append(entry.getValue().failures.toString()).append("</th><th>");
        table.append(entry.getValue().skipped.toString()).append("</th><th>");
        table.append(entry.getValue().successRate.toString()).append(" %").append("</th><th>");
        table.append(entry.getValue().classesTested.toString()).append("</th><th>");
        table.append(entry.getValue().classesNotTested.toString()).append("</th><th>");
        table.append(entry.getValue().buildNumber).append("</th><th>");
        // Report key example: projectFolder app, branch dev, build 42 gives
        // projects/app/dev/42/report.html; if s3.fileExists reports it absent, the last cell stays
        // empty.
        String html = "projects/"+entry.getValue().projectFolder+"/"+entry.getValue().branch+"/"+entry.getValue().buildNumber+"/report.html";
        if (s3.fileExists(bucketBase, html)) {
          table.append("<a href='").append("https://s3-us-west-2.amazonaws.com/").append(bucketBase).append("/").append(html+"'>Details</a>").append("</th>");
        } else {
          table.append("</th>");
        }
        table.append("\n");
      } else {
        // Branch changed: write the previous section using the old branch name and its rows, then
        // switch branch and start a fresh table with this entry's row.
        content = new StringBuilder();
        content.append(branchTemplate);
        content.replace(0, content.length(), content.toString().replace("THEBRANCH", branch).replace("TABLELIST", table.toString()));
        result.append(content.toString());
        table = new StringBuilder();
        branch = entry.getValue().branch;
        table.append("<tr><th>");
        table.append("<a href='").append("https://s3-us-west-2.amazonaws.com/").append(bucketBase).append("/projects/").append(entry.getValue().projectName).append("/Dashboard.html'>").append(entry.getValue().projectName).append("</a></th><th>");
        table.append(entry.getValue().success.toString()).append("</th><th>");
        table.append(entry.getValue().failures.toString()).append("</th><th>");
        table.append(entry.getValue().skipped.toString()).append("</th><th>");
        table.append(entry.getValue().successRate.toString()).append(" %").append("</th><th>");
        table.append(entry.getValue().classesTested.toString()).append("</th><th>");
        table.append(entry.getValue().classesNotTested.toString()).append("</th><th>");
        table.append(entry.getValue().buildNumber).append("</th><th>");
        String html = "projects/"+entry.getValue().projectFolder+"/"+entry.getValue().branch+"/"+entry.getValue().buildNumber+"/report.html";
        if (s3.fileExists(bucketBase, html)) {
          table.append("<a href='").append("https://s3-us-west-2.amazonaws.com/").append(bucketBase).append("/").append(html+"'>Details</a>").append("</th>");
        } else {
          table.append("</th>");
        }
        table.append("\n");
      }
    }
    // Write the final branch section, which the loop never closes.
    content = new StringBuilder();
    content.append(branchTemplate);
    content.replace(0, content.length(), content.toString().replace("THEBRANCH", branch).replace("TABLELIST", table.toString()));
    result.append(content.toString());
    return result.toString();
  }

  /**
   * Reads config.json from each project folder in sorted name order. A later record with the same
   * branch, projectFolder and buildFolder replaces an earlier one. Only records whose buildFolder
   * contains latest, ignoring case, reach the output, rendered as master, then dev, then all
   * others.
   */
  public String collectInfo (S3Client s3, String branchTemplate) throws Exception {
    StringBuilder table = new StringBuilder();
    HashSet<String> projectsUnsorted = s3.listFolders(bucketBase, "projects/");
    ArrayList<String> projectsSorted = new ArrayList<String>();

    projectsSorted.addAll(projectsUnsorted);
    Collections.sort(projectsSorted);
    String key = new String();
    JSONArray arrayFile = new JSONArray();
    JSONObject build = new JSONObject();
    Map<String, Detail> totalMap = new HashMap<String, Detail>();
    Map<String, Detail> masterMap = new HashMap<String, Detail>();
    Map<String, Detail> devMap = new HashMap<String, Detail>();
    Map<String, Detail> othersMap = new HashMap<String, Detail>();
    Map<String, Detail> treeMap = new TreeMap<String, Detail>();

    for (String projects : projectsSorted) {
      String configFile = projects + "config.json";
      if (s3.fileExists(bucketBase, configFile)) {
        File tempFile = File.createTempFile("temp", ".json");
        s3.getFile(bucketBase, configFile, tempFile);
        String content = StreamUtils.readStream(tempFile);
        tempFile.delete();
        tempFile.deleteOnExit();
        arrayFile = new JSONArray(content);
        for (int i = 0; i < arrayFile.length(); i++) {
          build = (JSONObject) arrayFile.get(i);
          // Records lacking branch or buildNumber are logged and skipped; any other missing field
          // makes getString or getInt throw, which aborts the whole run.
          if (!build.has("branch") || !build.has("buildNumber")) {
            System.out.println("Problems with "+projects+" - "+ build.toString());
            continue;
          }
          // Example: branch dev, projectFolder app, buildFolder latest gives the key
          // dev-app-latest.
          key = build.getString("branch") +"-"+ build.getString("projectFolder") + '-' + build.getString("buildFolder");
          Detail detail = new Detail();
          detail.branch = build.getString("branch");
          detail.projectBucket = projects;
          detail.projectName = build.getString("project");
          detail.projectFolder = build.getString("projectFolder");
          detail.buildNumber = build.getString("buildNumber");
          detail.buildFolder = build.getString("buildFolder");
          detail.success = build.getInt("success");
          detail.failures = build.getInt("failures");
          detail.skipped= build.getInt("skipped");
          // total is a double, so the division below is floating point: 7 success, 2 failures and
          // 1 skipped give 700 / 10.0 = 70, and 2 of 3 gives 66.66, truncated to 66.
          double total = build.getInt("success") + build.getInt("failures") + build.getInt("skipped");
          int successRate;
          if (total == 0) {
            successRate = 0;
          } else {
            successRate = (int)((build.getInt("success") * 100) / total);
          }
          detail.successRate = successRate;
          detail.classesTested = build.getInt("tested");
          detail.classesNotTested = build.getInt("nottested");
          totalMap.put(key, detail);
        }
      }
    }
    // The master and dev tests read the whole key, so a match inside the project or build folder
    // name counts too. A key containing both words lands in both maps; others takes only keys with
    // neither.
    for (Map.Entry<String, Detail> entry : totalMap.entrySet()) {
      if (entry.getKey().toLowerCase().contains("master") && entry.getValue().buildFolder.toLowerCase().contains("latest")) {
        masterMap.put(entry.getKey(),  entry.getValue());
      }
      if (entry.getKey().toLowerCase().contains("dev") && entry.getValue().buildFolder.toLowerCase().contains("latest")) {
        devMap.put(entry.getKey(),  entry.getValue());
      }
      if (!entry.getKey().toLowerCase().contains("master") && !entry.getKey().toLowerCase().contains("dev") && entry.getValue().buildFolder.toLowerCase().contains("latest")) {
        othersMap.put(entry.getKey(),  entry.getValue());
      }
    }
    // Each group is copied into a TreeMap so formatHtml sees keys in ascending string order, which
    // starts with the branch name.
    treeMap = new TreeMap<String, Detail>(masterMap);
    table.append(formatHtml(treeMap, s3, branchTemplate));
    treeMap = new TreeMap<String, Detail>(devMap);
    table.append(formatHtml(treeMap, s3, branchTemplate));
    treeMap = new TreeMap<String, Detail>(othersMap);
    table.append(formatHtml(treeMap, s3, branchTemplate));

    return table.toString();
  }


  /**
   * Fills the page template's BRANCHESTEMPLATE placeholder with collectInfo's output and writes it
   * to a temporary file in the platform default charset. It then uploads that file as
   * Dashboard.html under the bucket's projects folder. Any failure is rethrown as a
   * BuildException, which fails the Ant build.
   */
  public void execute() throws BuildException {
    String baseDir = getProject().getBaseDir().getAbsolutePath()+"/";
    String finalCredentials = baseDir+credentials;
    if (bucketBase == null) {
      System.err.println("Bucket not set. Using default bucket");
      bucketBase = "appvanceivy";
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

      String branchTemplate = StreamUtils.readStream(this.getClass().getResourceAsStream("/com/peldaria/ivy/BranchTemplate.html"));
      String template = StreamUtils.readStream(this.getClass().getResourceAsStream("/com/peldaria/ivy/DashboardTemplate.html"));
      String dashboardComplete = template.replace("BRANCHESTEMPLATE", collectInfo(s3, branchTemplate));
      File temp = File.createTempFile("temp", ".html");
      FileOutputStream fos = new FileOutputStream(temp);
      fos.write(dashboardComplete.getBytes());
      fos.close();
      s3.addFile(bucketBase+"/"+"projects", temp, "Dashboard.html");
      temp.delete();
      temp.deleteOnExit();

    } catch (Exception e) {
      throw new BuildException(e);
    }
  }
}
