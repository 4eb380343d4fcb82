package com.ralreto.log4oz.file;

import com.ralreto.log4oz.LogWriter;
import com.ralreto.log4oz.OZLogPacket;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import oz.util.SortProperties;

/**
 * Writes the raw packet messages to a file and rolls the file over into
 * numbered backups once it reaches the defined length.
 * 
 */
public class RollingFileWriter implements LogWriter {

	private BufferedWriter out = null;

	private final String fileName;

	private final boolean append;

	private final int maxBackupIndex;

	private final long maxFileSize;

	private final boolean immediateFlush;

	private long fileLength = 0;

	private final int bufferSize = 8 * 1024;

	public RollingFileWriter(String fileName, boolean append,
			int maxBackupIndex, long maxFileSize, boolean immediateFlush) {
		this.fileName = fileName;
		this.append = append;
		this.maxBackupIndex = maxBackupIndex;
		this.maxFileSize = maxFileSize;
		this.immediateFlush = immediateFlush;
		openFile();
		// Runs after openFile, so a file truncated because append is false starts the count at 0.
		initFileLength();
	}

	/**
	 * writeLog(packet:OZLogPacket):void function directly writes the
	 * message of the packet
	 * 
	 * @param packet
	 *            the packet to write
	 */
	public synchronized void writeLog(OZLogPacket packet) {
		try {
			// Writes only the message text. No timestamp, level or line ending is added, and any
			// throwable text is not written.
			String message = packet.getMessage();
			if (out == null) {
				openFile();
				if (out == null)
					return;
			}
			out.write(message);
			fileLength += message.length();
			if (immediateFlush)
				out.flush();
			// Checked after writing, so the file can exceed maxFileSize by one message before it
			// rolls.
			if (fileLength >= maxFileSize) {
				out.flush();
				fileLength = 0;
				rollOver();
			}
		} catch (IOException e) {
		}
	}

	public void setProperty(SortProperties p) throws Exception {
	}

	/**
	 * Same backup shift as SizeRollingFileWriter: fileName.N is deleted, each lower index moves up
	 * by one, and fileName becomes fileName.1.
	 */
	private void rollOver() {
		closeWriter();
		if (maxBackupIndex > 0) {
			File file = new File(fileName +
					'.' + maxBackupIndex);
			if (file.exists()) {
				file.delete();
			}
			for (int i = maxBackupIndex - 1; i >= 1; i--) {
				File file2 = new File(fileName
						+ "." + i);
				if (file2.exists()) {
					File target = new File(fileName
							+ '.' + (i + 1));
					file2.renameTo(target);
				}
			}
			File file2 = new File(fileName +
					"." + 1);
			File file3 = new File(fileName);
			file3.renameTo(file2);
		}
		openFile();
	}

	/**
	 * openFile:void opens the file for logging
	 */
	public void openFile() {
		try {
			FileOutputStream ostream = new FileOutputStream(fileName, append);
			// Uses the platform default charset; this writer takes no encoding.
			OutputStreamWriter osw = new OutputStreamWriter(ostream);
			out = new BufferedWriter(osw, bufferSize);
		} catch (IOException e) {
			out = null;
			System.err.println("Could not open log file " + fileName + ": " + e);
		}
	}

	/**
	 * initFileLength:void used to initialize the length of the file
	 */
	private void initFileLength() {
		File file = new File(fileName);
		fileLength = file.length();
	}

	private void closeWriter() {
		if (this.out != null) {
			try {
				this.out.flush();
				this.out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * release:void closes the logging stream
	 */
	public void release() {
		closeWriter();
	}
}
