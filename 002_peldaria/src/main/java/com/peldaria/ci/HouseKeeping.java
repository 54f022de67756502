/*
 * Runs as an Ant task that prunes old build folders from an S3 bucket under a
 * products/<product>/<environment>/<executionType>/ prefix. execute checks the attributes and
 * builds an S3Client from AWS keys, read from a properties file under the Ant project base
 * directory or else from JVM system properties. It then takes from findBuilds each listed folder
 * paired with a delete flag and removes every flagged folder. findBuildVesions repeats the same
 * credential lookup to list version folder names under projects/<executionType>/<branch>/.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.util.Pair;
import com.peldaria.ivy.S3Client;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class HouseKeeping extends Task {

	/**
	 * scenarioName is filled by setElementName, so a build file supplies it through the
	 * elementName attribute; only the non-blueprint listing reads it.
	 */
	private String credentials, bucketBase, projectFolder, executionType, product, environment, scenarioName;
	/**
	 * Starts at -1 so that execute rejects the task unless a keep value of at least 1 was
	 * supplied.
	 */
	private int keep = -1;

	public HouseKeeping() {
	}

	public void setProduct(String theProduct) {

		product = theProduct;
	}

	public void setEnvironment(String theEnvironment) {

		environment = theEnvironment;
	}

	public void setElementName(String theScenario) {

		scenarioName = theScenario;
	}

	public void setProjectFolder(String projectFolder) {
		this.projectFolder = projectFolder;
	}

	public void setKeep(int keep) {
		this.keep = keep;
	}

	public void setCredentials(String prop) {
		credentials = prop;
	}

	public void setBucketBase(String theBucket) {
		bucketBase = theBucket;
	}

	public void setExecutionType(String executionName) {

		executionType = executionName;
	}

	/**
	 * Lists the build folders and marks each non-"latest" one for deletion once the number
	 * of non-"latest" builds seen reaches {@code keep}.
	 */
	private ArrayList<Pair<String, Boolean>> findBuilds(S3Client s3) {
		ArrayList<Pair<String, Boolean>> versions = new ArrayList<>();
		// Base prefix shared by both listings; the blueprint listing uses it as is, the other
		// appends the scenario folder.
		String path = "products/" + product + "/" + environment + "/" + executionType + "/";
		if (executionType.equals("blueprints")) {
			ArrayList<String> typedFolder = s3.listIvyFoldersByTimeForBlueprint(bucketBase, path);
			ArrayList<String> paths = new ArrayList<String>();
			for (String buildPath : typedFolder) {
				// Drops repeated entries and the prefix folder itself while keeping the listing's
				// order.
				if (!paths.contains(buildPath) && !buildPath.equals(path)) {
					paths.add(buildPath);
				}
			}
			int counter = 0;
			// Walks backward and spares any path containing latest/. With keep 2 and paths [a/,
			// b/, latest/, c/], the counts run c 1, b 2, a 3, so only a is flagged.
			for (int i = paths.size() - 1; i >= 0; i--) {
				if (!paths.get(i).contains("latest/")) {
					counter++;
				}
				// The counter only grows on non-latest folders, so latest folders never use up a
				// kept slot and are never flagged.
				boolean shouldDelete = (keep < counter) && !paths.get(i).contains("latest/");
				versions.add(new Pair<String, Boolean>(paths.get(i), shouldDelete));
			}
		} else {
			ArrayList<String> builds = s3.listIvyFoldersByTime(bucketBase, path + scenarioName + "/");
			ArrayList<String> paths = new ArrayList<String>();
			for (String buildPath : builds) {
				if (!paths.contains(buildPath) && !buildPath.equals(path)) {
					paths.add(buildPath);
				}
			}
			int counter = 0;
			// Walks forward, unlike the blueprint branch, and only spares paths that end in
			// latest/. With keep 1 and [x/, y/], x counts 1 and is kept, while y counts 2 and is
			// flagged.
			for (int i = 0; i <= paths.size() - 1; i++) {
				if (!paths.get(i).endsWith("latest/")) {
					counter++;
				}
				boolean shouldDelete = (keep < counter) && !paths.get(i).endsWith("latest/");
				versions.add(new Pair<String, Boolean>(paths.get(i), shouldDelete));
			}
		}
		return versions;
	}

	public ArrayList<String> findBuildVesions(String branch) throws Exception {

		if (bucketBase == null) {

			throw new BuildException("Bucket base has not been set properly.");
		}

		String baseDir = "";
		// Credentials are resolved against the project base directory; an unset credentials
		// attribute is concatenated as the text null.
		baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String finalCredentials = baseDir + credentials;
		Properties creds;
		if (finalCredentials != null && new File(finalCredentials).exists()) {

			creds = new Properties();
			FileInputStream fis = new FileInputStream(finalCredentials);
			creds.load(fis);
			fis.close();

		} else {

			// With no credentials file, the AWS keys are looked up among the JVM system properties
			// instead.
			creds = System.getProperties();
		}

		String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
		String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
		S3Client s3 = new S3Client(accessKey, secretAccessKey);

		return findBuildVersion(branch, s3);
	}

	private ArrayList<String> findBuildVersion(String branch, S3Client s3) {

		ArrayList<String> versions = new ArrayList<>();
		// Each listed folder is reduced by nameOnly to its last path segment.
		for (String buildVersion : s3.listIvyFoldersByTime(bucketBase,
				"projects/" + executionType + "/" + branch + "/")) {

			versions.add(nameOnly(buildVersion));
		}
		return versions;
	}

	private String nameOnly(String nameOnly) {
		// Drops the trailing character and keeps what follows the last slash, so
		// "projects/t/main/42/" gives "42"; an empty string makes substring throw.
		nameOnly = nameOnly.substring(0, nameOnly.length() - 1);
		nameOnly = nameOnly.substring(nameOnly.lastIndexOf("/") + 1);
		return nameOnly;
	}

	public void delete(String bucket, String file, S3Client s3) throws Exception {

		s3.deleteFolder(bucket, file);
	}

	@Override
	public void execute() throws BuildException {

		if (executionType == null) {

			throw new BuildException("executionType should not be null");
		}

		if (product == null) {

			throw new BuildException("product should not be null");
		}

		if (environment == null) {

			throw new BuildException("environment should not be null");
		}

		// keep below 1 is refused, which also catches the unset default of -1.
		if (keep < 1) {

			throw new BuildException("keep should be a positve integer.");
		}
		String baseDir = "";
		baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String finalCredentials = baseDir + credentials;

		if (bucketBase == null) {

			throw new BuildException("Bucket base has not been set properly.");
		}

		try {
			Properties creds;
			if (finalCredentials != null && new File(finalCredentials).exists()) {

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

			ArrayList<Pair<String, Boolean>> buildNumber = findBuilds(s3);
			int length = buildNumber.size();
			System.out.println("HouseKeeping - builds found: " + length + ",  builds to keep: " + keep);

			// The size counts latest folders too; inside the loop only the delete flags decide
			// what goes.
			if (length > keep) {

				for (int i = 0; i < length; i++) {

					Pair<String, Boolean> key = buildNumber.get(i);
					if (key.second) {
						// Backslashes become slashes and one trailing slash is removed before the
						// folder is handed to deleteFolder.
						String path = key.first.replace("\\", "/");
						if (path.endsWith("/")) {
							path = path.substring(0, path.length() - 1);
						}
						System.out.println("  removing build " + path);
						delete(bucketBase, path, s3);
					}
				}
			}

		} catch (

		Exception e) {

			// Any failure in reading credentials, listing or deleting is rethrown as a
			// BuildException, which fails the Ant target.
			throw new BuildException(e);
		}

	}

}
