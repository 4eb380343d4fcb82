/*
 * Checked exception for script errors that can carry a line and a column, which getMessage puts in
 * front of the message.
 */
package oz.script.js;

public class OZJavaScriptException extends Exception
{
  /**
   * -1 means unknown; the message-only constructor leaves both fields at -1.
   */
  private int m_line = -1;
  private int m_column = -1;

  public OZJavaScriptException(int line, int column, String message)
  {
    super(message);
    m_line = line;
    m_column = column;
  }
  public OZJavaScriptException(String message)
  {
    super(message);
  }
  public int getLine()
  {
    return m_line;
  }
  public int getColumn()
  {
    return m_column;
  }
	public String getMessage()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[L" + (m_line<0?"":(""+m_line)) + ",C" + (m_column<0?"":(""+m_column)) + "] ");
		sb.append(super.getMessage());
		return sb.toString();
	}
	public String toString()
	{
		return getMessage();
	}
}
