package oz.util.file;

import java.io.File;

/**
 * Paths in the one form the server keeps them in: '/' separators, no doubled separators.
 */
public class FilePathUtil {

	/**
	 * Turns '\' into '/' and collapses runs of separators into one, so "a\\b//c" gives "a/b/c"; null
	 * stays null.
	 */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(path.length());
		// last starts at 0, so a leading '/' is kept.
		char last = 0;
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '\\') {
				c = '/';
			}
			if (c != '/' || last != '/') {
				sb.append(c);
			}
			// last holds the converted char, so a mixed run like "\/" also collapses to one '/'.
			last = c;
		}
		return sb.toString();
	}

	/**
	 * The normalized path with this platform's file separator, for java.io.File.
	 */
	public static String unixToLocal(String path) {
		String normalized = normalizePath(path);
		// "a//b" gives a\b on Windows and a/b elsewhere.
		return normalized == null ? null : normalized.replace('/', File.separatorChar);
	}
}
