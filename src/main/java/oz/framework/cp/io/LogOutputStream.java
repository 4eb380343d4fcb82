package oz.framework.cp.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.ralreto.log4oz.OZLog;
import com.ralreto.log4oz.console.ConsoleWriter;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Passes what is printed to it on to the server log, one log line for each printed line. What the
 * log itself prints is dropped: what the log's console writer writes, which stands in the log already,
 * and whatever else prints while a line is being logged. Lines printed before the log manager stands
 * are held until it does.
 */
public class LogOutputStream extends OutputStream {

	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	/**
	 * Set while held lines go to the log, so anything printed meanwhile on this thread (the
	 * logger's own output included) is dropped.
	 */
	private boolean logging = false;

	/**
	 * Lines printed before OZLogManager has an instance, kept in order until one is logged.
	 */
	private final List<String> held = new ArrayList<String>();

	public synchronized void write(int b) {
		if (logging) {
			return;
		}
		// Only \n ends a line and \r is dropped, so CRLF and LF give the same text; a blank line
		// logs an empty string.
		if (b == '\n') {
			flushLine();
		} else if (b != '\r') {
			line.write(b);
		}
	}

	public synchronized void write(byte[] b, int off, int len) throws IOException {
		// Output that comes from the log's ConsoleWriter is dropped. Other output goes byte by
		// byte through write(int).
		if (!StackWalker.getInstance().walk(frames -> frames.anyMatch(f -> f.getClassName().equals(ConsoleWriter.class.getName())))) {
			super.write(b, off, len);
		}
	}

	private void flushLine() {
		held.add(line.toString());
		line.reset();
		logging = true;
		try {
			// Without a log manager the lines stay held, and the next line tries again.
			if (!OZLogManager.hasInstance()) {
				return;
			}
			OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".stdout");
			for (String text : held) {
				logger.info(text);
			}
			held.clear();
		} finally {
			// Reset even when the logger throws, so later output is not dropped for good.
			logging = false;
		}
	}
}
