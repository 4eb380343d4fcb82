/*
 * Splits strings on a literal delimiter while keeping empty pieces, and joins arrays of strings
 * with a separator.
 */
package oz.util;

public class StringSplitter
{
	
	/**
	 * A null subject or empty delimiter gives an empty array, and a one-character delimiter is
	 * handed to split(int, String). Otherwise an empty subject gives {""}. For example, "a::b::"
	 * split on "::" gives "a", "b" and "".
	 */
	public static String[] split(final String subjectString, final String delimiter)
	{
		if (subjectString == null) return new String[0];
		if (delimiter.length() < 1) return new String[0];
		if (delimiter.length() < 2) return StringSplitter.split(delimiter.charAt(0), subjectString);

		java.util.List tokens = new java.util.ArrayList();
		if (subjectString.length() < 1) return new String[]{""};

		int startPos = 0;
		int endPos = 0;

		endPos = subjectString.indexOf(delimiter, startPos);
		while (endPos > -1) {

			tokens.add(subjectString.substring(startPos, endPos));
			startPos = endPos + delimiter.length();
			endPos = subjectString.indexOf(delimiter, startPos);
		}

		if (startPos <= subjectString.length())
		{
			tokens.add(subjectString.substring(startPos, subjectString.length()));
		}

		return (String[]) tokens.toArray(new String[]{});
	}
	
    /**
     * Unlike the string version, an empty s gives an empty array; "a,,b" split on ',' gives "a",
     * "" and "b".
     */
    public static String[] split(int delim, String s) {
    	java.util.List result = new java.util.ArrayList();

        if(s.length() < 1) return new String[]{};

        int start = 0, end = 0;

        end = s.indexOf(delim, start);
        while(end > -1) {

            result.add(s.substring(start, end));

            start = end + 1;
            end = s.indexOf(delim, start);
        }

        if(start <= s.length()) result.add(s.substring(start, s.length()));

        return (String[])result.toArray(new String[]{});
    }    
    
	/**
	 * An empty array gives "", and the separator is placed only between values, never after the
	 * last one.
	 */
	public static String join(String separator, String[] values) {
		StringBuffer buf = new StringBuffer();
		int end = values.length - 1;
		for (int i=0; i<end; i++) {
			buf.append(values[i]);
			buf.append(separator);
		}
		if (end >= 0) buf.append(values[end]);
		return buf.toString();
	}

}
