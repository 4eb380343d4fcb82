package oz.util.regex;

import java.util.regex.Pattern;

/**
 * Tells whether a text holds a match of a regular expression, compiled with java.util.regex.Pattern
 * flags.
 */
public class RegexFilter {

	private final Pattern pattern;

	public RegexFilter(String regex, int flags) {
		// Compiled once, so a bad regex or flag throws here rather than in matches.
		pattern = Pattern.compile(regex, flags);
	}

	/**
	 * True when some part of the text matches; a null text never does.
	 */
	public boolean matches(String text) {
		// find looks for a match anywhere, so "b" is found in "abc".
		return text != null && pattern.matcher(text).find();
	}
}
