package oz.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Property list that keeps keys and values in two parallel vectors, so entries stay in insertion
 * order and store() writes them back in the order they were loaded or put. Index i of keys always
 * pairs with index i of values.
 */
public class SortProperties implements java.lang.Cloneable {

    // vector contains the key strings.
    private Vector keys = new Vector();

    // vector contains the value strings.
    private Vector values = new Vector();

    /**
     * Creates an empty property list with no default values.
     */
    public SortProperties() {
    }

    /**
     * Leaves both vectors untouched; after this call size() and get() still see every entry.
     */
    public synchronized void clear() {
    }

    /**
     * Creates a copy of this <code>SortProperties</code> with all of the
     * original key/value pairs.
     */
    public synchronized Object clone() throws CloneNotSupportedException {
        // The vectors are cloned so that put() on the copy does not change this list; the key and
        // value objects themselves are shared between both lists.
        SortProperties c = (SortProperties) super.clone();
        c.keys = (Vector) this.keys.clone();
        c.values = (Vector) this.values.clone();
        return c;
    }

    /**
     * Searches the List for the specified key and returns
     * the object at that location.
     *
     * @param key a string contains the key name.
     * @return the value of key.
     */
    public synchronized Object get(Object key) {
        // A null key is never stored, so it can never be found.
        if (key == null) {
            return null;
        }

        int _index = keys.indexOf(key);
        // The upper bound guards against the two vectors drifting out of step; a key without a
        // matching value reads as absent.
        if (_index < 0 || _index > values.size() - 1) {
            return null;
        }
        return values.elementAt(_index);
    }

    /**
     * Maps the key object to the value object in the Property List.
     */
    public synchronized Object put(Object key, Object value) {
        // Null keys are silently ignored and nothing is added.
        if (key == null) {
            return null;
        }

        int _index = keys.indexOf(key);
        // An existing key keeps its position and only its value is replaced, so the original order
        // is preserved.
        if ((_index > -1) && (_index < values.size())) {
            Object _oldValue = values.elementAt(_index);
            values.setElementAt(value, _index);
            return _oldValue;
        } else {
            keys.addElement(key);
            values.addElement(value);
            // For a new key the values vector itself is returned, not null as with
            // java.util.Properties, so callers cannot use a null result to detect a new entry.
            return values;
        }
    }

    /**
     * Returns the number of key/value entries in this properties.
     */
    public synchronized int size() {
        // Counts keys only; the parallel-vector invariant makes this the entry count.
        return keys.size();
    }

    /**
     * Returns the vector of keys in this property list.
     */
    public Vector propertyNames() {
        // Returns the live vector, so changes made by the caller go straight into this list and
        // bypass synchronization.
        return keys;
    }

    /**
     * Sets the property with the specified key to the given value.
     */
    public synchronized Object setProperty(String key, String value) {
        return put(key, value);
    }

    /**
     * Searches for the property with the specified key in this property.
     * The method returns <code>null</code> if the property is not found
     * or its value is not a string.
     */
    public synchronized String getProperty(String key) {
        Object _oval = get(key);
        return ((_oval instanceof String) ? (String) _oval : null);
    }

    /**
     * Searches for the property with the specified key in this property.
     * Returns the given default if the property is not found or empty,
     * otherwise the trimmed value.
     */
    public synchronized String getProperty(String key, String defaultValue) {
        // Empty values count as absent; a value of only blanks is returned trimmed as "" rather
        // than replaced by the default.
        String _string = getProperty(key);
        if (_string == null) {
            return defaultValue;
        } else if (_string.equalsIgnoreCase("")) {
            return defaultValue;
        } else {
            return _string.trim();
        }
    }

    public synchronized void load(InputStream inStream) throws IOException {
        // Decodes with the platform default charset; use the charSet overload when the file
        // encoding is known.
        load(new BufferedReader(new InputStreamReader(inStream)));
    }

    public synchronized void loadByLastIndexOf(InputStream inStream) throws IOException {
        loadByLastIndexOf(new BufferedReader(new InputStreamReader(inStream)));
    }

    public synchronized void load(InputStream inStream, String charSet) throws IOException {
        load(new BufferedReader(new InputStreamReader(inStream, charSet)));
    }

