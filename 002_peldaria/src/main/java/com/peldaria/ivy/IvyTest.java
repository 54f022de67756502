/*
 * Runs compiled test classes as forked JUnit runs from an Ant task, and can skip classes that
 * passed or were skipped in the latest stored report. execute resolves the source and result paths
 * and reads optional env configurations. It then calls either executeAll, which runs everything,
 * or executeOnlyFailures, which first fetches report.json from S3 to build an ignore set.
 * executeAll writes a list of every class found in the sources. For each class in the filesets it
 * either writes a skipped result or builds a JUnitTask, which it runs inline or on a JThread.
 * JThreads share maxWeight, runningTasks and variables, all guarded by the monitor of the sets
 * list.
 */
package com.peldaria.ivy;

import com.peldaria.enterprise.tool.util.StreamUtils;
import com.amazonaws.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.optional.junit.FormatterElement;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitTask;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitTest;
import org.apache.tools.ant.types.Environment;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.json.JSONArray;
import org.json.JSONObject;

public class IvyTest extends Task {

	private String dir = ".";
	private String testResults;
	private final ArrayList<FileSet> sets = new ArrayList<FileSet>();
	private Path path;
	private String source;
	private String credentials;
	private String bucketBase;
    private String projectName;
	private String branch;
	private String config;
	/**
	 * When true, execute runs only classes not recorded as working or skipped in the latest
	 * report; otherwise every class runs.
	 */
	private boolean testNewAndFailing;
	/**
	 * Remaining weight budget for concurrent JThreads: each thread subtracts its weight when it
	 * starts and adds it back when done, so the value changes while tests run. If it is never set
	 * it is 0.
	 */
	private int maxWeight;
	/**
	 * Number of JThreads currently holding a slot; while it is 0 a thread may start even if its
	 * weight exceeds maxWeight.
	 */
	private int runningTasks;
	
	/**
	 * Pool of system-property sets from the config's env array, or null when there is none. Each
	 * JThread takes the first map and returns it to the end when it finishes, so no more threads
	 * run at once than there are maps.
	 */
	protected ArrayList<HashMap<String, String>> variables;
	
	/**
	 * Used, with a trailing slash added, when bucketBase is not set.
	 */
	public static final String DefaultBucket = "appvanceivy";
	
	public void setCredentials(String prop) {
		this.credentials = prop;
	}

	public void setBucketBase(String theBucket) {
	    this.bucketBase = theBucket;
	}

    public void setBranch(String theBranch) {
        this.branch = theBranch;
    }
	
    public void setProject(String theProject) {
        this.projectName = theProject;
    }
    
	public void setTestNewAndFailing(boolean w) {
		this.testNewAndFailing = w;
	}
	
	public void setSource(String src) {
		this.source = src;
	}

	public void setMaxWeight(int weight) {
		this.maxWeight = weight;
	}
	
	public void setTestResults(String results) {
		this.testResults = results;
	}

	public void setDir(String theDir) {
		this.dir = theDir;
	}
	
	public void setConfig(String theConfig) {
		this.config = theConfig;
	}
	
