/*
 * Static logging facade. d and e skip any tag in the ignore set, otherwise pass the message to the
 * active LogInterface: the public logInterface field when set, else a default that prints to
 * standard output or standard error. Each message gets a class and line suffix taken from the call
 * stack at the depth the interface's getCodePosition returns.
 */
package chat.utils;

import java.util.Arrays;
import java.util.TreeSet;

public class Log {
	/**
	 * With natural ordering, a null tag makes the lookup throw NullPointerException.
	 */
	private static TreeSet<String> ignoreTags = new TreeSet<>();
	
	public static boolean isIgnored(String tag) {
		return ignoreTags.contains(tag);
	}

	public static void ignore(String tag) {
		ignoreTags.add(tag);
	}

	public static void setIgnoreTag(String... ignoreTags) {
		// Replaces the whole ignore set rather than adding to it.
		Log.ignoreTags.clear();
		Log.ignoreTags.addAll(Arrays.asList(ignoreTags));
	}

	public static void d(String tag, String msg) {
		if (!isIgnored(tag)) {
			LogInterface log = getLog();
			log.d(tag, msg + getCodePosition(log.getCodePosition()));
		}
	}

	public static void e(String tag, String msg) {
		if (!isIgnored(tag)) {
			LogInterface log = getLog();
			log.e(tag, msg + getCodePosition(log.getCodePosition()));
		}
	}

	/**
	 * Any code may set this; while it is null, getLog falls back to defaultInterface.
	 */
	public static LogInterface logInterface = null;
	private static LogInterface defaultInterface = new LogInterface() {
		@Override
		public void e(String tag, String msg) {
			System.err.println("[" + tag + "]" + msg);
		}

		@Override
		public void d(String tag, String msg) {
			System.out.println("[" + tag + "]" + msg);
		}

		@Override
		public int getCodePosition() {
			// 1 makes the suffix name the code that called Log.d or Log.e.
			return 1;
		}
	};

	private static LogInterface getLog() {
		return logInterface == null ? defaultInterface : logInterface;
	}

	public static String getCodePosition() {
		return getCodePosition(1);
	}

	public static String getCodePosition(int index) {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// With the usual frame layout (getStackTrace, this method, its caller), index + 2 skips
		// the first two frames: index 1 from Log.d reaches the code that called Log.d. Math.abs
		// and the modulo keep the index in range, e.g. index 4 on a 5-frame stack wraps to frame
		// 1.
		StackTraceElement stackTraceElement = stackTrace[Math.abs(index+2) % stackTrace.length];
		String className = stackTraceElement.getClassName();
		int lineNum = stackTraceElement.getLineNumber();
		return "[class:"+className+" | line:"+lineNum+"]";
	}

	/**
	 * Prints each frame through d, so an ignored tag silences them all, and the list includes the
	 * frames of getStackTrace and this method.
	 */
	public static void printStackTrace(String tag) {
		StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
		for (StackTraceElement stackTraceElement : stackTraces) {
			d(tag, stackTraceElement.toString());
		}
	}

	public interface LogInterface {
		void e(String tag, String msg);

		void d(String tag, String msg);
		
		int getCodePosition();
	}
}
