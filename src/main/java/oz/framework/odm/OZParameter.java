/*
 * Holds the name, type, value and description of one parameter. The loaders use java.sql.Types
 * codes for the type and fall back to VARCHAR.
 */
package oz.framework.odm;

public class OZParameter {

  private String m_name;
  private int m_type;
  private String m_value;
  private String m_desc;

  protected OZParameter(String name, int type, String value, String description) {
    m_name = name;
    m_type = type;
    m_value = value;
    m_desc = description;
  }

  public String getName() {
    return m_name;
  }

  public int getType() {
    return m_type;
  }

  public String getValue() {
    return m_value;
  }

  public String getDescription() {
    return m_desc;
  }

}
