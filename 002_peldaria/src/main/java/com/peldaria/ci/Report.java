/*
 * Ant task that checks its attributes, resolves paths against the project base directory, logs in
 * to a REST controller and builds a report from one or more results folders. execute drives the
 * whole flow. It reads controller credentials from the aiqCreds JSON and, when a credentials file
 * is given, uses fetchHistoryAverage to pull history.json from S3 and group the test cases of the
 * five latest runs by name. These inputs go to HtmlReportGenerator; execute then writes
 * execution.json and empties the first results folder. Setters must run before execute, which
 * rewrites several of the same fields.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.ivy.S3Client;
import com.peldaria.util.ReportResult;
import com.peldaria.util.TestCase;
import com.peldaria.util.Util;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Report extends Task
{
    /**
     * Comma-separated folder list relative to the base directory; once execute has resolved it, it
     * holds only the absolute path of the first entry.
     */
    private String resultsFolder;
    private String reportFolder;
    private String projectName;
    private String environment;
    /**
     * Used both as the S3 bucket name for history lookups and as the host prefix of the public
     * report URL.
     */
    private String bucketBase;
    private String product;
    private String executionType;
    private String aiqCreds;
    private String consoleDetails;
    private String buildVersion;
    /**
     * Path of a properties file holding AWS keys, relative to the base directory; while null,
     * history lookup is skipped and fetchHistoryAverage returns null.
     */
    private String credentials;

    /**
     * Maps a regex that a date string must fully match to the format used to parse it; shared by
     * all instances.
     */
    private static final Map<String, SimpleDateFormat> dateFormats = createFormats();


    public void setBuildVersion(String theVersion)
    {
    	this.buildVersion = theVersion;
    }

    public void setAiqCreds(String theaiqCreds)
    {
        this.aiqCreds = theaiqCreds;
    }

    public void setConsoleDetails(String paramsFile)
    {
        this.consoleDetails = paramsFile;
    }

    public void setBucketBase(String theBucket)
    {
        this.bucketBase = theBucket;
    }

    public void setProduct(String theProduct)
    {
        this.product = theProduct;
    }

    public void setExecutionType(String theType)
    {
        this.executionType = theType;
    }

    public void setEnvironment(String theEnvironment)
    {
        this.environment = theEnvironment;
    }

    public void setReportFolder(String reportPath)
    {
        this.reportFolder = reportPath;
    }

    public void setResultsFolder(String results)
    {
        this.resultsFolder = results;
    }

    public void setProjectName(String theProjectName)
    {
        // Strips every ".scenario" occurrence, so "login.scenario" becomes "login".
        this.projectName = theProjectName.replace(".scenario", "");
    }
    
    public void setCredentials(String credentials) {
    	this.credentials = credentials;
    }

    @Override
    public void execute()
    {
        try
        {
            // A value starting with "${" is an Ant property reference that was never resolved, so
            // it is rejected like a missing one.
            if(product == null)
                throw new BuildException("product has not been set properly.");
            else if(product.startsWith("${"))
                throw new BuildException("product has not been set properly.");

            if(executionType == null)
                throw new BuildException("executionType has not been set properly.");
            else if(executionType.startsWith("${"))
                throw new BuildException("executionType has not been set properly.");
            
            if(buildVersion == null)
                throw new BuildException("buildVersion has not been set properly.");
            else if(buildVersion.startsWith("${"))
                throw new BuildException("buildVersion has not been set properly.");
            
            if(aiqCreds == null)
                throw new BuildException("aiqCreds has not been set properly.");
            else if(aiqCreds.startsWith("${"))
                throw new BuildException("aiqCreds has not been set properly.");

            if(environment == null)
                throw new BuildException("environment has not been set properly.");
            else if(environment.startsWith("${"))
                throw new BuildException("environment has not been set properly.");

            // Unlike the required attributes, a missing or unresolved projectName falls back to a
            // default instead of failing the build.
            if(projectName == null)
            {
                System.out.println("projectName is set to element1 value");
                projectName = "element1";
            }
            else if(projectName.startsWith("${"))
            {
                System.out.println("projectName is set to element1 value");
                projectName = "element1";
            }

            // An unresolved resultsFolder or reportFolder fails the build, while an absent one
            // gets a default name.
            if(resultsFolder == null)
                resultsFolder = "results";
            else if(resultsFolder.startsWith("${"))
                throw new BuildException("resultsFolder has not been set properly.");

            if(reportFolder == null)
                reportFolder = "report";
            else if(reportFolder.startsWith("${"))
                throw new BuildException("reportFolder has not been set properly.");

            if(consoleDetails == null)
            {
                System.out.println("consoleDetails parameter not specified, using consoleDetails.json");
                consoleDetails = "consoleDetails.json";
            }
            
            // Only logged here; the null value is what later makes fetchHistoryAverage return
            // null.
            if (credentials == null) 
            {
            	System.out.println("credentials parameter not specified, report will not provide ");
            }

            String baseDir = "";

            // add base dir to both report and results folders
            String[] folders = resultsFolder.split(",");
            // Every relative path below is joined to this absolute base directory, which ends with
            // a slash.
            baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
            
            aiqCreds = baseDir + aiqCreds;

            // Walks backwards so the last assignment is folders[0]; with "a,b" and base "/w/",
            // folders becomes ["/w/a", "/w/b"] and resultsFolder ends as "/w/a".
            for (int i = (folders.length -1); i >= 0; i--)
            {
                folders[i] = baseDir + folders[i];
                resultsFolder = folders[i];
            }
            reportFolder = baseDir + reportFolder;

            System.out.println(
                    "\nStarting Report target with following parameters: " +
                            "\n  projectName    : " + projectName +
                            "\n  environment    : " + environment +
                            "\n  product        : " + product +
                            "\n  buildVersion   : " + buildVersion +
                            "\n  bucketBase     : " + bucketBase +
                            "\n  executionType  : " + executionType +
                            "\n  consoleDetails : " + consoleDetails +
                            "\n  aiqCres        : " + aiqCreds +
                            "\n  reportFolder   : " + reportFolder +
                            "\n  resultsFolder  : " + resultsFolder
                            + "\n\n");

            new File(reportFolder).mkdirs();

            // The aiqCreds JSON must contain a "controller" object with username and password; its
            // optional url takes precedence over consoleDetails.
            JSONObject jsonController = Util.readJSONFromFile(aiqCreds)
                    .getJSONObject("controller");

            String dns = "";
            if(jsonController.has("url")){
                dns = jsonController.getString("url");
                System.out.println("Url received from aiqCreds file: "+ dns);
            }
            else{
                // consoleDetails is resolved against the base directory only here, when it is
                // actually read.
                dns = Util.readJSONFromFile(baseDir + consoleDetails)
                        .getString("url");
                System.out.println("Url received from consoleDetails file: " + dns);
            }

            PeldariaRestClient restClient = new PeldariaRestClient(dns);

            boolean logged = restClient.logIn(jsonController.getString("username"),
                    jsonController.getString("password"));

            // A rejected login is turned into an exception, which the outer catch rethrows as a
            // BuildException.
            if(!logged){
                throw new Exception("Unable to login with username "+
                        jsonController.getString("username"));
            }

            StringBuilder awsPath = new StringBuilder("http://");
            awsPath.append(bucketBase)
                    .append(".s3.amazonaws.com/products/")
                    .append(product).append("/").append(environment)
                    .append("/").append(executionType);
            System.out.println("AWS path: " + awsPath);
            
            // May return null when no credentials were given; the result is passed to the report
            // generator as is.
            HashMap<String,List<TestCase>> testCaseAverage = fetchHistoryAverage(baseDir);
            
            HtmlReportGenerator report = new HtmlReportGenerator();
            // awsPath itself is extended here, so the URL passed becomes
            // .../nightly/projectName/buildVersion/report.html.
            JSONObject obj = report.createReport(environment, projectName, folders, reportFolder, resultsFolder,
                    awsPath.append("/").append(projectName)
                            .append("/")
                            .append(buildVersion)
                            .append("/report.html")
                            .toString(), testCaseAverage);
            
            FileOutputStream fos = new FileOutputStream(reportFolder + "/execution.json");
            // buildVersion is added to the object returned by the generator before it is written,
            // pretty-printed with two-space indentation.
            obj.put("buildVersion",this.buildVersion);
            fos.write(obj.toString(2).getBytes());
            fos.close();

            System.out.println("Deleting resultsFolder: " + resultsFolder);
            // Only the first results folder is emptied; any further folders from the comma list
            // are left in place.
            File[] files = new File(resultsFolder).listFiles();


            if (files != null) { // null when the folder is missing or cannot be read
                for (File content : files) {
                    System.out.println("To Delete: " + content.getAbsolutePath());
                    // The directory's contents are cleared first, because File.delete removes only
                    // empty directories.
                    if(content.isDirectory())
                        FileUtils.cleanDirectory( content );
                    boolean wasDeleted = content.delete();
                    // When deletion fails, the file is handed to removeProperties, which rewrites
                    // it in place.
                    if(!wasDeleted)
                        removeProperties(content.getAbsolutePath());
                }
            } else {
                System.out.println("No files were found.");
            }
        }
        catch(Exception e)
        {
            // Any failure, including checked IO and JSON errors, is printed and then rethrown as a
            // BuildException so Ant stops the target.
            e.printStackTrace();
            throw new BuildException(e);
        }
    }

    /**
     * Builds a map from test case name to the cases recorded under that name in the five most
     * recent history entries, newest first.
     */
    public HashMap<String,List<TestCase>> fetchHistoryAverage(String baseDir)throws Exception, IOException, JSONException 
    {
    	if(Objects.isNull(credentials))
    	{
    		return null;
    	}
    	// Opened before the history path is built, which also rewrites the credentials field to an
    	// absolute path.
    	S3Client s3 = s3ClientConnection(baseDir);
        ObjectMapper objectMapper = new ObjectMapper();
    	HashMap<String,List<TestCase>> testAverage = new HashMap<String,List<TestCase>>();

    	// History lives under products/<product>/<environment>/<executionType>/history.json in
    	// bucketBase.
    	StringBuilder toGetHistoryPath = new StringBuilder("products/")
    		            .append(product)
    		            .append("/")
    		            .append(environment)
    		            .append("/")
    		            .append(executionType)
    		            .append("/");

    	JSONObject historyData =  Util.getReportConfiguration(s3,bucketBase,toGetHistoryPath.toString(),"history.json");
    	if(Objects.nonNull(historyData))
    	{
    	   	// Each element of the results array is bound to ReportResult through Jackson, so its
    	   	// fields must match that class.
    	   	JSONArray results = historyData.getJSONArray("results");
    	   	if(Objects.nonNull(results))
    	   	{
    	   		List<ReportResult> reportResults =
    	   				objectMapper.readValue(results.toString(),new TypeReference<List<ReportResult>>(){});

    	   		// Sorts by parsed initial time with unparseable or null times first; the reverse
    	   		// below therefore puts the newest run first and undated runs last.
    	   		Collections.sort(reportResults,((result1,result2) -> Objects.compare(tryParsetoDate(result1.getInitialTime()), tryParsetoDate(result2.getInitialTime()), Comparator.nullsFirst(Comparator.naturalOrder()))));
    	   		Collections.reverse(reportResults);
    	   		
    	   		// Counts runs from 1, so the check below admits runs 1 to 5.
    	   		int countLastExecution = 1;
    	
    	   		// collect the test cases of the five most recent executions, grouped by name
    	   		for(ReportResult reportResult : reportResults)
    	   		{
    	   			if(countLastExecution <= 5)
    	   			{
    	   				for(TestCase testcase : reportResult.getTestcases())
    	   				{
    	   					// A fresh list is built on every hit, copying the earlier entries and
    	   					// appending the current case, so each name maps to its cases in
    	   					// newest-first order.
    	   					List<TestCase> newTestCase = new ArrayList<TestCase>();
    	   					if(testAverage.containsKey(testcase.getName()))
    	   					{
    	    	   				newTestCase.addAll(testAverage.get(testcase.getName()));
    	    	   				newTestCase.add(testcase);
    	    	   				testAverage.put(testcase.getName(), newTestCase);
    	   					}
    	    	   			else
    	    	   			{
    	    	   				newTestCase.add(testcase);
    		   	    	   		testAverage.put(testcase.getName(), newTestCase);
    	    	   			}
    	   				}
    	   				countLastExecution++;
    	   			}
    	   			else
    	   			{
    	   				// Reaching the sixth run ends the scan early; with seven runs, only the
    	   				// first five contribute.
    	   				return testAverage;
    	   			}
    	   		}
    	   	}
    	}
    	return testAverage;
    }

    /**
     * Reads AWS keys from the credentials properties file if it exists, otherwise from JVM system
     * properties under the same key names.
     */
    public S3Client s3ClientConnection(String baseDir) throws IOException 
    {
        // load credentials
        this.credentials = baseDir + credentials;
        Properties creds;
        if (this.credentials != null && new File(this.credentials).exists())
        {
            creds = new Properties();
            // The stream is closed directly after loading; an exception during load propagates as
            // an IOException to the caller.
            FileInputStream fis = new FileInputStream(this.credentials);
            creds.load(fis);
            fis.close();
        } else creds = System.getProperties();
        
        String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
        String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
       
        S3Client s3 = new S3Client(accessKey, secretAccessKey);
         
        return s3;
    }

    /**
     * Opening the file for writing truncates it, then the properties object is stored in its
     * place; IO and close errors are printed, not thrown.
     */
    private void removeProperties(String path)
    {
        Properties resultsProperties = new Properties();
        OutputStream output = null;

        try 
        {
            output = new FileOutputStream(path);
            resultsProperties.remove("initial");
            resultsProperties.remove("duration");
            resultsProperties.remove("adminDuration");
            resultsProperties.remove("fixedDuration");

            resultsProperties.store(output, null);


        }
        catch (IOException io) 
        {
            io.printStackTrace();
        } 
        finally 
        {
            if (output != null) 
            {
                try 
                {
                    output.close();
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Holds one pattern: a full string such as "2023/01/05 14:30 UTC" matches and is parsed with
     * the matching format.
     */
    private static Map<String, SimpleDateFormat> createFormats() 
    {
    	 Map<String, SimpleDateFormat> result = new HashMap<>();
         result.put("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2} \\w{3}", new SimpleDateFormat("yyyy/MM/dd HH:mm z"));
         return result;
    }

    /**
     * Tries each known format in map order and keeps the first non-null result; once a date is
     * found, later formats are skipped.
     */
    private Date tryParsetoDate(String dateString) 
    {
        AtomicReference<Date> date = new AtomicReference<>();
        dateFormats.forEach((regex, simpleDateFormat) -> 
        {
            if(date.get() == null) 
            {
               Date result = tryParse(dateString, simpleDateFormat, regex);
                date.set(result);
            }
        });
        return date.get();
    }

    /**
     * Returns null when the string does not fully match the regex or when parsing fails;
     * ParseException is swallowed so callers only see null.
     */
    private Date tryParse(String dateString, SimpleDateFormat format, String regex) 
    {
         Date date = null;
        try 
        {    
            Pattern pattern = Pattern.compile(regex);    
            Matcher matcher = pattern.matcher(dateString);
            if(matcher.matches() == true)
            {
            	date = format.parse(dateString);
            }
        } 
        catch (ParseException e) 
        {
           //NOP
        }
        return date;
    }
    
}
