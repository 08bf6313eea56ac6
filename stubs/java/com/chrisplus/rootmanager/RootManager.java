/*
 * Stand-in for the RootManager library (com.chrisplus.rootmanager). It does the work through the
 * device's su, found on the PATH, as the library does: each command runs in its own su shell.
 */
package com.chrisplus.rootmanager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class RootManager {
	private static RootManager instance;

	public static synchronized RootManager getInstance() {
		if (instance == null) {
			instance = new RootManager();
		}
		return instance;
	}

	/** True when an executable su is on the PATH. */
	public boolean hasRooted() {
		String path = System.getenv("PATH");
		if (path != null) {
			for (String dir : path.split(File.pathSeparator)) {
				if (new File(dir, "su").canExecute()) {
					return true;
				}
			}
		}
		return false;
	}

	/** Asks su for root by running a harmless command; true when su grants it. */
	public boolean grantPermission() {
		return hasRooted() && runCommand("id");
	}

	/** Writes a PNG of the screen to path; true when the file is there. */
	public boolean screenCap(String path) {
		new File(path).getParentFile().mkdirs();
		return runCommand("screencap -p " + path) && new File(path).isFile();
	}

	/** Runs one command as root; true when it exits with 0. */
	public boolean runCommand(String command) {
		try {
			Process process = Runtime.getRuntime().exec("su");
			OutputStream os = process.getOutputStream();
			os.write((command + "\nexit\n").getBytes());
			os.close();
			return process.waitFor() == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
