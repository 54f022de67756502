/*
 * Runs a reboot script from the parent of the working directory, choosing a cmd script on Windows
 * and a shell script elsewhere, starts daemon threads to drain its output and then exits this JVM
 * with status 0.
 */
package com.peldaria.enterprise.util;

import java.io.File;
import java.io.InputStream;

public class Reboot {
	public static boolean RebootPeldaria() {

		try {
			String[] cmd;
			if (System.getProperty("os.name").contains("Windows")) {
				cmd = new String[] { "cmd","/c", "Peldaria.cmd" , "reboot"};
			} else {
				cmd =  new String[] { "./Peldaria.sh", "reboot", ">", "nul", "2>&1" };
			}
			Runtime rt = Runtime.getRuntime();
			System.out.println(new File("..") );
			System.out.println(new File("..").getName() );
			System.out.println(new File("..").getCanonicalFile() );

			Process p = rt.exec(cmd, null, new File("..").getCanonicalFile());
			new PrintData(p.getInputStream()).start();
			new PrintData(p.getErrorStream()).start();
			System.exit(0);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads and discards everything from one process stream so the child does not block on a full
	 * pipe; as a daemon it does not keep the JVM running.
	 */
	public static class PrintData extends Thread {
		InputStream mystream;

		public PrintData(InputStream is) {
			mystream = is;
			setDaemon(true);
		}

		@Override
		public void run() {
			byte[] bt = new byte[1000];
			try {
				while (mystream.read(bt) != -1)
					Thread.yield();
			} catch (Exception e) {
			}

		}
	}

}
