package com.peldaria;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/** Runs a build file through Ant, the tasks loaded by the antlib, as a user's build does. */
public final class AntSupport {

	private AntSupport() {
	}

	/** Writes build.xml in dir with the antlib loaded and the given body as target "run", and runs it; returns Ant's log. */
	public static String run(File dir, String body) throws Exception {
		String xml = "<project name=\"test\" default=\"run\" basedir=\".\">\n"
				+ "<taskdef resource=\"com/peldaria/antlib.xml\"/>\n<target name=\"run\">\n" + body + "\n</target>\n</project>\n";
		File build = write(dir, "build.xml", xml);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(out, true, "UTF-8");
		Project project = new Project();
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(ps);
		logger.setErrorPrintStream(ps);
		logger.setMessageOutputLevel(Project.MSG_INFO);
		project.addBuildListener(logger);
		try {
			project.setUserProperty("ant.file", build.getAbsolutePath());
			// Surefire sets the system property basedir, which Ant would take over the build file's folder
			project.setUserProperty("basedir", dir.getAbsolutePath());
			project.init();
			ProjectHelper.configureProject(project, build);
			project.executeTarget("run");
		} finally {
			System.out.print(out.toString("UTF-8"));
		}
		return out.toString("UTF-8");
	}

	/** Writes content as UTF-8 to path (relative to dir), creating the parent folders; returns the file. */
	public static File write(File dir, String path, String content) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The file's content as UTF-8 text. */
	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
