package oz.framework.log;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the files of one log in its folder: the log file and its rolled copies (names that start
 * with the log's name), modified at or after a given time.
 */
class LogFileFilter implements FileFilter {

	private final String logName;

	private final long modifiedAfter;

	LogFileFilter(OZLogManager manager, String logName, long modifiedAfter) {
		this.logName = logName;
		this.modifiedAfter = modifiedAfter;
	}

	public boolean accept(File file) {
		// A plain prefix match, so log "app" also takes "app.log.1" and "application.log".
		// Directories are skipped.
		return file.isFile() && file.getName().startsWith(logName) && file.lastModified() >= modifiedAfter;
	}
}