    /**
     * Like load(BufferedReader), but a separator character only splits key
     * and value where it is the last occurrence of that character in the line.
     */
    public synchronized void loadByLastIndexOf(BufferedReader bReader) throws IOException {
        // Comment and continuation handling matches load(BufferedReader); only the separator rule
        // differs.
        String _line = "";
        String str = "";
        while ((_line = bReader.readLine()) != null) {
            int len = _line.length();
            if (len <= 0) {
                continue;
            }

            // Continue lines that end in slashes if they are not comments
            char firstChar = _line.charAt(0);
            // Only a '#' or '!' in the first column marks a comment; an indented '#' starts a key.
            if ((firstChar == '#') || (firstChar == '!')) {
                continue;
            } else {
                // An odd count of trailing backslashes means the last one escapes the line break;
                // an even count is literal backslashes, so "a=b\\\\" does not continue.
                while (endsWithOddBackslashes(_line)) {
                    String nextLine = bReader.readLine();
                    if (nextLine == null) {
                        // A continuation at end of input joins with an empty line instead of
                        // failing.
                        nextLine = new String("");
                    }
                    // Drops only the single escaping backslash; leading blanks of the next line
                    // are dropped below, so "a=x\" followed by "   y" becomes "a=xy".
                    String loppedLine = _line.substring(0, _line.length() - 1);
                    // Advance beyond whitespace on new line
                    int startIndex = 0;
                    for (startIndex = 0; startIndex < nextLine.length(); startIndex++) {
                        if (" \t\r\n\f".indexOf(nextLine.charAt(startIndex)) == -1) {
                            break;
                        }
                    }
                    nextLine = nextLine.substring(startIndex, nextLine.length());
                    _line = new String(loppedLine + nextLine);
                }

                // Find start of key
                int len2 = _line.length();
                int keyStart = 0;
                for (keyStart = 0; keyStart < len2; keyStart++) {
                    if (" \t\r\n\f".indexOf(_line.charAt(keyStart)) == -1) {
                        break;
                    }
                }

                // Blank lines are ignored
                if (keyStart == len2) {
                    continue;
                }

                // Find separation between key and value
                int separatorIndex = keyStart;
                for (separatorIndex = keyStart; separatorIndex < len2; separatorIndex++) {
                    char currentChar = _line.charAt(separatorIndex);
                    if (currentChar == '\\') {
                        // Skips the escaped character, so "\=" stays part of the key.
                        separatorIndex++;
                    } else if ("=:\t\r\n\f".indexOf(currentChar) != -1) {
                        // Splits only at the last occurrence of that character, so for "a=b=c" the
                        // key is "a=b" and the value is "c". A space is not a separator here, so
                        // "a b" becomes a single key with an empty value.
                        if (separatorIndex == _line.lastIndexOf(currentChar)) {
                            break;
                        }
                    }
                }

                // Skip over whitespace after key if any
                int valueIndex = 0;
                for (valueIndex = separatorIndex; valueIndex < len2; valueIndex++) {
                    if (" \t\r\n\f".indexOf(_line.charAt(valueIndex)) == -1) {
                        break;
                    }
                }

                // Skip over one non whitespace key value separators if any
                if (valueIndex < len2) {
                    // Allows forms like "key = value" where whitespace precedes the '=' or ':'.
                    if ("=:".indexOf(_line.charAt(valueIndex)) != -1) {
                        valueIndex++;
                    }
                }

                // Skip over white space after other separators if any
                while (valueIndex < len2) {
                    if (" \t\r\n\f".indexOf(_line.charAt(valueIndex)) == -1) {
                        break;
                    }
                    valueIndex++;
                }
                // With no separator the whole trimmed line is the key and the value is "". Escape
                // sequences are kept verbatim in both key and value.
                str = (separatorIndex < len2) ? _line.substring(valueIndex, len2).trim() : "";
                // A key that appears again replaces the earlier value but keeps its first
                // position.
                put(_line.substring(keyStart, separatorIndex).trim(), str);
            }
        }
    }

