/*
 * A mutable name/value pair used for license fields; toString shows only the name.
 */
package oz.system2;

public class NameValue
{
  public String name;
  public String value;

  public NameValue(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public NameValue()
  {
  }

  public String toString()
  {
    return this.name;
  }
}
