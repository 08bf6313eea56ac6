package cn.bmob.protocol;

/**
 * Every log overload only does a volatile read of logMask and writes nothing.
 */
public final class Logger {
	private static volatile Bootstrap bootstrap = null;
	private static volatile long logMask = -8388609L;

	// The log methods only read the mask and write nothing.
	public static void log(Object source, short level, long code) {
		long mask = logMask;
	}

	public static void log(Object source, short level, long code, Object arg1) {
		long mask = logMask;
	}

	public static void log(Object source, short level, long code, Object arg1,
			Object arg2) {
		long mask = logMask;
	}

	public static void log(Object source, short level, long code, Object arg1,
			Object arg2, Object arg3) {
		long mask = logMask;
	}

	public static void log(Object source, short level, long code, Object arg1,
			Object arg2, Object arg3, Object arg4) {
		long mask = logMask;
	}

	private static String NULL_TEXT = "<null>";
}
