package oz.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Insertion-ordered key/value store kept as two parallel vectors; index i of keys pairs with index
 * i of values.
 */
public class SortProperties implements Cloneable
{

	/**
	 * the key list.
	 */
	public Vector keys = new Vector();

	/**
	 * the value list.
	 */
	private Vector values = new Vector();

	/**
	 * Returns a copy with cloned key and value lists.
	 */
	public synchronized Object clone() throws CloneNotSupportedException
	{
		SortProperties prop = (SortProperties) super.clone();
		// Each list is copied separately so the clone's puts do not affect this object, though the
		// elements themselves are shared.
		prop.keys = (Vector) keys.clone();
		prop.values = (Vector) values.clone();
		return prop;
	}

	/**
	 * The function performs the get method.
	 */
	public synchronized Object get(Object key)
	{
		// Null keys are never stored; get returns null and put ignores them.
		if (key == null)
		{
			return null;
		}

		int index = keys.indexOf(key);
		if (index > values.size() - 1 || index < 0)
		{
			return null;
		}
		return values.elementAt(index);

	}

	/**
	 * The function performs the put method.
	 */
	public synchronized Object put(Object key, Object value)
	{
		if (key == null)
		{
			return null;
		}

		// check whether key is already exist.
		int index = keys.indexOf(key);
		if (index > -1 && index < values.size())
		{
			// found. replace the element.
			Object temp = values.elementAt(index);
			values.setElementAt(value, index);

			return temp;
		}
		else
		{
			// add new element. just add to the end of the vector.
			keys.addElement(key);
			values.addElement(value);

			// A new key returns the values vector itself, not null, so callers cannot tell
			// insertion from replacing a null value.
			return values;
		}
	}

	/**
	 * The function performs the put method.
	 */
	public synchronized Object put(String key, String value)
	{
		return put((Object) key, (Object) value);
	}

	/**
	 * The function performs the get method.
	 */
	public synchronized String get(String key)
	{
		Object rtn = get((Object) key);
		if (rtn instanceof String)
		{
			return (String) rtn;
		}
		return null;
	}

	/**
	 * The function performs the load method.
	 */
	public synchronized void load(InputStream inStream) throws IOException
	{
		BufferedReader reader =
			new BufferedReader(new InputStreamReader(inStream));
		this.load(reader);
	}

	/**
	 * The function performs the load method.
	 */
	public synchronized void load(BufferedReader reader) throws IOException
	{
		String line = null;
		String key, value;
		while ((line = reader.readLine()) != null)
		{
			// Only '#' in the first column marks a comment; indented '#' lines are read as
			// entries.
			if (line.length() > 0 && line.charAt(0) == '#') // it's comment
			{
				continue;
			}

			if (line.length() > 0)
			{
				// see whether line is continued.
				while (isLineContinued(line) == true)
				{
					// continued. get next line.
					String nextline = reader.readLine();

					// line : "aaaa\", nextline : "bbbbb"
					//=> line : "aaaabbbbb"
					if (nextline == null)
					{
						nextline = new String("");
					}

					String loppedLine =
						line.substring(0, line.length() - 1);
					int i = 0;
					while (i < nextline.length()
						&& " \t\r\n\f".indexOf(nextline.charAt(i))
							!= -1)
					{
						i++; // skip whitespaces
					}
					String startNextLine = nextline.substring(i, nextline.length());
					line = new String(loppedLine + startNextLine); // append new line!
				}

				// The split is at the first '='. A line with no '=' becomes a key with an empty
				// value, and "=x" gives an empty key with an empty value, because equalDex must be
				// above 0.
				int equalDex = line.indexOf("=");
				key = equalDex < 0 ? line.trim() : line.substring(0, equalDex).trim();
				value = "";
				if( equalDex > 0 )
				{
					value = equalDex < line.length() ? line.substring(equalDex + 1).trim() : "";
				}
				// A repeated key keeps its first position and takes the last value.
				put((Object) key, (Object) value);
			}
		}
	}

	/**
	 * The function performs the  is line continued method.
	 */
	private boolean isLineContinued(String line)
	{
		// return true if line ends with an odd number of backslashes.
		int i = 0;
		int quoteCounter = 0;
		int lineLength = line.length();
		// Counts trailing backslashes: "a\\" has two (an escaped backslash) and does not continue,
		// while "a\" does.
		for (i = lineLength - 1; i >= 0; i--)
		{
			if (line.charAt(i) != '\\')
				break;
			quoteCounter++;
		}
		return quoteCounter % 2 == 1; // odd backslashes means continued line.
	}
}
