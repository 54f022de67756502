package com.peldaria.ci;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.ivy.S3Client;
import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ant task that rewrites the local execution.json with scenario and version data, uploads the
 * report folder to S3 under a versioned path and under "latest", empties the local report folder,
 * then rebuilds history.json for the execution type.
 */
public class UploadToDashboard extends Task {

	public static final String Dependencies = "dependencies";
	public static final String Projects = "projects";
	public static final String Products = "products";
	public static final String DefaultBucket = "appvanceivy";
	public static final String Master = "master";
	public static final String Dev = "dev";

	private String aiqCreds;
	private String outputFolder;
	private String consoleDetails;
	private String username;
	private String credentials;
	private String product;
	private String executionType;
	private String reportFolder;
	private String bucketBase;
	private String projectFolder;
	private String environment;
	private String projectName;
	private String baseDir;
	private String buildVersion;

	public UploadToDashboard() {
	}

	public void setBuildVersion(String theVersion) {
		this.buildVersion = theVersion;
	}

	public void setAiqCreds(String theAiqCreds) {
		this.aiqCreds = theAiqCreds;
	}

	public void setProjectName(String theScenarioName) {
		this.projectName = theScenarioName;
	}

	public void setEnvironment(String theEnvironment) {
		this.environment = theEnvironment;
	}

	public void setExecutionType(String type) {
		this.executionType = type;
	}

