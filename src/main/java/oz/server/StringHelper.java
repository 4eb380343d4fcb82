package oz.server;

public class StringHelper
{

	/**
	 * the singleon instance.
	 */
	private static StringHelper instance = null;

	/**
	 * Constructor.
	 */
	private StringHelper()
	{
	}

	/**
	 * the function returns the singleton StringHelper instance.
	 */
	public static StringHelper getInstance()
	{
		// Lazy creation is not synchronized, so concurrent first calls can create more than one
		// instance.
		if (instance == null)
		{
			instance = new StringHelper();
		}
		return instance;
	}

	/**
	 * Returns whether the value is "true" or "false", ignoring case.
	 */
	public boolean isBoolean(String value)
	{
		if (value == null)
		{
			return false;
		}
		else if (!value.equalsIgnoreCase("true")
			&& !value.equalsIgnoreCase("false"))
		{
			return false;
		}
		return true;
	}

	/**
	 *  function replaces a string with another.
	 *
	 * @param originaltext the original String to be modified.
	 * @param before       the String to be replaced.
	 * @param after        the String that will replace each matching substring in originaltext.
	 *
	 * @return the modified text.
	 *
	 */
	public String replace(String originaltext, String before, String after)
	{
		// Null text or pattern throws NullPointerException. An empty pattern matches at the same
		// index forever, so "before" must be non-empty.
		char[] srcChars = originaltext.toCharArray();
		StringBuffer buffer = new StringBuffer();
		char[] chars = before.toCharArray();
		int startIdx = 0;
		int index = 0;
		while (true)
		{
			index = indexOf(srcChars, chars, startIdx);
			if (index < 0)
			{
				// When no more matches are found, the tail is copied from the last copy point,
				// e.g. replace("a-b-c","-","+") copies "c" after the second match.
				index = startIdx;
				break;
			}
			buffer.append(new String(srcChars, startIdx, index - startIdx));
			buffer.append(after);
			startIdx = index + chars.length;
		}
		buffer.append( new String(srcChars, index, srcChars.length - index) );

		return new String( buffer.toString() );
	}

	/**
	 * The function performs the is index of method.
	 */
	private int indexOf(char[] srcChars, char[] chars, int start)
	{
		// Positions past length minus pattern length cannot hold a full match; a pattern longer
		// than the source returns -1 right away.
		int maxPosition = srcChars.length - chars.length;
		while (start <= maxPosition)
		{
			int j = 0;
			while (j < chars.length)
			{
				if (srcChars[j + start] != chars[j])
				{
					break;
				}
				j++;
			}
			if (j == chars.length)  //found
			{
				return start;
			}
			else
			{
				start++;
			}
		}
		return -1;
	}
}
