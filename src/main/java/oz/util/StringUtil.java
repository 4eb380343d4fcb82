/*
 * Static helpers for text work: parsing numbers, sizes and booleans with fallbacks instead of
 * exceptions, splitting and replacing text, building and resolving file paths, percent-encoding
 * URLs, and rendering stack traces and thread dumps as text. The class holds no state, and most
 * helpers treat null or empty input as a normal case and return a default. resolvePath is the one
 * helper that reads outside state: the operating system name and, through the ResourceManager
 * singleton, the repository root and home directory, which it joins with relative paths token by
 * token.
 */
package oz.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import oz.server.ResourceManager;
import oz.util.file.FilePathUtil;

public class StringUtil {

    /**
     * Only null and zero length count as empty; a string of spaces is not empty, so callers that
     * want trimming must do it first.
     */
    public static boolean isEmpty(String val) {
        return (null == val || val.length() == 0);
    }

    /**
     * Reads a size with an optional KB or MB suffix in any letter case and multiplies by 1024 or
     * 1024*1024; "2mb" becomes "2MB", the number before the suffix is "2", and the result is
     * 2097152. Empty input gives defaultInt, but unparseable digits give 0 through parseInt rather
     * than the default.
     */
    public static int parseSize(String sizeStr, int defaultInt) {
        int _val = -1;
        if (isEmpty(sizeStr)) {
            return defaultInt;
        }

        sizeStr = sizeStr.trim().toUpperCase();
        int mul = 1;
        if (-1 != (_val = sizeStr.indexOf("KB"))) {
            sizeStr = sizeStr.substring(0, _val);
            mul = 1024;
        } else if (-1 != (_val = sizeStr.indexOf("MB"))) {
            sizeStr = sizeStr.substring(0, _val);
            mul = 1024 * 1024;
        }
        return parseInt(sizeStr) * mul;
    }

    /**
     * Zero counts as unset: ("", "1KB") gives 0 and then 1024, so the result is 1024; when both
     * are zero or unparseable the result is 0.
     */
    public static int firstNonZeroSize(String firstSize, String secondSize) {
        int _a = parseSize(firstSize, 0);
        int _b = parseSize(secondSize, 0);
        return 0 == _a ? _b : _a;
    }

