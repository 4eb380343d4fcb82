/*
 * Record of one parse problem: file name, line, character offset, an arbitrary key and a message,
 * where only the message can be replaced after construction.
 */
package oz.dm.meta.xmldtd;

public class ParseError
{
	private String fileName;
	private int lineNo;
	private int charOffset;
	private Object key;
	private String msg;
	public ParseError(String _fileName, int _lineNo, int _charOffset, Object _key, String _msg)
	{
		fileName = _fileName;
		lineNo = _lineNo;
		charOffset = _charOffset;
		key = _key;
		msg = _msg;
	}

	public String getFileName()
	{
		return fileName;
	}

	public int getLineNo()
	{
		return lineNo;
	}

	public int getCharOffset()
	{
		return charOffset;
	}

	public Object getKey()
	{
		return key;
	}

	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String m)
	{
		msg = m;
	}
}
