/*
 * Gives static log entry points that take a source object, a short level, a long code and zero to
 * four extra arguments.
 */
package cn.bmob.protocol;

/**
 * Every log overload writes nothing.
 */
public final class Logger {
	private static volatile Bootstrap bootstrap = null;

	public static void log(Object source, short level, long code) {
	}

	public static void log(Object source, short level, long code, Object arg1) {
	}

	public static void log(Object source, short level, long code, Object arg1,
			Object arg2) {
	}

	public static void log(Object source, short level, long code, Object arg1,
			Object arg2, Object arg3) {
	}

	public static void log(Object source, short level, long code, Object arg1,
			Object arg2, Object arg3, Object arg4) {
	}

	private static String NULL_TEXT = "<null>";
}
