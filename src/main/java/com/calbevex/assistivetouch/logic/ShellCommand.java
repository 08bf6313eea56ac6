package com.calbevex.assistivetouch.logic;

import com.calbevex.simpletools.common.exception.SuNotAvailableException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * A long-lived shell process; each writeln feeds it one command line on its stdin.
 */
public class ShellCommand {
	private Process process;
	private DataOutputStream os;

	/**
	 * Starts the shell, e.g. "su". A shell that cannot be started throws SuNotAvailableException.
	 */
	public ShellCommand(String shell) throws SuNotAvailableException {
		try {
			process = Runtime.getRuntime().exec(shell);
		} catch (IOException e) {
			throw new SuNotAvailableException(e);
		}
		// One stdin for the whole object, so every writeln goes to the same shell and later
		// commands see the state left by earlier ones.
		os = new DataOutputStream(process.getOutputStream());
	}

	public void writeln(String command) throws IOException {
		// Without the newline the shell never runs the line. The flush sends it now instead of
		// when the buffer fills.
		os.writeBytes(command + "\n");
		os.flush();
	}

	/**
	 * Closes stdin, which ends the shell, then stops the process.
	 */
	public void release() {
		try {
			// A failed close is only logged, so destroy still runs.
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		process.destroy();
	}

	/**
	 * True when an executable su is found on the PATH.
	 */
	public static boolean isRootAvailable() {
		String path = System.getenv("PATH");
		// Without a PATH no su can be found.
		if (path == null) {
			return false;
		}
		for (String dir : path.split(File.pathSeparator)) {
			File su = new File(dir, "su");
			if (su.isFile() && su.canExecute()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parts are joined with no separator: ("ls", " -l") gives "ls -l", so callers supply the
	 * spaces. A null part appends "null".
	 */
	public static String buildCommand(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}
}
