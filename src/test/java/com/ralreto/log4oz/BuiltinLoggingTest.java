/*
 * Checks the built-in log writer manager, a singleton both cases share: a size-rolled file writer
 * honours the manager's priority, rolls over into at most two numbered backups, and keeps logging
 * once a file that could not be opened at first can be. The After method releases and clears the
 * writers and resets the priority to DEBUG, so no case inherits another's writer or level.
 */
package com.ralreto.log4oz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuiltinLoggingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearWriters() {
		LogWriterManager.getInstance().releaseAll();
		LogWriterManager.getInstance().clearWriters();
		LogWriterManager.getInstance().setPriorityByName("DEBUG");
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void sizeWriterKeepsThePriorityAndRollsOver() throws Exception {
		File log = new File(tmp.getRoot(), "server_oz.log");
		LogWriterManager manager = LogWriterManager.getInstance();
		manager.setPriorityByName("INFO");
		// file, append, backups, max size, immediate flush, encoding: as LogConfigurator passes them
		manager.addSizeFileWriter(log.getPath(), false, 2, 300, true, "UTF-8");

		// The asserted lines show only the last part of the dotted name, Server, being printed.
		OZLog logger = new ShortNameLogger("oz.server.Server");
		logger.debug("not written");
		logger.info("started");
		// Each line ends with CRLF, as the expected text shows.
		assertTrue(read(log).endsWith(" INFO  Server - started\r\n"));
		assertFalse(read(log).contains("not written"));

		for (int i = 0; i < 10; i++) {
			IllegalStateException e = new IllegalStateException("cause " + i);
			// Entries have empty stack traces, yet ten of them pass the 300-byte limit often
			// enough to fill both backups, and no .3 appears since backups is 2.
			e.setStackTrace(new StackTraceElement[0]);
			logger.error("error number " + i, e);
		}
		assertTrue(new File(log.getPath() + ".1").exists());
		assertTrue(new File(log.getPath() + ".2").exists());
		assertFalse(new File(log.getPath() + ".3").exists());
		assertTrue(read(log).contains("ERROR Server - error number 9"));
		assertTrue(read(log).contains("java.lang.IllegalStateException: cause 9"));
		// The manager keeps the path of its file writer in logFileName.
		assertEquals(manager.logFileName, log.getPath());
	}

	@Test
	public void aLogFileThatCantBeOpenedStopsNeitherTheSetUpNorTheLogging() throws Exception {
		// the log folder's place is taken by a file, so the log can't be opened until it is a folder
		File folder = tmp.newFile("logs");
		File log = new File(folder, "server_oz.log");
		LogWriterManager manager = LogWriterManager.getInstance();
		manager.addSizeFileWriter(log.getPath(), false, 2, 300, true, "UTF-8");

		OZLog logger = new ShortNameLogger("oz.server.Server");
		logger.info("not written");
		// Once the file is a folder, a later message opens the log, so a failed open stops neither
		// the set up nor later writes.
		folder.delete();
		folder.mkdir();
		logger.info("written");
		assertTrue(read(log).endsWith(" INFO  Server - written\r\n"));
		assertFalse(read(log).contains("not written"));
	}
}