    /**
     * Returns 0 for empty or non-numeric text, so a real 0 and a failed parse can't be told apart;
     * parseIntOrDefault lets the caller pick the fallback.
     */
    public static int parseInt(String val) {
        int _int = 0;
        if (isEmpty(val)) {
            return _int;
        }
        try {
            _int = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        return _int;
    }

    public static int parseIntOrDefault(String val, int defultInt) {
        if (isEmpty(val)) {
            return defultInt;
        }
        int _int;
        try {
            _int = Integer.parseInt(val);
        } catch (Exception ex) {
            _int = defultInt;
        }
        return _int;
    }

    /**
     * Catches Throwable, not just NumberFormatException, and maps every failure and empty input to
     * 0.
     */
    public static long parseLong(String val) {
        if (isEmpty(val)) {
            return 0;
        }
        long _long;
        try {
            _long = Long.parseLong(val);
        } catch (Throwable tx) {
            _long = 0;
        }
        return _long;
    }

    /**
     * True only for "true" in any letter case; null, "yes" or "1" give false.
     */
    public static boolean parseBoolean(String val) {
        return ("true".equalsIgnoreCase(val)) ? true : false;
    }

    /**
     * The identity check makes two nulls equal; exactly one null gives false.
     */
    public static boolean equalsSafe(String a, String b) {
        if ((Object) a == (Object) b) {
            return true;
        }
        if (null == a || null == b) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Turns every run of '/' or '\' into a single '/', so "a\\b//c" becomes "a/b/c".
     */
    private static String normalizeSlashes(String sourcePath) {
        StringBuffer _buffer = new StringBuffer();
        char _char;
        int len = sourcePath.length();
        boolean _lastIsSlash = false;
        for (int i = 0; i < len; i++) {
            _char = sourcePath.charAt(i);
            if (_char == '/' || _char == '\\') {
                if (!_lastIsSlash) {
                    _buffer.append('/');
                }
                _lastIsSlash = true;
            } else {
                _buffer.append(_char);
                _lastIsSlash = false;
            }
        }
        return _buffer.toString();
    }

    /**
     * Example: {"a", null, "b/"} builds "//a/b/", loses the trailing slash to give "//a/b", and
     * normalizes to "/a/b"; null or empty parts are skipped, and null or empty input gives "/".
     */
    public static String joinPath(String[] pathParts) {
        StringBuffer _buffer = new StringBuffer();
        final int count = null == pathParts ? 0 : pathParts.length;
        _buffer.append('/');
        for (int i = 0; i < count; i++) {
            if (!isEmpty(pathParts[i])) {
                _buffer.append('/');
                _buffer.append(pathParts[i]);
            }
        }
        // Stops at index 0, so the leading slash stays even when everything after it is trimmed.
        for (int end = _buffer.length() - 1; end > 0; end--) {
            if ('/' == _buffer.charAt(end) || '\\' == _buffer.charAt(end)) {
                _buffer.deleteCharAt(end);
            } else {
                break;
            }
        }
        return normalizeSlashes(_buffer.toString());
    }

    /**
     * StringTokenizer drops empty tokens, so "1,,2" with "," gives {"1","2"}, and each character
     * of chars is a delimiter on its own.
     */
    public static String[] splitTokens(String source, String chars) {
        java.util.StringTokenizer _tokenizer = new java.util.StringTokenizer(
                source,
                chars);
        final int count = _tokenizer.countTokens();

        final String ret[] = new String[count];
        for (int i = 0; i < count; i++) {
            ret[i] = _tokenizer.nextToken();
        }

        return ret;
    }

    /**
     * Splits as splitTokens does; a token that isn't an int makes Integer.parseInt throw
     * NumberFormatException out of this method, with no partial result.
     */
    public static int[] splitToInts(String source, String chars) throws java.lang.NumberFormatException {
        java.util.StringTokenizer _tokenizer = new java.util.StringTokenizer(
                source,
                chars);
        final int count = _tokenizer.countTokens();

        final int ret[] = new int[count];
        for (int i = 0; i < count; i++) {
            ret[i] = Integer.parseInt(_tokenizer.nextToken());
        }

        return ret;
    }

    /**
     * Removes one outer brace pair only when both ends have one: "{x}" gives "x", "{}" gives "",
     * and "{x" is returned as is.
     */
    public static String stripBraces(String expression) {
        if (expression.startsWith("{")
                && expression.endsWith("}")) {
            return expression.substring(1, expression.length() - 1);
        } else {
            return expression;
        }
    }

    /**
     * Compares the last target.length() characters of src with target, e.g. ("Report.OZR", ".ozr",
     * true) is true; a target longer than src gives false.
     */
    public static boolean regionMatchesEnd(String src, String target, boolean ignoreCase) {
        final int iSrcLength = src.length();
        final int iTgtLength = target.length();
        if (null == src || null == target || iSrcLength < iTgtLength) {
            return false;
        }
        return src.regionMatches(ignoreCase,
                iSrcLength - iTgtLength,
                target,
                0,
                iTgtLength);
    }

    /**
     * A suffix without its dot gets one, so ("a.txt", "txt") and ("a.txt", ".TXT") both give "a",
     * since the comparison ignores case. Empty or null arguments raise IllegalArgumentException.
     */
    public static String removeSuffix(String filename, String suffix) {
        if (isEmpty(filename) || isEmpty(suffix)) {
            throw new IllegalArgumentException("Parameter should not be null. ");
        }
        if ('.' != suffix.charAt(0)) {
            suffix = '.' + suffix;
        }
        if (regionMatchesEnd(filename, suffix, true)) {
            return filename.substring(0, filename.length() - suffix.length());
        } else {
            return filename;
        }
    }

    /**
     * Unlike String.startsWith, an empty or null prefix gives false here; characters are compared
     * one by one after Character.toLowerCase.
     */
    public static boolean startsWithIgnoreCase(String src, String prefix) {
        if (isEmpty(src)) {
            return false;
        }
        if (isEmpty(prefix)) {
            return false;
        }
        final int len = src.length();
        final int preLen = prefix.length();
        if (preLen > len) {
            return false;
        }
        for (int i = 0; i < preLen; i++) {
            if (Character.toLowerCase(src.charAt(i)) != Character.toLowerCase(prefix.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String resolvePath(String path) throws IllegalArgumentException {
        return resolvePath(path, false);
    }

    public static String resolvePath(String path, boolean keepUNC) throws IllegalArgumentException {
        if (isEmpty(path)) {
            return "";
        }

        if (startsWithIgnoreCase(path, "http://")
                || startsWithIgnoreCase(path, "https://")) {
            return path;
        }
        if (keepUNC && startsWithIgnoreCase(path, "\\\\")) {
            return path;
        }

        if (startsWithIgnoreCase(path, "ozp://")) {
            String uid = path.substring(6);
            int i = uid.indexOf(":");
            if (i >= 0) {
                uid = uid.substring(0, i);
            }
            path = ResourceManager.getInstance().getRepositoryAdapter().ROOT_PATH
                    + "/"
                    + uid;
        }

        path = FilePathUtil.normalizePath(path);

        String prefix = "/";
        // On Windows a colon marks an absolute path, and a path starting with '/' raises
        // IllegalArgumentException instead of being resolved; on other systems a leading '/' marks
        // an absolute path.
        if (System.getProperty("os.name").startsWith("Windows")) {
            if (path.indexOf(":") >= 0) {
                // absolute path
                return path;
            } else {
                if (path.startsWith("/")) {
                    throw new IllegalArgumentException("Relative path is not supported by '/' start key word.");
                }
            }
        } else { // unix like
            if (path.startsWith("/")) {
                // absolute path
                return path;
            }
        }

        String home = ResourceManager.getInstance().getPathProperties().getFullPathOfHome();
        String normalizedHome = FilePathUtil.normalizePath(home);

        String result = null;
        // A bare file name is joined to the normalized home; paths with directories start from the
        // home value as returned, before normalization.
        if (path.indexOf("/") < 0) {
            // just a filename
            result = normalizedHome
                    + prefix
                    + path;
        } else {
            // process the directories
            StringTokenizer st = new StringTokenizer(path, "/");
            result = home;
            boolean _isAbsolutePath = false;
            while (st.hasMoreTokens()) {
                String dir = st.nextToken();
                // "." resets to the home directory and ".." moves to the parent of what has been
                // built so far, but only before the first named segment: "../conf/a.xml" gives the
                // home's parent plus "/conf/a.xml", while "conf/../a.xml" throws.
                if (dir.equals(".")) {
                    // always start from home
                    if (_isAbsolutePath) {
                        // not support this format currently "../../aa/./bb"
                        throw new IllegalArgumentException("Relative path is not supported by '../abc/./def' path format.");
                    }
                    result = normalizedHome;
                } else if (dir.equals("..")) {
                    if (_isAbsolutePath) {
                        // not support this format currently "../../aa/../bb"
                        throw new IllegalArgumentException("Relative path is not supported by '../abc/../def' path format.");
                    }
                    result = PathUtils.getParent(result);
                } else {
                    result = result
                            + prefix
                            + dir;
                    _isAbsolutePath = true;
                }
            }
        }
        return result;
    }

    /**
     * Prints the trace into a byte buffer and decodes it with the platform default charset; null
     * input or any failure gives "".
     */
    public static String stackTraceToString(Throwable ex) {
        if (ex == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ex.printStackTrace(new PrintStream(out));
            out.flush();
            return new String(out.toByteArray());
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Takes the bytes of source in charset from and decodes them as charset to, where an empty
     * name means the platform default on that side; equal names return source unchanged. An
     * unknown charset does not throw but returns an error message string in place of the text.
     */
    public static String convertEncoding(String source, String from, String to) {
        if (source == null) {
            return null;
        }
        if (from.equals(to)) {
            return source;
        }
        try {
            if (from.equals("")) {
                return new String(source.getBytes(), to);
            } else if (to.equals("")) {
                return new String(source.getBytes(from));
            } else {
                return new String(source.getBytes(from), to);
            }
        } catch (UnsupportedEncodingException ue) {
            return "Encode/Decode Error. UnsupportedEncodingException. " + ue.getMessage();
        }
    }

    /**
     * Advancing i past the inserted text keeps a replacement that contains old from being matched
     * again, so replacing "a" with "aa" ends. An empty old inserts new_ at every position: "ab"
     * with "-" gives "-a-b-".
     */
    public static String replaceAllOccurrences(String source, String old, String new_) {
        if (source == null) {
            return source;
        }
        if (old == null) {
            return source;
        }
        if (new_ == null) {
            new_ = "";
        }
        int i = 0;
        for (;;) {
            i = source.indexOf(old, i);
            if (i == -1) {
                break;
            }
            source = source.substring(0, i) + new_ + source.substring(i + old.length());
            i += new_.length();
            if (old.length() == 0) {
                if (i >= source.length()) {
                    break;
                }
                i++;
            }
        }
        return source;
    }

    /**
     * Encodes a whole URL: the characters a URL is built of (scheme, host, path, query and
     * fragment separators, and escapes already made) stay; any other character becomes its UTF-8
     * bytes in %XX form, so values put into the URL reach the server intact.
     */
    public static String urlEncode(String url) {
        if (url == null) return null;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c < 128 && (Character.isLetterOrDigit(c) || "-_.~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0)) {
                buf.append(c);
                continue;
            }
            // A high surrogate followed by another char is encoded together with it, so a
            // character outside the basic plane yields its four UTF-8 bytes rather than two broken
            // halves.
            int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
            byte[] bytes = url.substring(i, end).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            for (int j = 0; j < bytes.length; j++) {
                // The & 0xF masks undo sign extension of negative bytes: 'é' is the bytes 0xC3
                // 0xA9 and becomes "%C3%A9", and a space becomes "%20".
                buf.append('%').append(Character.toUpperCase(Character.forDigit((bytes[j] >> 4) & 0xF, 16)))
                   .append(Character.toUpperCase(Character.forDigit(bytes[j] & 0xF, 16)));
            }
            // Set to the last consumed index so the loop's i++ lands on the first character after
            // the encoded one.
            i = end - 1;
        }
        return buf.toString();
    }

    /**
     * Copies the text between matches into a buffer, so "a.b.c" with "." and "/" gives "a/b/c".
     * The loop stops when a match ends the text, and the final append copies what follows the last
     * match, which is then empty.
     */
    public static String replaceAll(String source, String find, String replace) {
        StringBuffer buff = new StringBuffer();
        int t = 0;
        do {
            int i = source.indexOf(find, t);
            if (i == -1) {
                break;
            }
            buff.append(source.substring(t, i));
            buff.append(replace);
            t = i + find.length();
        } while (t < source.length());
        buff.append(source.substring(t, source.length()));

        return buff.toString();

    }

    /**
     * Looks up getAllStackTraces, getId and getState by reflection and invokes them; the static
     * getAllStackTraces ignores the thread it is invoked on. Each thread gets a header of its
     * quoted name, "daemon" if set, priority, id and state, then one tab-indented line per stack
     * frame and a blank line, all ending in CRLF. Reflection failures propagate to the caller.
     */
    public static String dumpThreads() throws Throwable {

        StringBuffer buff = new StringBuffer();

        Thread currentThread = Thread.currentThread();
        Map map = (Map) currentThread.getClass().getMethod("getAllStackTraces").invoke(currentThread);

        Set threadSet = map.keySet();
        for (Iterator ite = threadSet.iterator(); ite.hasNext();) {
            Thread thread = (Thread) ite.next();
            String name = thread.getName();
            String daemon = "";
            if (thread.isDaemon()) {
                daemon = "daemon";
            }
            int priority = thread.getPriority();
            Object threadId = currentThread.getClass().getMethod("getId").invoke(thread);
            Object state = currentThread.getClass().getMethod("getState").invoke(thread);

            buff.append("\"" + name + "\"");
            buff.append(" ");
            buff.append(daemon);
            buff.append(" prio=" + priority);
            buff.append(" Thread id=" + threadId);
            buff.append(" " + state);
            buff.append("\r\n");

            Object[] stackTrace = (Object[]) map.get(thread);
            for (int k = 0; k < stackTrace.length; k++) {
                buff.append("\t" + stackTrace[k]);
                buff.append("\r\n");
            }
            buff.append("\r\n");

        }

        return buff.toString();
    }

    /**
     * True if any character of tag occurs anywhere in str; an empty tag gives false, and the
     * search stops at the first hit.
     */
    public static boolean containsAnyChar(String str, String tag) {
        int len = str.length();
        for (int i = 0; i < tag.length(); i++) {
            char c = tag.charAt(i);
            for (int j = 0; j < len; j++) {
                char h = str.charAt(j);
                if (h == c) {
                    return true;
                }
            }
        }
        return false;
    }
}
