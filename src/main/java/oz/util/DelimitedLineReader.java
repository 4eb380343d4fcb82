package oz.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A BufferedReader whose lines end with a given delimiter, such as "|" or "\r\n", instead of a line
 * break.
 */
public class DelimitedLineReader extends BufferedReader {

	/**
	 * Matched as an exact char sequence; an empty one never matches, so readLine then returns the
	 * rest of the input.
	 */
	private final char[] delimiter;

	public DelimitedLineReader(Reader in, char[] delimiter) {
		super(in);
		this.delimiter = delimiter;
	}

	/**
	 * The text up to the next delimiter, which is dropped; null at the end of the input.
	 */
	public String readLine() throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		// The tail is checked after every char, so a delimiter split across buffer refills is
		// still found.
		while ((c = read()) >= 0) {
			line.append((char) c);
			if (endsWithDelimiter(line)) {
				// With delimiter "\r\n", the text "ab\r\n" gives "ab".
				line.setLength(line.length() - delimiter.length);
				return line.toString();
			}
		}
		// Text after the last delimiter is a final line; input ending right on a delimiter gives
		// no extra empty line.
		return line.length() == 0 ? null : line.toString();
	}

	private boolean endsWithDelimiter(StringBuffer line) {
		int start = line.length() - delimiter.length;
		if (delimiter.length == 0 || start < 0) {
			return false;
		}
		for (int i = 0; i < delimiter.length; i++) {
			if (line.charAt(start + i) != delimiter[i]) {
				return false;
			}
		}
		return true;
	}
}
