package script.client;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Entry point for parsing and executing scripts.
 */
public class ScriptExecutor {
	/**
	 * Public and static, so it is shared by every caller of this class.
	 */
	public static byte lexState = -2;
	/** 
	 * Parse and execute a script.
	 * @param script The source code of the script.
	 * @param fields Field names handed to the parser.
	 * @param name The name of this script.
	 * @param params Script parameters.
	 * @param trace Trace flag.
	 * @param debug Debug flag.
	 * @param lenient Lenient flag.
	 * @param requireFieldData True if setFieldData() must be called at least once.
	 * @param initScript True for the script named "Init Script".
	 * @param strictTypes Strict type flag.
	 */
	public static void execute(
							   String script,
							   String[] fields,
							   String name,
							   Hashtable params,
							   boolean trace,
							   boolean debug,
							   boolean lenient,
							   boolean requireFieldData,
							   boolean initScript,
							   boolean strictTypes)
		throws ScriptParseException {
		// Return immediately if the source code is an empty script.
		if (script.equals("null"))
			return;
		// Must run before the empty check, since a "!...!" prefix can decode to nothing.
		script = decodeLines(script);
		// Return immediately if the decoded source code is an empty string.
		if (script.length() == 0)
			return;
		// The last part of the script must be a newline
		if (script.charAt(script.length() - 1) != '\n')
			script += "\n";
		ScriptParser parser =
			new ScriptParser(new StringReader(script));
		parser.lenient = lenient;
		parser.requireFieldData = requireFieldData;
		parser.sourceName = name;
		parser.initScript = initScript;
		parser.params = params;
		// Fresh globals, locals and scopes on every call, so no variable state carries over
		// between scripts.
		parser.globals = new Hashtable();
		parser.locals = new Hashtable();
		parser.scopes = new Stack();
		parser.fields = fields;
		parser.trace = trace;
		parser.debug = debug;
		parser.strictTypes = strictTypes;
		// parsing and execution
		parser.parse();
		// Checked only after the whole script has run; the dummy token's -1 values mean there is
		// no source position.
		if (requireFieldData && parser.dataCount == 0 && parser.dataSetCount == 0) {
			ScriptToken dummyToken = new ScriptToken();
			dummyToken.beginLine = -1;
			dummyToken.beginColumn = -1;
			dummyToken.endLine = -1;
			dummyToken.endColumn = -1;
			dummyToken.pos = -1;
			throw new ScriptParseException(
				"You must call setFieldData() at least once.",
				dummyToken);
		}
	}
	/**
	 * Only numbers followed by a comma are collected: "3,7," gives [3, 7], but "3,7" gives only
	 * [3]. A non-numeric item throws NumberFormatException.
	 */
	static Vector parseIndexList(String str) {
		int start = 0;
		Vector v = new Vector();
		for (int chd = 0; chd < str.length(); chd++) {
			if (str.startsWith(",", chd)) {
				v.addElement(
					new Integer(
						Integer.parseInt(
							new String(
								str.getBytes(),
								start,
								chd - start))));
				start = chd + 1;
			}
		}
		return v;
	}
	/**
	 * Two formats: a "!i,j,!" prefix whose byte positions become '\n', or "~OZ#" escapes handled
	 * by decode.
	 */
	public static String decodeLines(String str) {
		int i = 0;
		byte[] t = null;
		if (str.indexOf('!') == 0) {
			// "!index,index,...!" prefix lists byte positions that become newlines
			i = str.indexOf('!', 1);
			Vector v = parseIndexList(new String(str.getBytes(), 1, i));
			str = new String(str.getBytes(), i + 1, str.getBytes().length - i - 1);
			t = str.getBytes();
			for (int c = 0; c < v.size(); c++) {
				// Indices past the end are skipped; negative indices are not checked.
				if (((Integer) v.elementAt(c)).intValue() < t.length)
					t[((Integer) v.elementAt(c)).intValue()] = 10;
			}
			return new String(t);
		} else {
			if (str.equals("null"))
				return "";
			else
				return decode(str);
		}
	}
	/**
	 * "\r\n" becomes a single "~OZ#CRLF" because the '\n' after a '\r' is dropped, while a lone
	 * '\r' or '\n' also becomes "~OZ#CRLF".
	 */
	public static String encode(String str) {
		StringBuffer buf = new StringBuffer();
		char[] tmp = str.toCharArray();
		for (int i = 0; i < tmp.length; i++) {
			if (tmp[i] == '\r') {
				buf.append("~OZ#CRLF");
			} else if (tmp[i] == '\t') {
				buf.append("~OZ#TAB");
			} else if (tmp[i] == '\n') {
				if (i > 0){
					 if (tmp[i-1] != '\r') {
                         buf.append("~OZ#CRLF");
					 }
				}else
					buf.append("~OZ#CRLF");
			} else {
				buf.append(tmp[i]);
			}
		}
		return buf.toString();
	}
	/**
	 * Not the exact inverse of encode: every "~OZ#CRLF" comes back as '\n', so a "\r\n" pair
	 * returns as "\n".
	 */
	public static String decode(String str) {
		str = ScriptStringUtil.replace(str, "~OZ#TAB", "\t");
		str = ScriptStringUtil.replace(str, "~OZ#CRLF", "\n");
		return str;
	}
}