	public void setConsoleDetails(String paramsFile) {
		this.consoleDetails = paramsFile;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setProjectFolder(String projectFolder) {
		this.projectFolder = projectFolder;
	}

	public void setBucketBase(String theBucket) {
		this.bucketBase = theBucket;
	}

	public void setCredentials(String prop) {
		this.credentials = prop;
	}

	public void setReportFolder(String reportPath) {
		this.reportFolder = reportPath;
	}

	@Override
	public void execute() throws BuildException {
		// A value starting with "${" is an Ant property reference that was never expanded because
		// the property is undefined, so it is rejected the same way as null.
		if (credentials == null)
			throw new BuildException("credentials should not be null");
		else if (credentials.startsWith("${"))
			throw new BuildException("credentials should not be null");
		if (aiqCreds == null)
			throw new BuildException("aiqCreds should not be null");
		else if (aiqCreds.startsWith("${"))
			throw new BuildException("aiqCreds should not be null");
		if (product == null)
			throw new BuildException("product should not be null");
		else if (product.startsWith("${"))
			throw new BuildException("product should not be null");
		if (executionType == null)
			throw new BuildException("executionType should not be null");
		else if (executionType.startsWith("${"))
			throw new BuildException("executionType should not be null");
		if (projectName == null)
			throw new BuildException("projectName should not be null");
		else if (projectName.startsWith("${"))
			throw new BuildException("projectName should not be null");
		if (buildVersion == null)
			throw new BuildException("buildVersion should not be null");
		else if (buildVersion.startsWith("${"))
			throw new BuildException("buildVersion should not be null");
		// Slashes would add extra S3 path levels, so a version like "release/1.2" is stored as
		// "release-1.2".
		if (buildVersion.contains("/"))
			buildVersion = buildVersion.replace("/", "-");
		if (environment == null)
			throw new BuildException("environment should not be null");

		if (reportFolder == null) {
			reportFolder = "reports";
			System.err.println("reportFolder not set. Setting to "
					+ reportFolder);
		}

		// Si el ScenarioName no esta definido lo calcula automaticamente
		if (projectName == null) {
			double randomDouble = Math.random();
			randomDouble = randomDouble * 50 + 1;
			int randomInt = (int) randomDouble;
			projectName = "Test_00" + randomInt;
			System.err.println("ScenarioName is not set. Using " + projectName);
		}

		if (bucketBase == null) {
			System.err.println("Bucket not set. Using default bucket");
			bucketBase = "appvanceivy/";
		} else
			bucketBase = bucketBase;

		// The creds, credentials, consoleDetails and report paths are all relative to the project
		// base directory. The trailing slash is needed because they are joined by plain
		// concatenation.
		baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		credentials = baseDir + credentials;

		JSONObject jsonController;
		try {
			jsonController = Util.readJSONFromFile(baseDir + aiqCreds)
					.getJSONObject("controller");
			String output = outputFolder;
			String dns = "";

			// A url in the creds file takes precedence, and consoleDetails is read only when the
			// controller object has none.
			if (jsonController.has("url")) {
				dns = jsonController.getString("url");
				System.out
						.println("Server URL received from creds.json file: "
								+ dns);
			} else {
				dns = Util.readJSONFromFile(baseDir + consoleDetails).getString(
						"url");
				System.out
						.println("Server URL received from consoleDetails file: "
								+ dns);
			}

			PeldariaRestClient restclient = new PeldariaRestClient(dns);
			username = jsonController.getString("username");
			Boolean logged = restclient.logIn(username,
					jsonController.getString("password"));
			if (!logged)
				throw new Exception("Unable to login with username: "
						+ username);
			
			Properties creds;

			/* Get the configuration of application parameters. */
			if (credentials != null && (new File(credentials)).exists()) {
				creds = new Properties();
				FileInputStream fis = new FileInputStream(credentials);
				creds.load(fis);
				fis.close();
			} else {
				creds = System.getProperties();
			}

			// obtain the configuration from credential files
			String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
			String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
			S3Client s3 = new S3Client(accessKey, secretAccessKey);

			createHistoryDashboard(s3, restclient);

		} catch (Exception e) {
			throw new BuildException(e);
		}
	}

	private void createHistoryDashboard(S3Client s3,
			PeldariaRestClient restClient) throws Exception {
		// S3 layout is bucketBase/products/product/environment/executionType/projectName, followed
		// by either the build version or "latest".
		String fullpath = bucketBase + "/" + Products + "/" + product + "/"
				+ environment + "/" + executionType + "/" + projectName;

		String md5 = null;
		String jsonReport = baseDir + reportFolder + "/execution.json";
		File jsonReportFile = new File(jsonReport);
		// The report folder must contain execution.json. It is rewritten in place so the uploaded
		// copy carries scenarioName, buildVersion and aiqVersion.
		JSONObject obj = new JSONObject(
				StreamUtils.readStream(jsonReportFile));
		obj.put("scenarioName", projectName);
		obj.put("buildVersion", buildVersion);
		obj.put("aiqVersion", restClient.getVersion());

		// TODO Revisa si el hascode ha cambiado para generación automática de
		// un incremental
		if (md5 != null)
			obj.put("hash", md5);

		// The file has to be written back before the upload loops below, because they read it from
		// disk.
		FileOutputStream fos = new FileOutputStream(jsonReportFile);
		fos.write(obj.toString(1).getBytes());
		fos.close();

		// Clearing this build version's folder first means files from an earlier run with the same
		// version do not remain beside the new ones.
		Util.deleteDirectory(s3, bucketBase, Products + "/" + product + "/"
				+ environment + "/" + executionType + "/" + projectName + "/"
				+ buildVersion);
		// Lee todos los ficheros del folder report y los envia a S3
		for (File content : (new File(baseDir + reportFolder)).listFiles()) {
			System.out.println("Uploading: " + content.getCanonicalPath()
					+ "\n   to: " + fullpath + "/" + buildVersion);
			Util.addFile(s3, fullpath + "/" + buildVersion, content);
		}

		Thread.sleep(500);
		Util.deleteDirectory(s3, bucketBase, Products + "/" + product + "/"
				+ environment + "/" + executionType + "/" + projectName + "/"
				+ "latest");

		// Lee todos los ficheros del folder report (salvo resources) y los
		// envia a S3
		for (File content : (new File(baseDir + reportFolder)).listFiles()) {
			// The resources entry is uploaded only with the versioned copy, never to latest.
			if (!content.getAbsolutePath().endsWith("resources")) {
				System.out.println("Uploading to Latest: "
						+ content.getCanonicalPath());
				Util.addFile(s3, fullpath + "/latest", content);
			}
		}

		// Borra todo el contenido del local (para el siguiente
		// uso, asi evitamos colisiones con el local de archivos viejos en el
		// state de Jenkins)
		for (File content : (new File(baseDir + reportFolder)).listFiles()) {
			System.out.println("To Delete: " + content.getAbsolutePath());
			if (content.isDirectory()) {
				FileUtils.cleanDirectory(content);
			} else {
				content.delete();
				content.deleteOnExit();
			}
		}

		Thread.sleep(500);
		// History is rebuilt after the uploads so it includes this run's versioned and latest
		// entries.
		prepareExecutionTypeReportFile(s3);
	}

	/**
	 * Rebuilds history.json for one product/environment/executionType from every execution.json
	 * found below it. Any exception is printed and swallowed, so a failed history update never
	 * fails the build.
	 */
	private void prepareExecutionTypeReportFile(S3Client s3) {
		String synchronizedReport = Products + "/" + product + "/"
				+ environment + "/" + executionType;
		String reportFile = "execution.json";
		JSONObject awsReportFile = null;
		try {
			JSONObject awsSyncFile = new JSONObject();

			// obtiene los proyectos existentes en el bucket
			// Proyectos es el radical de los subproyectos por ejecucion (en
			// Jenkins es lo que se llama scenario)
			HashSet<String> scenarios = Util.findFoldersFrom(s3, bucketBase,
					Products + "/" + product + "/" + environment + "/"
							+ executionType);
			JSONArray results = new JSONArray();
			JSONArray latests = new JSONArray();

			System.out.println("Updating history: " + bucketBase + "/"
					+ synchronizedReport + "/history.json");

			// recorre cada uno de los subproyectos
			for (String scenario : scenarios) {
				// obtiene todas las compilaciones existentes (Job en Jenkins)
				HashSet<String> scenarioHistoryFolders = Util
						.findFoldersFrom(s3, bucketBase, scenario);
				// Folder names end with "/", so the report key is the folder plus the file name.
				// The trailing slash is removed only in the path passed to getConfigJson.
				for (String historyFolder : scenarioHistoryFolders) {
					JSONObject syncFile = new JSONObject();

					// si el fichero de configuración JSON existe en la url de
					// S3
					if (s3.fileExists(bucketBase, historyFolder + reportFile)) {
						System.out.println("Config File: " + historyFolder
								+ reportFile);

						// obtiene el mapa JSON que definira un reporte
						// de los propiedades definidas
						awsReportFile = Util.getConfigJson(s3, bucketBase + "/"
								+ historyFolder.substring(0,
										historyFolder.length() - 1),
								"execution.json");

						// *********** Comienza la recopilación de las
						// propiedades de la ejecución
						String duration = "totalDuration";
						String adminDuration = "adminDuration";
						String initialTime = "initialTime";
						String scenarioType = "scenarioType";
						String awsScenarioType = "regression";
						// scenarioType, buildVersion, totalDuration, initialTime, failures,
						// success, scenarioName and testcases are required. A missing one throws
						// and stops the whole history update, while aiqVersion and adminDuration
						// are optional.
						awsScenarioType = awsReportFile.getString(scenarioType);
						String failures = "failures";
						String success = "success";
						String project = "project";
						String scenarioName = "scenarioName";
						String testcases = "testcases";
						if (awsReportFile.has("aiqVersion"))
							syncFile.put(
									"aiqVersion",
									awsReportFile.getString("aiqVersion"));
						syncFile.put("buildVersion",
								awsReportFile.getString("buildVersion"));
						// Si la duración del administrador es 0:0:0 se guarda
						// la duración total de la ejecución en su lugar
						syncFile.put(duration,
								awsReportFile.getString(duration));
						if (awsReportFile.has(adminDuration)) {
							String adminDurationValue = awsReportFile
									.getString(adminDuration);
							if (adminDurationValue.equals("0:0:0"))
								syncFile.put(adminDuration,
										awsReportFile.getString(duration));
							else
								syncFile.put(adminDuration, adminDurationValue);
						}
						syncFile.put(initialTime,
								awsReportFile.getString(initialTime));
						syncFile.put(scenarioType, awsScenarioType);
						syncFile.put(failures, awsReportFile.getInt(failures));
						syncFile.put(success, awsReportFile.getInt(success));
						syncFile.put(scenarioName,
								awsReportFile.getString(scenarioName));
						syncFile.put(testcases,
								awsReportFile.getJSONArray(testcases));
						// Entries read from a scenario's latest folder go into "latests", and all
						// others go into "results".
						if (historyFolder.endsWith("latest/"))
							latests.put(syncFile);
						else
							results.put(syncFile);
					} else {
						System.out.println("Missing configuration file "
								+ historyFolder + reportFile);
					}
				}
			}
			awsSyncFile.put("results", results);
			awsSyncFile.put("latests", latests);
			// y añade el fichero history.json (incluyendo todos los JSon
			// requeridos en el fichero)
			System.out.println("Uploading: " + bucketBase + "/"
					+ synchronizedReport + "/history.json");
			Util.addReportFile(s3, bucketBase + "/" + synchronizedReport,
					"history.json", awsSyncFile.toString(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
}
