/*
 * Runs a JUnit test class and, after the run, records which classes from class.all are loaded in
 * the test JVM. It also keeps a static list of text and image attachments tied to the test method
 * that is running. invokeTestMethod stores that method's name and prints a marker before each
 * method; addIntegration reads the name and the IvyWorkingDir property when saving data.
 */
package com.peldaria.ivy;

import com.peldaria.enterprise.tool.util.StreamUtils;
import com.googlecode.junit.ext.JunitExtRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.internal.runners.InitializationError;
import org.junit.runner.notification.RunNotifier;

public class IvyTestRunner extends JunitExtRunner {
    /*
     * IvyClassFolder is the folder holding the list of all classes and the per-test lists of loaded classes.
     * IvyWorkingDir is the system property naming the folder where integration files (png, jpg) are written.
     * */
    public static final String IvyClassFolder = "IvyClassFolder";
    public static final String IvyWorkingDir = "IvyWorkingDir";

    /**
     * Shared by every runner in the JVM; getIntegrations returns the list itself.
     */
    private static final ArrayList<Integration> integrations = new ArrayList<Integration>();
    private static String workingMethod;
    private final String className;
    
    // marker printed around a test method name when the method starts
	public static final String Delimiter = "IVYNEWMETHODSTARTING";
    
    public IvyTestRunner(final Class<?> klass) throws InitializationError {
        super(klass);
        this.className = klass.getName();
    }

    /**
     * Asks the context class loader, by calling its findLoadedClass method through reflection,
     * whether the class is already loaded, without loading it.
     */
    public static boolean classLoaded(final String classToTest) throws Exception {
        final java.lang.reflect.Method findLoadedClass = ClassLoader.class.getDeclaredMethod("findLoadedClass",new Class[] { String.class });
        findLoadedClass.setAccessible(true);

        final ClassLoader loader = Thread.currentThread().getContextClassLoader();
        final Object loaded = findLoadedClass.invoke(loader, classToTest);

        return (loaded != null);
    }

    /**
     * The tests run first, so the list reflects the classes loaded during them. class.all is read
     * relative to the JVM working directory, and each loaded name is written to <class name>.dat
     * in the same folder. Failures here are only printed.
     */
    @Override
    public void run(final RunNotifier notifier) {
        super.run(notifier);
        try {
        	final File ivyClassFolder = new File(IvyClassFolder + "/class.all");
        	if(ivyClassFolder.exists()) {
	        	final String classes = StreamUtils.readStream(ivyClassFolder);
	        	final StringBuilder sb = new StringBuilder();
	        	for (final String clazz : classes.split("\n")) {
	        	    if(classLoaded(clazz)) {
	        	        sb.append(clazz).append("\n");
	        	    }
	        	}
	        	final FileOutputStream fos = new FileOutputStream(IvyClassFolder + "/" + this.className +  ".dat");
	        	fos.write(sb.toString().getBytes());
	        	fos.close();
        	}
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
	protected void invokeTestMethod(Method method, RunNotifier notifier) {
		// Stored before the method runs so that integrations added during it are attributed to it.
		workingMethod = method.getName();
		// The marker is written and flushed on both streams so that each stream shows where this
		// method's output begins.
		System.out.println(Delimiter + method.getName() + Delimiter);
		System.out.flush();
		System.err.println(Delimiter + method.getName() + Delimiter);
		System.err.flush();
		super.invokeTestMethod(method, notifier);
	}

	/**
	 * Text stores the string itself; Png and Jpg write the bytes to a new file in the
	 * IvyWorkingDir folder and store that file's name. Without that property the call returns and
	 * records nothing. Any other type gets a null suffix, for which createTempFile uses .tmp, and
	 * a name shorter than three characters makes createTempFile throw.
	 */
	public static void addIntegration(final IntegrationType type, final String name, final Object integration) throws Exception {
        if (type == IntegrationType.Text) {
            integrations.add(new Integration(name, type, (String) integration, workingMethod));
        } else {
        	String extension= null;
        	if (type == IntegrationType.Png) {
        		extension = ".png";
            }
        	else if (type == IntegrationType.Jpg) {
        		extension = ".jpg";
            }
        	final String workingDir = System.getProperty(IvyWorkingDir);
        	if(workingDir == null) {
        		return;
        	}
        	// Path separators are not allowed in a file name, so replace them with "-".
            final File file = File.createTempFile(name.replace("\\","-").replace("/", "-"), extension, new File(workingDir));
            final byte[] data = ((byte[]) integration);
            final FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
            integrations.add(new Integration(name, type, file.getName(),workingMethod));
        }

    }

    public static ArrayList<Integration> getIntegrations() {
        return integrations;
    }
}