	public void addFileset(FileSet set) {
		try {
			this.sets.add(set);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one fully qualified name per .java or .class file under currentFile, where
	 * currentPath is the dotted prefix of the parent directories. For src/com/x/A.class the caller
	 * passes com with an empty prefix, the recursion passes com. and then com.x., and A.class
	 * yields com.x.A. Nested classes keep their $ names, such as com.x.A$B, and other files are
	 * ignored.
	 */
	private void findClasses(final StringBuilder sb, final File currentFile, final String currentPath) throws Exception {
		if (currentFile.isFile() && currentFile.getName().endsWith(".java")) {
			String javaclass = currentFile.getName();
			javaclass = javaclass.substring(0, javaclass.length() - ".java".length());
			sb.append(currentPath).append(javaclass).append("\n");
		} else if (currentFile.isFile() && currentFile.getName().endsWith(".class")) {
			String javaclass = currentFile.getName();
			javaclass = javaclass.substring(0, javaclass.length() - ".class".length());
			sb.append(currentPath).append(javaclass).append("\n");
		}
		if (currentFile.isDirectory()) {
			for (final File f : currentFile.listFiles()) {
				findClasses(sb, f, currentPath + currentFile.getName() + ".");
			}
		}
	}

	/**
	 * Writes every class name found in srcs to outputFile, one per line. A directory source has
	 * its children scanned with an empty package prefix, and a .jar is unpacked to a temporary
	 * folder and scanned the same way. Anything else, including a path that does not exist, throws
	 * before the file is written.
	 */
	public void findClasses(final HashSet<String> srcs, final String outputFile) throws Exception {
		final StringBuilder sb = new StringBuilder();
		for (final String src : srcs) {
			final File srcFile = new File(src);
			if (srcFile.isDirectory()) {
				for (final File f : srcFile.listFiles()) {
					findClasses(sb, f, "");
				}
			} else if (srcFile.isFile() && srcFile.getName().endsWith(".jar")) {
				// createTempFile reserves a unique name; deleting that file and calling mkdir
				// turns the name into a directory for the extracted jar.
				final File tempFolder = File.createTempFile("temp", "temp");
				tempFolder.delete();
				tempFolder.mkdir();
				StreamUtils.extract(srcFile, tempFolder);
				for (final File f : tempFolder.listFiles()) {
					findClasses(sb, f, "");
				}
				StreamUtils.delete(tempFolder);
			} else {
				throw new Exception("Unknown source filetype");
			}
		}
		final FileOutputStream fos = new FileOutputStream(outputFile);
		fos.write(sb.toString().getBytes());
		fos.close();
	}

	
	/**
	 * Ant calls this for a nested classpath element; later calls return the same Path, so every
	 * created JUnitTask gets the one shared classpath.
	 */
	public Path createClasspath() {
		if (this.path == null) {
			this.path = new Path(getProject());
		}
		return this.path;
	}

	/**
	 * Opens the latest report.json for the project and branch from S3, or returns null when the
	 * report is absent or any step throws. Project and credentials must be set. bucketBase and
	 * branch fall back to defaults (branch to master), and those defaults are stored back into the
	 * fields.
	 */
	private InputStream getJsonReport() {
        if(this.projectName == null) {
            throw new BuildException("Project should not be null");
        }
        if(this.credentials == null) {
            throw new BuildException("Credentials should not be null");
        }
        
        InputStream is = null;
        
        if(this.bucketBase == null) {
            System.err.println("Bucket not set. Using default bucket");
            this.bucketBase = DefaultBucket + "/";
        }
        
        if(this.branch == null) {
            this.branch = "master";
            System.err.println("Branch is not set. Using " + this.branch);
        }
        
        final String baseDir = this.getProject().getBaseDir().getAbsolutePath() + "/";
        // The credentials file is resolved against the project base directory.
        this.credentials = baseDir + this.credentials;
        
        try {
            Properties creds;
            // If that file does not exist, the AWS key properties are read from the JVM system
            // properties instead.
            if(this.credentials != null && new File(this.credentials).exists()) {
                creds = new Properties();
                final FileInputStream fis = new FileInputStream(this.credentials);
                creds.load(fis);
                fis.close();
            } else {
                creds = System.getProperties();
            }
            
            final String accessKey =  creds.getProperty("AWS_ACCESS_KEY_ID");
            final String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
            
            // build the key of the latest report of this branch and fetch it from s3
            final S3Client s3 = new S3Client(accessKey, secretAccessKey);
            // bucketBase is joined without a separator, so a custom value needs its own trailing
            // slash; with the default bucket and branch the key ends in
            // projects/<project>/master/latest.
            final String bucket =  this.bucketBase +  "projects/" + this.projectName + "/" + this.branch + "/latest";
            if(s3.fileExists(bucket, "report.json")) {
                is =  s3.getData(bucket, "report.json");
            } else {
                System.err.println("json report not found.");
                is = null;
            }
        } catch (final Exception ex) {
            System.err.println(ex.getMessage());
        }
	    return is;
	}
	
	/**
	 * Runs every test class from the filesets except those in ignoreSet, and returns only after
	 * all started threads report completion. Any exception, including a class that cannot be
	 * loaded, becomes a BuildException.
	 */
	private void executeAll(final String basePath, final HashSet<String> srcs, final HashSet<String> ignoreSet) {
		try {
			final HashSet<JThread> set = new HashSet<JThread>();
			final File results = new File(this.testResults);
			results.mkdirs();
			// class.all in this folder lists every source class; IvyTestRunner compares that list
			// with the classes each test has loaded.
			new File(basePath + IvyTestRunner.IvyClassFolder).mkdir();
			findClasses(srcs, basePath + IvyTestRunner.IvyClassFolder + "/class.all");
			
			final String skippedTemplate = IOUtils.toString(getClass().getResourceAsStream("/com/peldaria/ivy/SkippedTemplate.xml"));
			
			for (final FileSet fs : this.sets) {
				for (final String d : fs.getDirectoryScanner(getProject()).getIncludedFiles()) {
					// The included path is relative to the fileset root and is expected to end in
					// .class: com/x/ATest.class becomes com.x.ATest.
					String className = d.replace(File.separator, ".");
					className = className.substring(0, className.length() - ".class".length());
					// An ignored class still gets a result file, made from the skipped template
					// with its name filled in.
					if (ignoreSet.contains(className)) {
						System.out.println("Ignoring " + className + " " + ignoreSet.contains(className));
						final String skipped = skippedTemplate.replace("__CLASSNAME__", className);
						final FileOutputStream fos = new FileOutputStream(results + "/" + className + ".xml");
						fos.write(skipped.getBytes());
						fos.close();
					} else {
						// Class.forName uses this task's class loader, so each test class must be
						// loadable by Ant itself, not only on the forked classpath.
						final Class cls = Class.forName(className);
						final IvyJUnitTask junitTask = createJUnitTask(cls, results);
						Weight weight = (Weight) cls.getAnnotation(Weight.class);
						// A class with a Weight annotation always runs on a JThread. Other classes
						// run inline, one after another in this thread, when there are no env
						// configurations, and on a zero-weight JThread when there are.
						if(weight!=null){
							final JThread t = new JThread(junitTask, weight.value());
							set.add(t);
							t.start();
						} else {						
							if(this.variables == null) {
								System.out.println("Executing " + junitTask.name);
								junitTask.execute();
							} else {
								final JThread t = new JThread(junitTask, 0);
								set.add(t);
								t.start();
							}
						}
					}
				}
			}
			// Polls each thread's complete flag once a second, so the method returns only after
			// every started thread has finished.
			for (final JThread t : set) {
				while (t.complete == false) {
					Thread.sleep(1000);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			throw new BuildException(e);
		}
	}

	/**
	 * Runs one JUnitTask after waiting for a slot. Under the sets lock it waits while its weight
	 * exceeds the remaining maxWeight and another task is running, or while every env map is in
	 * use. Example with maxWeight 10 and two weight-6 tasks: the first takes the budget to 4; the
	 * second sees 6 > 4 with one task running and waits until the first gives back its 6.
	 */
	class JThread extends Thread {
		boolean complete;
		IvyJUnitTask task;
		int weight;
		
		public JThread(final IvyJUnitTask theTask, final int theWeight) {
			this.task = theTask;
			this.weight = theWeight;
		}
		
		@Override
		public void run() {
			HashMap<String, String> vars = null;
			try {
				boolean sleep;
				do {
					synchronized(sets) {
						if((weight > maxWeight && runningTasks > 0) || (variables != null && variables.isEmpty())) {
							sleep = true;
						} else {
						    if(variables != null) {
						        vars = variables.remove(0);
						    }
							maxWeight -= weight;
							runningTasks++;
							sleep = false;
						}
					}
					// This one-second sleep also happens once after a slot is claimed, before the
					// test starts.
					Thread.sleep(1000);
				} while (sleep);
			} catch (final Exception e) {
				
			}
			try {
				StringBuilder exec = new StringBuilder();
				exec.append("Executing ").append(this.task.name);
				
				// Each entry of the borrowed env map becomes a system property of the forked JVM.
				if(vars != null) {
					exec.append(" with ");
					for(final Map.Entry<String, String> entry: vars.entrySet()) {
					    final Environment.Variable temp = new Environment.Variable();
					    exec.append(entry.getKey()).append(": ").append(entry.getValue()).append(". ");
					    temp.setKey(entry.getKey());
					    temp.setValue(entry.getValue());
					    this.task.addConfiguredSysproperty(temp);
					}
				}
				System.out.println(exec);
				this.task.execute();
			} finally {
				// This runs even when the test throws, so the budget, the counter and the env map
				// are always returned and executeAll stops waiting.
				complete = true;
				synchronized(sets) {
					maxWeight += weight;
					runningTasks--;
				}
				if(variables != null) {
					synchronized(sets) {
						// Puts the map taken at the start back at the end of the pool.
						variables.add(vars);
					}
				}
			}
		}
	}
	
	/**
	 * A JUnitTask that logs each test as FAILED or SUCCEED at level 0 and sets the test's error or
	 * failure property. It throws only when the test is set to halt on that outcome. name holds
	 * the test class name for messages.
	 */
	class IvyJUnitTask extends JUnitTask {
		public IvyJUnitTask() throws Exception {
		}

		public String name;
		@Override
		protected void actOnTestResult(final TestResultHolder result,
				final JUnitTest test, final String name) {
			// A timeout or crash counts as both an error and a failure. Exit code 2 is an error
			// and any nonzero code is a failure: exit 1 gives a failure only, exit 2 gives both.
			final boolean fatal = result.timedOut || result.crashed;
			final boolean errorOccurredHere = result.exitCode == 2 || fatal;
			final boolean failureOccurredHere = result.exitCode != 0 || fatal;
			if (errorOccurredHere || failureOccurredHere) {
				if (errorOccurredHere && test.getHaltonerror() || failureOccurredHere && test.getHaltonfailure()) {
					throw new BuildException(name + " failed" + (result.timedOut ? " (timeout)" : "")
							+ (result.crashed ? " (crashed)" : ""), getLocation());
				} 
				this.log(name + " FAILED" + (result.timedOut ? " (timeout)" : "") + (result.crashed ? " (crashed)" : ""),0);
				if (errorOccurredHere && test.getErrorProperty() != null) {
					// setNewProperty leaves a property that is already set unchanged.
					getProject().setNewProperty(test.getErrorProperty(),  "true");
				}
				if (failureOccurredHere && test.getFailureProperty() != null) {
					getProject().setNewProperty(test.getFailureProperty(), "true");
				}
			} else {
				this.log(name + " SUCCEED",0);
			}
		}

	}

	/**
	 * Builds a forked JUnitTask for one class with a 2000m heap, a working directory of base dir
	 * plus dir, the shared classpath, and an XML formatter writing to results. The results path is
	 * passed as the IvyWorkingDir system property, which IvyTestRunner.addIntegration reads to
	 * decide where image files go.
	 */
	private IvyJUnitTask createJUnitTask(final Class cls, final File results) throws Exception {
		final IvyJUnitTask junitTask = new IvyJUnitTask();
		junitTask.name = cls.getName();
		junitTask.setFork(true);
		junitTask.setMaxmemory("2000m");
		junitTask.setDir(new File(getProject().getBaseDir() + File.separator + this.dir).getCanonicalFile());
		junitTask.setProject(getProject());
		junitTask.init();
		junitTask.setLocation(getLocation());
		junitTask.setShowOutput(false);
		final Environment.Variable workingPath = new Environment.Variable();
		workingPath.setKey(IvyTestRunner.IvyWorkingDir);
		workingPath.setValue(results.getCanonicalPath());
		junitTask.addSysproperty(workingPath);
		junitTask.createClasspath().add(this.path);
		junitTask.setHaltonfailure(false);

		final IntegrationFormatterElement fe = new IntegrationFormatterElement();
		final FormatterElement.TypeAttribute ta = new FormatterElement.TypeAttribute();
		ta.setValue("xml");
		fe.setType(ta);
		fe.setProject(getProject());
		fe.setUseFile(true);
		junitTask.addFormatter(fe);

		final JUnitTest test = new JUnitTest();
		test.setTodir(results);
		test.setName(cls.getName());

		junitTask.addTest(test);
		return junitTask;
	}
	
	/**
	 * Runs only classes the latest report does not list as working or skipped, which covers
	 * failing classes and classes added since that report. A missing or incomplete report, or one
	 * with no failing classes, runs everything. Example: working [A, B], skipped [C] and failing
	 * [B] give the ignore set {A, C}, so B and a new class D run.
	 */
	public void executeOnlyFailures(final String basePath, final HashSet<String> srcs) throws BuildException {	
	    final InputStream is = this.getJsonReport(); 
	    // no report available
	    if(is == null) {
	        System.err.println("Latest branch JSON report execution is not found. Running All tests.");
	        this.executeAll(basePath, srcs, new HashSet<String>());
	        return;
	    } 
	    
		try {
			final String theString = IOUtils.toString(is);
			final JSONObject obj = new JSONObject(theString);
			if(!obj.has("failingClasses") || !obj.has("workingClasses") || !obj.has("skippedClasses")) {
			    System.err.println("JSON report is not complates. Running All tests.");
			    this.executeAll(basePath, srcs, new HashSet<String>());
			    return;
			}
			
			final JSONArray failing = obj.getJSONArray("failingClasses");
			final JSONArray success = obj.getJSONArray("workingClasses");
			final JSONArray skipped = obj.getJSONArray("skippedClasses");
			
			final HashSet<String> workingSkipped = new HashSet<String>();
			for (int i = success.length() - 1; i >= 0; i--) {
            	workingSkipped.add(success.getString(i));
            }
			for (int i = skipped.length() - 1; i >= 0; i--) {
            	workingSkipped.add(skipped.getString(i));
            }
			// Removal comes after both additions, so a class listed as failing runs even if it
			// also appears as working or skipped.
			for (int i = failing.length() - 1; i >= 0; i--) {
            	workingSkipped.remove(failing.getString(i));
            }
			
			if(failing.length() == 0) {
			    System.err.println("No failure classes found in json. Running All tests.");
			    this.executeAll(basePath, srcs, new HashSet<String>());
			    return;
			}
			
			this.executeAll(basePath, srcs, workingSkipped);
		} catch (final Exception e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Fills in defaults, resolves paths against the project base directory and loads the env
	 * configurations, then chooses the full run or the failure-only run.
	 */
	@Override
	public void execute() throws BuildException {
		if (this.source == null) {
			this.source = "src";
			System.err.println("Source is not set. using " + this.source);
		}
		final String basePath = this.getProject().getBaseDir().getPath() + "/";
		
		// configuration json section
		if(this.config == null) {
			System.out.println("Configuration not set");
		} else {
			try {
				System.out.println("Using configuration " + basePath + this.config);
				final FileInputStream fis = new FileInputStream(basePath + this.config);
				final JSONObject jsonConfig = new JSONObject(IOUtils.toString(fis));
				if(jsonConfig.has("env")) {
					final JSONArray jsonVariables = jsonConfig.getJSONArray("env");
					if(jsonVariables.length() == 0) {
						System.out.println("Environment list is empty");
					} else {
						this.variables = new ArrayList<HashMap<String, String>>();
						// Walks the env array from last to first, so the pool starts with the
						// config's final entry and threads take entries in reverse order.
						for(int i = jsonVariables.length() - 1; i >= 0; --i) {
							final JSONObject jsonVariable = jsonVariables.getJSONObject(i);
							final HashMap<String, String> vars = new HashMap<String, String>();
							this.variables.add(vars);
							final Iterator<String> keys = jsonVariable.keys();
							while(keys.hasNext()) {
								final String key = keys.next();
								vars.put(key, jsonVariable.getString(key));
							}
						}
					}
				}
				else {
					System.out.println("Environment list not set");
				}
			}
			catch(final Exception e) {
				throw new BuildException(e);
			}
		}
		
		// source is a comma-separated list, and each entry is resolved under base dir plus dir:
		// source src,lib/t.jar with dir . gives <base>/./src and <base>/./lib/t.jar.
		final String[] srcs = this.source.split(",");
		final HashSet<String> sourceSet = new HashSet<String>(); 
		for (int i = srcs.length - 1; i >= 0; i--) {
			srcs[i] = basePath + this.dir + "/" + srcs[i];
			sourceSet.add(srcs[i]);
		}
		if(this.testResults == null) {
			this.testResults = "build/test/results";
			System.err.println("Tests results not set. Settting to " + this.testResults);
		}
		
		// The results path gets the same prefix, even if it is already absolute.
		this.testResults = basePath + this.dir + "/" + this.testResults;
		
		if(testNewAndFailing) {
			executeOnlyFailures(basePath, sourceSet);
		} else {
			executeAll(basePath, sourceSet, new HashSet<String>());
		}
	}
}