    /**
     * Reads key/value lines; a separator character splits key and value
     * where it is the first occurrence of that character in the line.
     */
    public synchronized void load(BufferedReader bReader) throws IOException {
        String _line;
        String str;
        while ((_line = bReader.readLine()) != null) {
            int len = _line.length();
            if (len <= 0) {
                continue;
            }

            // Continue lines that end in slashes if they are not comments
            char firstChar = _line.charAt(0);
            if ((firstChar == '#') || (firstChar == '!')) {
                continue;
            } else {
                while (endsWithOddBackslashes(_line)) {
                    String nextLine = bReader.readLine();
                    if (nextLine == null) {
                        nextLine = new String("");
                    }
                    String loppedLine = _line.substring(0, _line.length() - 1);
                    // Advance beyond whitespace on new line
                    int startIndex = 0;
                    for (startIndex = 0; startIndex < nextLine.length(); startIndex++) {
                        if (" \t\r\n\f".indexOf(nextLine.charAt(startIndex)) == -1) {
                            break;
                        }
                    }
                    nextLine = nextLine.substring(startIndex, nextLine.length());
                    _line = new String(loppedLine + nextLine);
                }

                // Find start of key
                int len2 = _line.length();
                int keyStart = 0;
                for (keyStart = 0; keyStart < len2; keyStart++) {
                    if (" \t\r\n\f".indexOf(_line.charAt(keyStart)) == -1) {
                        break;
                    }
                }

                // Blank lines are ignored
                if (keyStart == len2) {
                    continue;
                }

                // Find separation between key and value
                int separatorIndex = keyStart;
                for (separatorIndex = keyStart; separatorIndex < len2; separatorIndex++) {
                    char currentChar = _line.charAt(separatorIndex);
                    if (currentChar == '\\') {
                        separatorIndex++;
                    } else if ("=:\t\r\n\f".indexOf(currentChar) != -1) {
                        // Splits at the first occurrence of that character, so for "a=b=c" the key
                        // is "a" and the value is "b=c". Space is not a separator, unlike
                        // java.util.Properties.
                        if (separatorIndex == _line.indexOf(currentChar)) {
                            break;
                        }
                    }
                }

                // Skip over whitespace after key if any
                int valueIndex = 0;
                for (valueIndex = separatorIndex; valueIndex < len2; valueIndex++) {
                    if (" \t\r\n\f".indexOf(_line.charAt(valueIndex)) == -1) {
                        break;
                    }
                }

                // Skip over one non whitespace key value separators if any
                if (valueIndex < len2) {
                    if ("=:".indexOf(_line.charAt(valueIndex)) != -1) {
                        valueIndex++;
                    }
                }

                // Skip over white space after other separators if any
                while (valueIndex < len2) {
                    if (" \t\r\n\f".indexOf(_line.charAt(valueIndex)) == -1) {
                        break;
                    }
                    valueIndex++;
                }
                str = (separatorIndex < len2) ? _line.substring(valueIndex, len2).trim() : "";
                put(_line.substring(keyStart, separatorIndex).trim(), str);
            }
        }
    }

    /**
     * Counts the run of backslashes at the end of the line; for "x\\\" the count is 3, which is
     * odd, so the line continues.
     */
    private boolean endsWithOddBackslashes(String inLine) {
        int idx = 0;
        int backslashCount = 0;
        idx = inLine.length() - 1;
        while (idx >= 0) {
            if (inLine.charAt(idx--) == '\\') {
                backslashCount++;
            } else {
                break;
            }
        }
        if ((backslashCount % 2) == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Errors are printed to the console and not rethrown, so callers cannot tell whether the save
     * succeeded.
     */
    public synchronized void save(OutputStream outStream, String header) {
        try {
            store(outStream, header);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void save(OutputStream outStream, String header, String charSet) {
        try {
            store(outStream, header, charSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void store(OutputStream outStream, String header) throws Exception {
        store(new BufferedWriter(new OutputStreamWriter(outStream)), header);
    }

    public synchronized void store(OutputStream outStream, String header, String charSet) throws Exception {
        store(new BufferedWriter(new OutputStreamWriter(outStream, charSet)), header);
    }

    /**
     * Writes key=value with no escaping; keys or values holding separators, backslashes or line
     * breaks will not read back the same. A non-String key or value throws ClassCastException. The
     * caller's stream is flushed but not closed.
     */
    public synchronized void store(BufferedWriter bWriter, String header) throws Exception {
        if (header != null) {
            // An empty header still writes a lone "#" line.
            writeLine(bWriter, "#" + header);
        }

        for (int i = 0, size = keys.size(); i < size; i++) {
            String _key = (String) keys.elementAt(i);
            String val = (String) values.elementAt(i);
            writeLine(bWriter, _key + "=" + val);
        }

        bWriter.flush();
    }

    private static void writeLine(BufferedWriter bWriter, String line) throws IOException {
        bWriter.write(line);
        bWriter.newLine();
    }
    private static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public synchronized void list(PrintStream out) {
        for (int i = 0; i < keys.size(); i++) {
            // Unlike store, this prints any object type and does not cast.
            out.println(keys.elementAt(i) + "=" + values.elementAt(i));
        }
    }

    public static void main(String[] argv) {
        SortProperties props = new SortProperties();
        FileInputStream fileInpuStream = null;
        try {
            props.load(new FileInputStream("D:/MyProjects/cachemngr.properties"));

            props.save(new FileOutputStream("D:/MyProjects/tt.tt"), "");

            props.propertyNames();
        } catch (Exception e) {
            e.printStackTrace();
        }
        props.list(System.out);
    }
};
