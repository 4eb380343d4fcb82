/*
 * Exposes an OdiList as public arrays of ODI items and form parameters.
 */
package oz.framework.odm;

public class OZReportParameter {

  private OdiList m_list;

  protected OZReportParameter(OdiList list) {
    m_list = list;
  }

  public OZODIItem[] getODIList() {
    OdiDataset[] ds = m_list.getItems();
    OZODIItem[] items = new OZODIItem[ds.length];
    for(int i=0; i<items.length; i++) {
      // The dataset's name becomes the ODI name and its odiName becomes the file name. Each call
      // builds new items from the list's current contents.
      items[i] = new OZODIItem(ds[i].getCategory(), ds[i].name, ds[i].odiName,
                               ds[i].getOdiParameters());
    }
    return items;
  }

  public OZParameter[] getFormParameters() {
    return m_list.getParameters();
  }
}
