/*
 * Checked exception holding a numeric code and a message, which getMessage and toString both
 * return.
 */
package oz.framework.bind;

public class DataBindException extends Exception
{

  private String message = "";
  public int code = 0;

  public DataBindException(int code, String s)
  {
    super();
    this.message = s;
    this.code = code;
  }

  public String toString()
  {
    return message;
  }

  public String getMessage()
  {
    return message;
  }
}
