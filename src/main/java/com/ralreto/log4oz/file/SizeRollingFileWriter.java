/*
 * Writes formatted log records to one file and, once the counted length reaches maxFileSize,
 * shifts the numbered backups up by one and starts a new file. The count starts from the file's
 * byte length, then grows by the character count of each record and throwable, so with a
 * multi-byte encoding it differs from the bytes on disk. writeLog and the rollover it triggers run
 * under the instance lock.
 */
package com.ralreto.log4oz.file;

import com.ralreto.log4oz.LogWriter;
import com.ralreto.log4oz.OZLogPacket;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import oz.util.SortProperties;

/**
 * This class will split the log file if file is bigger than defined length
 */
public class SizeRollingFileWriter implements LogWriter {

	private TimestampLayout layout = null;

	private BufferedWriter out = null;

	private final String fileName;

	private final boolean append;

	private final int maxBackupIndex;

	private final long maxFileSize;

	private final boolean immediateFlush;

	private long fileLength = 0;

	private final String encoding;

	private final int bufferSize = 8 * 1024;

	public SizeRollingFileWriter(String fileName, boolean append,
			int maxBackupIndex, long maxFileSize, boolean immediateFlush,
			String encoding) throws UnsupportedEncodingException {

		this.fileName = fileName;
		this.append = append;
		this.maxBackupIndex = maxBackupIndex;
		this.maxFileSize = maxFileSize;
		this.immediateFlush = immediateFlush;
		this.encoding = encoding;

		layout = new TimestampLayout();
		// openFile may leave out null; writeLog then retries the open on each call.
		openFile();
		initFileLength();
	}

	/**
	 * writes log to file
	 * 
	 * @param packet
	 *            the information to log
	 * 
	 */
	public synchronized void writeLog(OZLogPacket packet) {
		try {
			String message = layout.format(packet);
			if (out == null) {
				openFile();
				if (out == null)
					return;
			}
			out.write(message);
			fileLength += message.length();
			if (packet.isThrowable()) {
				String throwable = packet.getThrowable();
				out.write(throwable);
				fileLength += throwable.length();
			}
			if (immediateFlush)
				out.flush();

			// Flushing first puts the whole record into the file being rotated; the count restarts
			// at 0 even when the reopened file keeps old content.
			if (fileLength >= maxFileSize) {
				out.flush();
				fileLength = 0;
				rollOver();
			}
		} catch (IOException e) {
		}
	}

	/* setProperty Do nothing for SizeRollingFileWriter */
	public void setProperty(SortProperties p) throws Exception {
	}

	private void rollOver() throws IOException {
		closeWriter();
		// Example with maxBackupIndex 3: .3 is deleted, .2 becomes .3, .1 becomes .2, and the live
		// file becomes .1. With 0 nothing is renamed and openFile reopens the same file,
		// truncating it unless append is set.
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
		try {
			openFile();
		} catch (UnsupportedEncodingException e) {
			// rollOver declares only IOException, so an encoding error is wrapped; writeLog
			// discards it.
			throw new IOException(e.toString());
		}
	}

	private void openFile() throws UnsupportedEncodingException {
		try {
			if (encoding == null || encoding.length() == 0) {
				FileOutputStream ostream = new FileOutputStream(fileName,
						append);
				OutputStreamWriter osw = new OutputStreamWriter(ostream);
				out = new BufferedWriter(osw, bufferSize);
			} else {
				FileOutputStream ostream = new FileOutputStream(fileName,
						append);
				OutputStreamWriter osw = new OutputStreamWriter(ostream,
						encoding);
				out = new BufferedWriter(osw, bufferSize);
			}
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException extends IOException, so it is caught first to reach the
			// caller instead of being printed as a failed open.
			throw e;
		} catch (IOException e) {
			out = null;
			System.err.println("Could not open log file " + fileName + ": " + e);
		}
	}

	private void initFileLength() {
		File file = new File(fileName);
		// A missing file gives 0, so the count starts empty.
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
	 * release resources ,which is actually closes the file stream
	 */
	public void release() {
		closeWriter();
	}
}
