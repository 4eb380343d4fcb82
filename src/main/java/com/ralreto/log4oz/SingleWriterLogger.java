/*
 * Shared single instance that writes only plain info messages to one rolling file writer, each as
 * an INFO packet with empty categories and a trailing CRLF. All other levels are ignored, and the
 * LogWriterManager threshold is bypassed. setRollingFileWriter must be called before info,
 * writePacket or release, which all use the writer directly.
 */
package com.ralreto.log4oz;

import com.ralreto.log4oz.file.RollingFileWriter;

public class SingleWriterLogger implements OZLog {

	private static SingleWriterLogger instance = null;

	private LogWriter writer = null;

	public static SingleWriterLogger getInstance() {
		if (instance == null) {
			instance = new SingleWriterLogger();
		}
		return instance;
	}

	private SingleWriterLogger() {

	}

	public void fatal(Object o) {
		// ignore
	}

	public void fatal(Object o, Throwable e) {
		// ignore
	}

	public void error(Object o) {
		// ignore
	}

	public void error(Object o, Throwable e) {
		// ignore
	}

	public void warn(Object o) {
		// ignore
	}

	public void warn(Object o, Throwable e) {
		// ignore
	}

	public void info(Object o) {
		// The line ending is added here rather than left to the writer, so a message of done is
		// written as done followed by a carriage return and a line feed.
		OZLogPacket info = new OZLogPacket("", "", LogWriterManager.INFO, o.toString() + "\r\n", null);
		writePacket(info);
	}

	public void info(Object o, Throwable e) {
		// ignore
	}

	public void debug(Object o) {
		// ignore
	}

	public void debug(Object o, Throwable e) {
		// ignore
	}

	public boolean isDebugEnabled() {
		return false;
	}

	public void setPriority(String priority) {
		// ignore
	}

	public void removeAllAppenders() {
		// ignore
	}

	public void writePacket(OZLogPacket packet) {
		writer.writeLog(packet);
	}

	public void setRollingFileWriter(String fullFileName, boolean append, int maxBackupIndex, long maxFileSize, boolean immediateFlush) {
		writer = new RollingFileWriter(fullFileName, append, maxBackupIndex, maxFileSize, immediateFlush);
	}

	public void release() {
		writer.release();
	}
}
