/*
 * Shared single instance that sends only plain info messages, as INFO packets with empty
 * categories, to a primary writer and, when one is configured, to a second writer. Every other
 * level, and info with a throwable, is dropped, and the LogWriterManager threshold is never
 * checked. A primary writer must be set through one of the two primary setters before info,
 * writePacket or release is called, because all three use it without a null check.
 */
package com.ralreto.log4oz;

import com.ralreto.log4oz.file.DailyRollingFileWriter;
import com.ralreto.log4oz.file.RollingFileWriter;

import java.io.UnsupportedEncodingException;

import oz.util.SortProperties;

public class DualWriterLogger implements OZLog {

	private static DualWriterLogger instance = null;

	private LogWriter primaryWriter = null;

	private LogWriter secondaryWriter = null;

	/**
	 * Created lazily on the first call; later calls return the same object with its writers.
	 */
	public static DualWriterLogger getInstance() {
		if (instance == null)
			instance = new DualWriterLogger();
		return instance;
	}

	private DualWriterLogger() {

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
		OZLogPacket info = new OZLogPacket("", "", LogWriterManager.INFO, o.toString(), null);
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
		// The same packet object goes to both writers, primary first.
		primaryWriter.writeLog(packet);
		if (secondaryWriter != null) {
			secondaryWriter.writeLog(packet);
		}
	}

	public void setPrimaryRollingFile(String fullFileName, boolean append, int maxBackupIndex, long maxFileSize, boolean immediateFlush) {
		primaryWriter = new RollingFileWriter(fullFileName, append, maxBackupIndex, maxFileSize, immediateFlush);
	}

	public void setPrimaryFileWriter(String fullFileName, boolean append, String datePattern, boolean immediateFlush) throws UnsupportedEncodingException {
		// Passes an empty encoding string, whereas LogWriterManager forwards the caller's
		// encoding.
		primaryWriter = new DailyRollingFileWriter(fullFileName, append, datePattern, immediateFlush, "");
	}

	public void setSecondaryWriter(String writerClass, SortProperties properties) throws Exception {
		try {
			secondaryWriter = (LogWriter)Class.forName(writerClass).newInstance();
			secondaryWriter.setProperty(properties);
		} catch (Exception e) {
			// On any failure in loading, instantiation or setProperty, the secondary is cleared
			// before rethrowing, so output goes on to the primary only.
			secondaryWriter = null;
			throw e;
		}
	}

	public void release() {
		primaryWriter.release();
		if (secondaryWriter != null) {
			secondaryWriter.release();
		}
	}

}
