/*
 * Percent-encodes strings for URLs in a chosen charset, by default the JVM's file.encoding read
 * once at class load. A "base64/" charset prefix makes the value Base64-encoded before it is
 * escaped.
 */
package oz.util;

import java.io.CharArrayWriter;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.util.BitSet;

import oz.dm.meta.xmldtd.Base64;


public class UrlEncoder {

	/**
	 * Characters in this set are copied as they are, with space becoming '+'; all other characters
	 * are escaped.
	 */
	static BitSet safeChars = new BitSet(256);
	static String charset = null;
	static {
		for (int i = 'a'; i <= 'z'; i++)
			safeChars.set(i);
		for (int i = 'A'; i <= 'Z'; i++)
			safeChars.set(i);
		for (int i = '0'; i <= '9'; i++)
			safeChars.set(i);
		safeChars.set(' ');
		safeChars.set('-');
		safeChars.set('_');
		safeChars.set('.');
		safeChars.set('*');
		charset = AccessController.doPrivileged(
				(java.security.PrivilegedAction<String>) () -> System.getProperty("file.encoding")
		);
	}

	/**
	 * Uses the default charset and returns null if that charset is not supported.
	 */
	public static String encode(String value) {

		String result = null;
		try {
			result = encode(value, charset);
		} catch (UnsupportedEncodingException uee) {
		}
		return result;
	}

	public static String encode(String value, String charsetName)
	throws UnsupportedEncodingException {

		StringBuffer   convertedString = new StringBuffer(value.length());
		CharArrayWriter writer = new CharArrayWriter();

		if (charsetName == null)
			throw new NullPointerException("charsetName");

		// "base64/<charset>": Base64-encode the value in that charset before URL encoding
		if (charsetName.length() > 7 && charsetName.substring(0, 7).toLowerCase().equals("base64/")) {
			if (charsetName.length() > 7) {
				charsetName = charsetName.substring(7);
				try {
					// If the named charset is unsupported, the platform default charset is used to
					// get the bytes for Base64 instead.
					value = new String(Base64.encode(value.getBytes(charsetName)));
				}
				catch (UnsupportedEncodingException uee) {
					value = new String(Base64.encode(value.getBytes()));
				}
			} else {
				value = new String(Base64.encode(value.getBytes()));
			}
		}

		int c;
		boolean changed = false;

		int index = 0;
		while (index < value.length()) {
			c = value.charAt(index);
			if (safeChars.get(c)) {
				if (c == ' ') {
					c = '+';
					if (!changed)
						changed = true;
				}
				convertedString.append((char)c);
				index++;
			}
			else {
				// Collects the whole run of consecutive unsafe characters, keeping surrogate pairs
				// together, so the run is converted to bytes in a single call.
				do {
					writer.write(c);
					if ((c >= 0xD800) && (c <= 0xDBFF)) {
						if ( (index+1) < value.length()) {
							int d = value.charAt(index+1);
							if ((d >= 0xDC00) && (d <= 0xDFFF)) {
								writer.write(d);
								index++;
							}
						}
					}

					index++;
				} while (index < value.length() &&
						!safeChars.get((c = value.charAt(index))) );

				writer.flush();
				String str = new String(writer.toCharArray());
				// Each byte is written as % followed by two uppercase hex digits; with UTF-8, "a
				// b/é" becomes "a+b%2F%C3%A9".
				byte[] ba = str.getBytes(charsetName);
				for (int j = 0; j < ba.length; j++) {
					convertedString.append('%');
					char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
					if (Character.isLetter(ch)) {
						ch -= 32;
					}
					convertedString.append(ch);
					ch = Character.forDigit(ba[j] & 0xF, 16);
					if (Character.isLetter(ch)) {
						ch -= 32;
					}
					convertedString.append(ch);
				}
				// Cleared so the next run of unsafe characters starts empty.
				writer.reset();
				changed = true;
			}
		}

		// The value is returned as it is when no character needed changing.
		return (changed ? convertedString.toString() : value);
	}
}
