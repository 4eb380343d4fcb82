package oz.script.js;

import com.ralreto.log4oz.OZLog;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ozs.org.mozilla.javascript.Context;
import ozs.org.mozilla.javascript.Function;
import ozs.org.mozilla.javascript.Scriptable;
import ozs.org.mozilla.javascript.ScriptableObject;

/**
 * Global scope object that exposes the logging functions named by getFunctions to scripts.
 */
public class GlobalFunctions extends ScriptableObject {
	/**
	 * Class name of the global scope object
	 *
	 * @return String
	 */
	public String getClassName() {
		return "global";
	}

	/**
	 * getFunctions
	 *
	 * @return String[]
	 */
	public static String[] getFunctions() {
		// These names must match the static method names below.
		return new String[] { "_INFO", "_DEBUG", "_ERROR" };
	}

	/**
	 * _INFO
	 *
	 * @param cx Context
	 * @param thisObj Scriptable
	 * @param args Object[]
	 * @param funObj Function
	 */
	public static void _INFO(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		// A new formatter is made on each call because SimpleDateFormat instances are not shared
		// between threads.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		if (args != null && args.length > 0) {
			// Scope property OZLOG must hold an OZLog. If it holds anything else, the cast throws
			// ClassCastException. LOGS is optional: writes to it are skipped unless it is a
			// PrintWriter.
			OZLog ozlog = (OZLog) ScriptableObject.getProperty(thisObj, "OZLOG");
			Object objLogs = ScriptableObject.getProperty(thisObj, "LOGS");
			PrintWriter logs = null;
			if (objLogs instanceof PrintWriter) {
				logs = (PrintWriter) objLogs;
			}

			for (int i = 0; i < args.length; i++) {
				ozlog.info(args[i]);
				if (logs != null) {
					logs.println("INFO " + df.format(new Date(System.currentTimeMillis())) + " " + args[i]);
				}
			}
		}
	}

	/**
	 * _DEBUG
	 *
	 * @param cx Context
	 * @param thisObj Scriptable
	 * @param args Object[]
	 * @param funObj Function
	 */
	public static void _DEBUG(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		if (args != null && args.length > 0) {
			OZLog ozlog = (OZLog) ScriptableObject.getProperty(thisObj, "OZLOG");
			Object objLogs = ScriptableObject.getProperty(thisObj, "LOGS");
			PrintWriter logs = null;
			if (objLogs instanceof PrintWriter) {
				logs = (PrintWriter) objLogs;
			}

			for (int i = 0; i < args.length; i++) {
				ozlog.debug(args[i]);
				if (logs != null) {
					logs.println("DEBUG " + df.format(new Date(System.currentTimeMillis())) + " " + args[i]);
				}
			}
		}
	}

	/**
	 * _ERROR
	 *
	 * @param cx Context
	 * @param thisObj Scriptable
	 * @param args Object[]
	 * @param funObj Function
	 */
	public static void _ERROR(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		if (args != null && args.length > 0) {
			OZLog ozlog = (OZLog) ScriptableObject.getProperty(thisObj, "OZLOG");
			Object objLogs = ScriptableObject.getProperty(thisObj, "LOGS");
			PrintWriter logs = null;
			if (objLogs instanceof PrintWriter) {
				logs = (PrintWriter) objLogs;
			}

			for (int i = 0; i < args.length; i++) {
				ozlog.error(args[i]);
				if (logs != null) {
					logs.println("ERROR " + df.format(new Date(System.currentTimeMillis())) + " " + args[i]);
				}
			}
		}
	}

	/**
	 * help
	 */
	public void help() {
	}

	/**
	 * print
	 *
	 * @param cx Context
	 * @param thisObj Scriptable
	 * @param args Object[]
	 * @param funObj Function
	 */
	static public void print(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		// Arguments are separated by single spaces and followed by one newline, so zero arguments
		// print an empty line.
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				System.out.print(" ");
			}

			String s = Context.toString(args[i]);
			System.out.print(s);
		}
		System.out.println();
	}

	/**
	 * quit
	 */
	public void quit() {
	}

	/**
	 * version
	 *
	 * @param cx Context
	 * @param thisObj Scriptable
	 * @param args Object[]
	 * @param funObj Function
	 * @return double
	 */
	public static double version(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		// Returns the language version that was active before this call. The first argument, when
		// given, is truncated to int and becomes the new version.
		double prev = cx.getLanguageVersion();
		if (args.length > 0) {
			double d = Context.toNumber(args[0]);
			cx.setLanguageVersion((int) d);
		}
		return prev;
	}
}
