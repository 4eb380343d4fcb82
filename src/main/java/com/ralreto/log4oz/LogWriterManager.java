/*
 * Process-wide dispatcher that holds a priority threshold and an ordered list of writers. Loggers
 * build packets and call writePacket, which forwards each packet whose priority reaches the
 * threshold to every writer, in the order they were added. Writers are added through the console,
 * file, size-rolling and reflective custom methods. releaseAll frees them but keeps them in the
 * list, and clearWriters empties the list without releasing them, so a caller that wants both must
 * call releaseAll first.
 */
package com.ralreto.log4oz;

import com.ralreto.log4oz.console.ConsoleWriter;
import com.ralreto.log4oz.file.DailyRollingFileWriter;
import com.ralreto.log4oz.file.SizeRollingFileWriter;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * LogWriterManager 클래스
 * 
 * 로그 출력 관련 클래스
 * 
 */
public class LogWriterManager {

	/**
	 * Higher numbers mean more severe; a packet passes when its value is at least the threshold.
	 */
	public static final int FATAL = 9;
	public static final int ERROR = 7;
	public static final int WARN = 5;
	public static final int INFO = 3;
	public static final int DEBUG = 1;

	private int priority;
	/**
	 * Path of the most recently added file writer; it stays null if only console or custom writers
	 * exist.
	 */
	public String logFileName;
	private Vector writers;

	private String version;

	private static LogWriterManager instance = null;

	public static LogWriterManager getInstance() {
		if (instance == null) {
			instance = new LogWriterManager();
		}
		return instance;
	}

	private LogWriterManager() {
		priority = DEBUG;
		logFileName = null;
		writers = new Vector();

		version = OZSERVERFRAMEWORKVER.getLogVer();
	}

	public void writePacket(OZLogPacket packet) {
		// Example: a threshold of WARN (5) drops an INFO (3) packet and writes an ERROR (7) one.
		if (priority <= packet.getPriority()) {
			int lnth = writers.size();
			for (int i = 0; i < lnth; i++) {
				((LogWriter) writers.elementAt(i)).writeLog(packet);
			}
		}
	}

	public boolean isPriorityEnabled(int priority) {
		if (this.priority <= priority) {
			return true;
		}
		return false;
	}

	public boolean isDebugLevel() {
		if (this.priority == DEBUG) {
			return true;
		}
		return false;
	}

	/**
	 * The match ignores case; null or any unrecognized name, such as TRACE, falls back to DEBUG,
	 * the most verbose level.
	 */
	public void setPriorityByName(String priorityName) {
		if ("FATAL".equalsIgnoreCase(priorityName)) {
			this.priority = FATAL;
		} else if ("ERROR".equalsIgnoreCase(priorityName)) {
			this.priority = ERROR;
		} else if ("WARN".equalsIgnoreCase(priorityName)) {
			this.priority = WARN;
		} else if ("INFO".equalsIgnoreCase(priorityName)) {
			this.priority = INFO;
		} else {
			this.priority = DEBUG;
		}
	}

	public static String priorityName(int priority) {
		switch (priority) {
		case 9:
			return "FATAL";
		case 7:
			return "ERROR";
		case 5:
			// WARN and INFO carry a trailing space so that every name is five characters wide.
			return "WARN ";
		case 3:
			return "INFO ";
		default :
			return "DEBUG";
		}
	}

	public void addConsoleWriter(String encode) throws UnsupportedEncodingException {
		ConsoleWriter consoleWriter = null;
		// A null or empty encoding uses the writer's no-argument constructor.
		if (encode != null && encode.length() != 0) {
			consoleWriter = new ConsoleWriter(encode);
		} else {
			consoleWriter = new ConsoleWriter();
		}
		writers.addElement(consoleWriter);
	}

	public void addSizeFileWriter(String fileName, boolean append, int maxBackupIndex, long maxFileSize, boolean immediateFlush, String encoding) throws UnsupportedEncodingException {
		this.logFileName = fileName;

		SizeRollingFileWriter sizeFileWriter = null;
		sizeFileWriter = new SizeRollingFileWriter(fileName, append, maxBackupIndex, maxFileSize, immediateFlush, encoding);
		writers.addElement(sizeFileWriter);
	}

	public void addFileWriter(String fileName, boolean append, String datePattern, boolean immediateFlush, String encoding) throws UnsupportedEncodingException {
		this.logFileName = fileName;

		DailyRollingFileWriter fileLogWriter = null;
		fileLogWriter = new DailyRollingFileWriter(fileName, append, datePattern, immediateFlush, encoding);
		writers.addElement(fileLogWriter);
	}

	public void addCustomWriter(String writerClass, SortProperties properties) throws Exception {
		try {
			LogWriter writer = (LogWriter)Class.forName(writerClass).newInstance();
			writer.setProperty(properties);
			// The writer is added only after setProperty succeeds, so a failed configuration
			// leaves the list unchanged.
			writers.addElement(writer);
		} catch (Exception e) {
			throw e;
		}
	}

	public void releaseAll() {
		Enumeration enums = writers.elements();
		LogWriter writer;
		while (enums.hasMoreElements()) {
			writer = (LogWriter) enums.nextElement();
			writer.release();
		}
	}

	public void clearWriters() {
		if (writers.size() > 0) {
			writers.removeAllElements();
		}
	}

}
