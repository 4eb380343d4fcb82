/*
 * Exception for XML handling that records the tag and source line involved and adds them to the
 * inherited string form.
 */
package oz;

/**
 * Exception raised while handling XML, carrying the offending tag and line.
 */
public class XMLException extends OZException
{
	protected String tag;

	protected String line;

	public XMLException(String message, String tag, String line, Throwable ex)
	{
		super(message, ex);
		this.tag = tag;
		this.line = line;
	}

	public XMLException(String tag, String line, Throwable ex)
	{
		super(ex);
		this.tag = tag;
		this.line = line;
	}

	public XMLException(String tag, Throwable ex)
	{
		super(ex);
		this.tag = tag;
	}

	public void setLine(String line)
	{
		this.line = line;
	}

	/**
	 * Each detail is appended only when it is non-null and non-empty, on its own
	 * newline-terminated line. Constructors without a line argument leave it null until setLine is
	 * called.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		if (tag != null && tag.length() > 0)
			sb.append(" Tag       : " + tag + "\n");
		if (line != null && line.length() > 0)
			sb.append(" Line      : " + line + "\n");
		return sb.toString();
	}
}
