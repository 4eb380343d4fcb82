/*
 * Read-only record of one ODI entry: category, ODI name, file name and parameters. The constructor
 * is protected, so instances come only from this package; OZReportParameter.getODIList builds one
 * per dataset.
 */
package oz.framework.odm;

public class OZODIItem {

  private String m_category;
  private String m_odiName;
  private String m_odiFileName;
  private OZParameter[] m_params;

  protected OZODIItem(String category, String odiName, String odiFileName,
                      OZParameter[] params) {
    m_category = category;
    m_odiName = odiName;
    m_odiFileName = odiFileName;
    m_params = params;
  }

  public String getCategory() {
    return m_category;
  }

  public String getODIName() {
    return m_odiName;
  }

  public String getODIFileName() {
    return m_odiFileName;
  }

  /**
   * Returns the stored array itself, so a change to an element is seen by every holder of this
   * item.
   */
  public OZParameter[] getODIParameters() {
    return m_params;
  }
}
