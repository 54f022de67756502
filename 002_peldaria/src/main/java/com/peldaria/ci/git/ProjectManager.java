/*
 * Ant task that builds report files for one product and environment under
 * <folder>/reports/products. It merges the history.json of each folder found there into one
 * results.json. For the "blueprints" execution type it also renders an HTML table of past
 * blueprint runs. execute checks product, environment, buildVersion, executionType and customer,
 * then calls prepareEnvironmentResultsFile and, for blueprints, createBlueprintHistoryDashboard.
 * The dashboard step reads history.json and then the execution.json of each listed version, builds
 * rows through createHtmlReport and writes pages through createMaindDashboard, which wraps content
 * in a shared main template. The metric fields are state that createHtmlReport overwrites as it
 * walks the versions.
 */
package com.peldaria.ci.git;

import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.util.BlueprintExecutionHtmlCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ant task that builds the results file and the blueprint history dashboard of a product environment.
 */
public class ProjectManager extends Task {

    /** The folder. */
    private String folder;
    
    /** The customer. */
    private String customer;    

    /** The execution type. */
    private String executionType;

    /** The product. */
    private String product;

    /** The environment. */
    private String environment;

    /** The build version. */
    private String buildVersion;
    /**
     * Used only when executionType is "scenarios", where it becomes an extra folder between the
     * execution type and the build version in createHtmlReport.
     */
    private String projectName;

    /** The successful validations. */
    String successfulValidations ="0";
    
    /** The total successful validations. */
    int totalSuccessfulValidations = 0;
    
    /** The extractions. */
    int totalSuccessfulExtractions =0;
    
    /** The failed validations. */
    String failedValidations = "0";
    
    /** The total failed validations. */
    int totalFailedValidations = 0;
    
    /** The ratio validations. */
    int ratioValidations = 0;
    
    /** The total actions. */
    String totalActions = "0";

    String unProcessedActions ="-";
    /** The slow requests. */
    String slowRequests = "0";
    
    /** The failed requests. */
    String failedRequests =  "0";
    
    /** The failed actions. */
    String failedActions = "0";
    
    String unusedSmartTags =  "0";
    String inconsistentActions ="0";
    String uniqueFlows =  "-";
    String totalSteps =  "-";
    String uniqueActions =  "-";
    String uniquePages =  "-";    
    String duration =  "-";
    String blueprintType =  "-";

    /**
     * Sets the build version.
     *
     * @param theBuildVersion the new build version
     */
    public void setBuildVersion(String theBuildVersion) {
        this.buildVersion = theBuildVersion;
    }

    /**
     * Sets the environment.
     *
     * @param theEnvironment the new environment
     */
    public void setEnvironment(String theEnvironment) {
        this.environment = theEnvironment;
    }

    /**
     * Sets the product.
     *
     * @param theproduct the new product
     */
    public void setProduct(String theproduct) {
        this.product = theproduct;
    }

    /**
     * Sets the execution type.
     *
     * @param executionName the new execution type
     */
    public void setExecutionType(String executionName) {
        this.executionType = executionName;
    }
    
    /**
     * Sets the customer.
     *
     * @param thencustomer the new customer
     */
    public void setCustomer(String thencustomer) {
        this.customer = thencustomer;
    }
    

    /**
     * Execute.
     *
     * @throws BuildException the build exception
     */
    public void execute() throws BuildException {
        
        // Ant leaves an unset property reference as the literal text ${name}, so a leading "${" is
        // rejected the same way as null.
        if (this.product == null) {
            throw new BuildException("product has not been set properly.");
        }
        if (this.product.startsWith("${")) {
            throw new BuildException("product has not been set properly.");
        }
        if (this.environment == null) {
            throw new BuildException("environment has not been set properly.");
        }
        if (this.environment.startsWith("${")) {
            throw new BuildException("environment has not been set properly.");
        }
        if (this.buildVersion == null) {
            throw new BuildException("buildVersion has not been set properly.");
        }
        if (this.buildVersion.startsWith("${")) {
            throw new BuildException("buildVersion has not been set properly.");
        }
        // A slash would split the version into nested folders, so "release/1.2" becomes
        // "release-1.2" and stays a single folder name.
        if (this.buildVersion.contains("/")) {
            this.buildVersion= this.buildVersion.replace("/", "-");    
        }        
        if (this.executionType == null) {
            throw new BuildException("executionType has not been set properly.");
        }
        if (this.executionType.startsWith("${")) {
            throw new BuildException("executionType has not been set properly.");
        }

        if (this.customer == null) {
            throw new BuildException("customer has not been set properly.");
        }
        if (this.customer.startsWith("${")) {
            throw new BuildException("customer has not been set properly.");
        }

        // Every path built below starts from this value, so all output lands under
        // <folder>/reports.
        this.folder += "/reports";
        // The results file is written for every execution type; the HTML dashboard only for
        // "blueprints".
        prepareEnvironmentResultsFile();
        if (executionType.equals("blueprints")){
            createBlueprintHistoryDashboard();
        }
        

    }

