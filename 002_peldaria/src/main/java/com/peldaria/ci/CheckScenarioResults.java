/*
 * Ant task that passes or fails the build from a JSON execution report. It reads the "testcases"
 * array, counts failed normal-importance and successful test cases, and stops at the first failed
 * high-importance one. A high-importance failure always fails the build. Otherwise, when
 * maxAllowedFailures is set, only the failure count is checked; when it is not, the whole-number
 * success percentage must reach minSucessRatio.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.tool.util.StreamUtils;

import java.io.FileInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckScenarioResults extends Task {

    private String reportFile;
    private String maxAllowedFailures;
    private String minSucessRatio;
    private String projectFolder;

    public void setProjectFolder(String theProjectFolder) {
        this.projectFolder = theProjectFolder;
    }

    public void setReportFile(String reportFile) {
        this.reportFile = reportFile;
    }

    public void setMaxAllowedFailures(String maxAllowedFailures) {
        this.maxAllowedFailures = maxAllowedFailures;
    }

    public void setMinSucessRatio(String minSucessRatio) {
        this.minSucessRatio = minSucessRatio;
    }

    public CheckScenarioResults() {
    }

    @Override
    public void execute() throws BuildException {

        if (reportFile == null) {
            // The default path is resolved against the project base directory.
            reportFile = "report/execution.json";
        }
        if (minSucessRatio == null) {
            // With the default of 0 the ratio check can never fail, since the ratio is never
            // negative.
            minSucessRatio = "0";
        }
        System.out.println("Report File set to " + reportFile);
        System.out.println("minSucessRatio parameter set to " + minSucessRatio);
        if (maxAllowedFailures == null) {
            System.out.println("maxAllowedFailures parameter not set. Not validating a maximum specific number of failures");
        } else if (maxAllowedFailures.trim().startsWith("${")) {
            maxAllowedFailures = null;
        } else {
            System.out.println("maxAllowedFailures set to " + maxAllowedFailures);
        }
        int failedNormalTestcaseCount = 0;
        int succeedTestcaseCount = 0;
        boolean scenarioFailed = false;
        String basePath = getProject().getBaseDir().getAbsolutePath() + "/";

        try {
            String report = StreamUtils.readStream(new FileInputStream(basePath + "/" + reportFile));
            JSONObject reportJSON = new JSONObject(report);
            JSONArray testcaseResults = (JSONArray) reportJSON.get("testcases");
            int totalTestcase = testcaseResults.length();
            // Declared outside the loop so the failure message below can print the test case where
            // the loop stopped.
            JSONObject testcaseResult = new JSONObject();
            for (int i = 0; i < totalTestcase; i++) {
                testcaseResult = testcaseResults.getJSONObject(i);
                // Any status other than "failure" counts as a success. Failures whose importance
                // is neither "high" nor "normal" are counted nowhere but still count toward the
                // total.
                if ("failure".equals(testcaseResult.getString("status"))) {
                    if ("high".equals(testcaseResult.getString("importance"))) {
                        scenarioFailed = true;
                        // The break leaves testcaseResult pointing at the failing high-importance
                        // entry.
                        break;
                    } else if ("normal".equals(testcaseResult.getString("importance"))) {
                        failedNormalTestcaseCount++;
                    }
                } else {
                    succeedTestcaseCount++;
                }
            }
            // calculate success ratio
            int successRatio = 0;
            if (totalTestcase > 0) {
                // Integer division drops the remainder: 7 successes out of 9 gives 700 / 9 = 77.
                successRatio = (succeedTestcaseCount * 100) / totalTestcase;
            }
            if (scenarioFailed) {
                System.out.println("Scenario Failed : High importance testcase failed ");
                throw new BuildException("Build failed: High importance testcase failed. Details of failure:\n" + testcaseResult.toString(2));
            } else if (maxAllowedFailures != null) {
                int maximumFailures = Integer.parseInt(maxAllowedFailures);
                if (failedNormalTestcaseCount > maximumFailures) {
                    System.out.println("Scenario Failed : Testcases failure count exceeded threshold.");
                    throw new BuildException("Build failed: got " + failedNormalTestcaseCount + " failed testcases (expecting no more than " + maximumFailures + " validation failures)");
                }
            } else if (successRatio < Integer.parseInt(minSucessRatio)) {
                System.out.println("Scenario Failed : Did not reach the minimum percentage of successful executions");
                throw new BuildException("Build failed: got " + successRatio + "% of successful executions (expecting at least " + Integer.parseInt(minSucessRatio) + "% of successes)");
            } else {
                System.out.println("Scenario passed!");
            }

        } catch (BuildException ex) {
            // Rethrown unchanged so the general catch below does not wrap the task's own failures
            // a second time.
            throw ex;
        } catch (Exception ex) {
            Logger.getLogger(CheckScenarioResults.class.getName()).log(Level.SEVERE, null, ex);
            throw new BuildException(ex);
        }
    }

}
