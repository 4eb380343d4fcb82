package oz.uds.basic;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Splits the text of a data store into fields. Unlike StringTokenizer, an empty field between two
 * dividers is kept, so the columns of a row stay in place.
 */
public final class UDSStringToken {

	/**
	 * Only static methods, so no instance is made.
	 */
	private UDSStringToken() {}

	/**
	 * Splits str at each occurrence of div; with trim, each field is trimmed.
	 */
	public static String[] split(String div, String str, boolean trim) {
		// div is matched as a whole string, not as a set of characters: split(",", "a,,b", false)
		// gives {"a", "", "b"}.
		Vector fields = new Vector();
		int start = 0, end;
		while ((end = str.indexOf(div, start)) >= 0) {
			fields.addElement(field(str.substring(start, end), trim));
			start = end + div.length();
		}
		// The text after the last divider is always a field, so n dividers give n+1 fields and
		// "a," gives {"a", ""}.
		fields.addElement(field(str.substring(start), trim));
		String[] result = new String[fields.size()];
		fields.copyInto(result);
		return result;
	}

	/**
	 * Splits each remaining line of tok into the fields of one row; the '\r' of a CRLF line end
	 * is dropped and empty lines are skipped. null when no row is left.
	 */
	public static String[][] tokenData(StringTokenizer tok, String div, boolean trim) {
		Vector rows = new Vector();
		while (tok.hasMoreTokens()) {
			String line = tok.nextToken();
			// Only one trailing '\r' is removed.
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			// The length is checked after the '\r' is dropped, so a bare CRLF line is skipped; a
			// line of spaces is still a row.
			if (line.length() > 0)
				rows.addElement(split(div, line, trim));
		}
		// Callers must check for null here, since no empty array is returned.
		if (rows.isEmpty())
			return null;
		String[][] result = new String[rows.size()][];
		rows.copyInto(result);
		return result;
	}

	private static String field(String s, boolean trim) {
		return trim ? s.trim() : s;
	}
}