    /**
     * Merges the branch histories of <folder>/reports/products/<product>/<environment> into
     * results.json in that same folder. Any failure is rethrown as a BuildException so that the
     * Ant build stops.
     */
    private void prepareEnvironmentResultsFile(){
        try{
            JSONObject jsResultFile = synchResultsFile(this.folder + "/" + "products" + "/" + product+"/"+environment) ;   	
            System.out.println("Updating: "+this.environment);
            // toString(2) writes the JSON pretty-printed with a two-space indent.
            Utils.saveJSONTo(this.folder + "/" + "products" + "/" + product+"/"+environment+"/results.json", jsResultFile.toString(2));
        }catch(Exception ex){
            throw new BuildException(ex.getMessage());
        }           
    }

    /**
     * Creates the history based dashboard.
     *
     */
    private void createBlueprintHistoryDashboard() {       
        // Loads the table template from the classpath, fills it with one block of cells per
        // history entry, and writes the result as blueprintExecution.html in the execution-type
        // folder. Exceptions are only printed, so a missing history or template does not fail the
        // build.
        try { 
            
            String branchTemplate = StreamUtils
                    .readStream(this.getClass().getResourceAsStream("/com/peldaria/resources/HistoryBlueprintTableTemplate.html"));
            
            // Any non-empty value makes createHtmlReport replace SET_VISIBLE with "in active
            // show".
            String active = "active";
            
            String history = createHtmlReport(branchTemplate,active);
            createMaindDashboard(this.folder + "/" + "products" + "/" + this.product+"/"+this.environment+"/"+this.executionType, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
    
    /**
     * Creates the html report.
     *
     * @param branchTemplate the branch template
     * @param active         the active
     * @return the string
     * @throws Exception the exception
     */
    private String createHtmlReport( String branchTemplate,String active) throws Exception {
        // Reads <executionType>/history.json and walks its "results" array in order. For each
        // entry it loads <buildVersion>/execution.json, creates that version's own page if it is
        // missing, and appends cells for each JSONObject inside "blueprintDetails". The collected
        // cells then replace TABLE_SCENARIOS in the template, together with the customer and
        // environment placeholders.
        StringBuilder sb = new StringBuilder();
        JSONObject abpString = new JSONObject();
        String[] versions = null;      
        String historyPath=this.folder + "/" +  "products" + "/" + this.product+"/"+this.environment+"/"+this.executionType+"/";
        System.out.println("Reading "+historyPath+"history.json"+" ");
        
        JSONObject jsHistory = Utils.getConfigJson(historyPath+"history.json");
        // getJSONArray throws when the history has no "results" key, and the exception propagates
        // to createBlueprintHistoryDashboard.
        JSONArray results = jsHistory.getJSONArray("results");
        int size=results.length();
        for (int i = 0; i < size; i++) {
        	
            JSONObject configFileJson = results.getJSONObject(i);
            String buildVersion= configFileJson.getString("buildVersion");
            // The link is relative to the history page, so clicking opens
            // <buildVersion>/blueprintExecution.html next to it.
            sb.append("<tr onclick=\"document.location = '").append(buildVersion).append("/").append("blueprintExecution.html").append("';\">");             
            // For "blueprints" the path is …/blueprints/<buildVersion>; for "scenarios" it is
            // …/scenarios/<projectName>/<buildVersion>.
            String path=this.folder + "/" +  "products" + "/" + this.product+"/"+this.environment+"/"+this.executionType+"/"+ (this.executionType.equals("scenarios")? this.projectName +"/" : "")+buildVersion;
            
            // Read version details file
            JSONObject blueprintDetailsData = Utils.getConfigJson(path+"/"+"execution.json"); 
            // Stays empty when execution.json has no aiqVersion, which leaves the last cell blank.
            String aiqVersion = "";                     
            if (blueprintDetailsData.has("aiqVersion")) {
            	aiqVersion=blueprintDetailsData.getString("aiqVersion");
            }
            String dateOfCreation;
            // The prefixed text is shown in the table and also passed to the per-version page
            // creator.
            if (blueprintDetailsData.has("created")) {
                dateOfCreation = "Last updated: "+blueprintDetailsData.getString("created");
            } else {
            	dateOfCreation = "-";
            	System.out.println("Warning, config file "+path+" does not contain created date data");
            }

            //Get blueprintDetails of blueprint execution file
            if (blueprintDetailsData.has("blueprintDetails")) {
            	JSONObject blueprintDetails = blueprintDetailsData.getJSONObject("blueprintDetails");
                // Read results data
                if (blueprintDetails.has("blueprintType")) {
                	if (blueprintDetails.has("blueprintType")) {
                		blueprintType=blueprintDetails.getString("blueprintType");
                	} else {
                		blueprintType="Web";
                	}
                	// Capitalises the first letter, so "web" becomes "Web". An empty blueprintType
                	// string would throw here.
                	blueprintType = Character.toUpperCase(blueprintType.charAt(0)) + blueprintType.substring(1);
                }
            	abpString = blueprintDetailsData.getJSONObject("blueprintDetails"); 
            } else {
            	System.out.println("ERROR, config file "+path+" does not contain blueprintDetails data:\n"+blueprintDetailsData.toString(2));
            	// With an empty object the key loop below adds no cells for this version.
            	abpString = new JSONObject();
            }
            
    		if (this.executionType.equals("blueprints")){
    			// The per-version page is generated only when blueprintExecution.html does not
    			// exist yet, so existing pages are never rebuilt on later runs.
    			File jsonFile = new File(path+"/blueprintExecution.html");
    			if (!jsonFile.exists()) {
    				BlueprintExecutionHtmlCreator htmlCreator = new BlueprintExecutionHtmlCreator(blueprintDetailsData, path,this.customer, this.environment, dateOfCreation);
    				String blueprintExecution = htmlCreator.getHtml();
    				// Writes into the version folder, wrapped in the main template through
    				// createMaindDashboard.
    				createMaindDashboard(this.folder + "/" + "products" + "/" + this.product+"/"+this.environment+"/"+this.executionType+"/"+buildVersion, blueprintExecution);
    			}                
            } 
            
            // Display all blueprint execution details.
            Iterator<String> keys = abpString.keys();
            while (keys.hasNext()) {
                String actionName = keys.next();
                Object jExecutionDetails = abpString.get(actionName);
                // Only values that are JSON objects produce cells; numbers, strings and arrays
                // under blueprintDetails are skipped.
                if (jExecutionDetails.getClass().equals(JSONObject.class)) {
                    JSONObject tmpJSONObject = (JSONObject) jExecutionDetails;
                    boolean isRunning = false;
                    if (tmpJSONObject.has("isRunning")) {
                    	isRunning = tmpJSONObject.getBoolean("isRunning");
                    }
                    if (tmpJSONObject.has("duration")) {
                    	// The duration is shown in readable form, e.g. "01:05:00" becomes "1 hr 5
                    	// min ".
                    	duration = getBlueprintFormatedDuration(tmpJSONObject.getString("duration"));
                    }
                    if (tmpJSONObject.has("totalBrowsers")) {
                    	totalSteps =  String.valueOf(tmpJSONObject.getInt("totalBrowsers"));
                    }
                    // When both keys are present, totalSteps overwrites the totalBrowsers value,
                    // so the column shows steps.
                    if (tmpJSONObject.has("totalSteps")) {
                    	totalSteps =  String.valueOf(tmpJSONObject.getInt("totalSteps"));
                    }
                    if (tmpJSONObject.has("actionsFound")) {
                    	uniqueActions =  String.valueOf(tmpJSONObject.getInt("actionsFound"));
                    }
                    if (tmpJSONObject.has("pagesFound")) {
                    	uniquePages = String.valueOf(tmpJSONObject.getInt("pagesFound"));
                    }
                    if (tmpJSONObject.has("unusedSmartTags")) {
                    	unusedSmartTags =  String.valueOf(tmpJSONObject.getInt("unusedSmartTags"));
                    }
                    if (tmpJSONObject.has("successfulValidations")) {
                        successfulValidations = String.valueOf(tmpJSONObject.getInt("successfulValidations"));
                    }
                    if (tmpJSONObject.has("failedValidations")) {
                        failedValidations = String.valueOf(tmpJSONObject.getInt("failedValidations"));
                    }
                    if (tmpJSONObject.has("ratioValidations")) {
                        ratioValidations = tmpJSONObject.getInt("ratioValidations");
                    }
                    if (tmpJSONObject.has("failedRequests")) {
                        failedRequests = String.valueOf(tmpJSONObject.getInt("failedRequests"));
                    }
                    if (tmpJSONObject.has("slowRequests")) {
                        slowRequests = String.valueOf(tmpJSONObject.getInt("slowRequests"));
                    }
                    // The cell order is fixed: version, product, environment, type, action name,
                    // date, steps, actions, pages, slow requests, failed requests, validations,
                    // duration and aiq version.
                    sb.append("<td class='center'>").append(buildVersion).append("</td>");
                    sb.append("<td class='center'>").append(this.product).append("</td>");
                    sb.append("<td class='center'>").append(this.environment).append("</td>");
                    sb.append("<td class='center'>").append(blueprintType).append("</td>");  
                    sb.append("<td class='center'>").append(actionName).append("</td>");
                    sb.append("<td class='center'>").append(dateOfCreation).append("</td>");                  
                    sb.append("<td class='center'>").append(totalSteps).append("</td>");
                    sb.append("<td class='center'>").append(uniqueActions).append("</td>");
                    sb.append("<td class='center'>").append(uniquePages).append("</td>");
                   
                    sb.append("<td class='center'>").append(slowRequests).append("</td>");
                    sb.append("<td class='center'>").append(failedRequests).append("</td>");
                    String color ="";
                    // Exactly one of the three ranges matches; e.g. a ratio of 50 fails the first
                    // test and passes the second, giving info-yellow.
                    if(ratioValidations < 33 ){
                        color="info-red";
                    }if(ratioValidations >= 33 && ratioValidations <66 ){
                        color="info-yellow";                    
                    }if(ratioValidations >= 66 ){
                        color="info-green";                    
                    }                    
                    sb.append("<td class='center ").append(color).append("'>");                 
                
                // The failure count is added only when it is not the string "0".
                if (!"0".equals(failedValidations)) {
                	sb.append(failedValidations).append(" failures, ");
                }
                    if(!"0".equals(ratioValidations)){
                        sb.append("Success Ratio ").append(ratioValidations).append("%");
                    }
                    sb.append("</td>"); 
                    sb.append("<td class='center'>").append(duration).append("</td>");
                    sb.append("<td class='center'>").append(aiqVersion).append("</td>");               
                    sb.append("</tr>");
                }
            }
        }
        // String.replace substitutes every occurrence of each placeholder, not just the first.
        branchTemplate = branchTemplate.replace("SET_VISIBLE", active.isEmpty() ? "" : "in active show");
        branchTemplate = branchTemplate.replace("PROJECTNAME", this.customer); 
        branchTemplate = branchTemplate.replace("BRANCH_NAME", this.environment);
        branchTemplate = branchTemplate.replace("TABLE_SCENARIOS", sb.toString());
        return branchTemplate;
    }
    
    /**
     * Gets the blueprint formated duration from XX:XX:XX to XX hr XX min XX sec.
     *
     * @param input the input string of type XX:XX:XX
     * @return the blueprint formatted duration
     */
    public static String getBlueprintFormatedDuration(String input) {
    	// Splits on ":" and prints only the non-zero parts. For example "02:00:30" gives "2 hr 30
    	// sec ", and "00:00:00" gives an empty string. Input without a colon, such as "45", is
    	// returned unchanged. Each part is parsed with Integer.valueOf, so a non-numeric part
    	// throws NumberFormatException.
    	if (input.contains(":")) {
    		String[] content = input.split(":");
    		int hours=0;
    		int minutes=0;
    		int seconds=0;
    		StringBuilder sb = new StringBuilder();
    	    // Two parts are read as hours and minutes, three as hours, minutes and seconds.
    	    switch(content.length) {
    	    	case 2:
    	    		hours=Integer.valueOf(content[0]);
    	    		minutes=Integer.valueOf(content[1]);
    	    		break;
    	    	case 3:
    	    		hours=Integer.valueOf(content[0]);
    	    		minutes=Integer.valueOf(content[1]);
    	    		seconds=Integer.valueOf(content[2]);
    	    		break;
    	    	default:
    	    		// With any other count, e.g. "1:2:3:4", the raw input is copied. All three
    	    		// numbers stay zero, so nothing is appended after it.
    	    		sb.append(input);
    	    		break;
    	    }
        	if (hours>0) {
        		sb.append(hours).append(" hr ");
        	}
        	if (minutes>0) {
        		sb.append(minutes).append(" min ");
        	}
        	if (seconds>0) {
        		sb.append(seconds).append(" sec ");
        	}
    		// Each appended unit ends with a space, so a non-empty result always ends with a
    		// trailing space.
    		return sb.toString();
    	} else {
    		return input;
    	}
    }

    /**
     * Read validations data.
     *
     * @param data   the data
     * @param action the action
     * @return the string
     */
    public static String readValidationsData(String data, String action) {
        // Collects the lines that lie between a line containing action and a later line containing
        // "/" + action. For example, with data "<v>\na\nb\n</v>" and action "v", it returns "ab".
        // The closing line also contains action, so it first sets running to true and then,
        // because it contains "/v", back to false.
        StringBuilder sb = new StringBuilder();
        try {
            Scanner scanner = new Scanner(data);
            boolean running = false;
            while (scanner.hasNextLine()) {
                String str = scanner.nextLine();
                // Marker lines themselves are never appended; only lines without action are
                // collected while running is true.
                if (str.contains(action)) {
                    running = true;
                    if (str.contains("/" + action)) {
                        running = false;
                    }
                } else {
                    if (running) {
                        // Lines are joined with no separator, and only the ends are trimmed on
                        // return.
                        sb.append(str);
                    }
                }
            }
            scanner.close();
        } catch (Exception e) {
            // On an error the message is printed and whatever was collected so far is returned.
            System.out.println(e.getMessage());
        }
        return sb.toString().trim();
    }
    
    /**
     * Creates the maind dashboard.
     *
     * @param path the path
     * @param content the content
     */
    private void createMaindDashboard(String path,String content) {     
        // Fills the main template's CONTENTTEMPLATE and PROJECTNAME placeholders and writes the
        // page as blueprintExecution.html inside path. Failures are printed, not thrown.
        try{
            String template = StreamUtils
                .readStream(this.getClass().getResourceAsStream("/com/peldaria/ci/MainDashboardTemplate.html"));
            template = template.replace("CONTENTTEMPLATE", content);
            template = template.replace("PROJECTNAME", this.customer); 
            // FileOutputStream replaces any existing file of that name.
            File temp = new File(path+"/"+"blueprintExecution.html");
            FileOutputStream fos = new FileOutputStream(temp);
            // getBytes() with no charset uses the platform default encoding.
            fos.write(template.getBytes());          
            fos.close();
            System.out.println("Upload "+"blueprintExecution.html"+" to:"+path+"/"+"blueprintExecution.html");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Synch results file.
     *
     * @param path the path
     * @return the JSON object
     * @throws Exception the exception
     */
    private JSONObject synchResultsFile(String path) throws Exception {
    	
        // Builds {"history": [...], "latest": [...]} by reading history.json from each folder that
        // Utils.findFoldersFrom returns for path. The entries of all folders are appended in the
        // order those folders are iterated.
        HashSet<String> branches = Utils.findFoldersFrom(path);
        JSONObject jsResultFile = new JSONObject();
        jsResultFile.put("history", new JSONArray());
        jsResultFile.put("latest", new JSONArray());
        for (String branch : branches) {
            JSONObject jsFile = Utils.getConfigJson(branch + "/history.json");
            if (jsFile!=null){
            
	            // The source key is "latests", but the merged entries are stored under "latest".
	            if (jsFile.has("latests")) {
	            	JSONArray allLatestDetails = jsFile.getJSONArray("latests");
	                for (int i=0; i < allLatestDetails.length();i++) {
	                	jsResultFile.getJSONArray("latest").put(allLatestDetails.get(i));
	                }
	            }
	            
	            // "results" is required in each history.json found; a missing key throws, and
	            // prepareEnvironmentResultsFile turns that into a BuildException.
	            JSONArray stories = jsFile.getJSONArray("results");
	            for (int i=0; i < stories.length();i++) {
	            	jsResultFile.getJSONArray("history").put(stories.getJSONObject(i));
	            }
            }
         }
         return jsResultFile;

    }
    

	/**
	 * Sets the folder.
	 *
	 * @param folder the new folder
	 */
	public void setFolder(String folder) {
		// execute appends "/reports" to this value before any path is built.
		this.folder = folder;
	}

	/**
	 * Only used in the version path when executionType is "scenarios".
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;		
	}
    
}
