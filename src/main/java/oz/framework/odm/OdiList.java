/*
 * Keeps datasets keyed by name in the order their names first appeared, along with the form-level
 * parameters. addItem records each new name in itemNames, while itemsByName holds the latest
 * dataset for that name. getItems walks itemNames to build the array. addParameter turns
 * OZFORMPARAM attributes into OZParameter objects. toReportParameter wraps this list, and the
 * wrapper reads it on every call.
 */
package oz.framework.odm;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;

public class OdiList {

    private Hashtable itemsByName;
    private Vector itemNames;
    private Vector parameters;

    public OdiList() {
        itemsByName = new Hashtable();
        itemNames = new Vector();
        parameters = new Vector();
    }

    public void addItem(OdiDataset item) {
        // A repeated name is listed once, at its first position, with the later dataset replacing
        // the earlier one.
        if (!itemsByName.containsKey(item.name)) {
            itemNames.add(item.name);
        }
        itemsByName.put(item.name, item);
    }

    public OdiDataset[] getItems() {
        // Sized by distinct names, and each name is listed once, so the loop fills the array.
        OdiDataset[] items = new OdiDataset[itemsByName.values().size()];
        for (int i = 0; i < itemNames.size(); i++) {
            String cur_objName = (String) itemNames.elementAt(i);
            items[i] = (OdiDataset) itemsByName.get(cur_objName);
        }
        return items;
    }

    public OZParameter[] getParameters() {
      OZParameter[] params = new OZParameter[parameters.size()];
      parameters.copyInto(params);
      return params;
    }

    /**
     * A missing or non-numeric TYPE falls back to Types.VARCHAR, and a missing DESCRIPTION becomes
     * "".
     */
    protected void addParameter(AttributeList attrs){
      String fname, value, desc;
      int type ;
      fname = attrs.getValue("FIELDNAME");

      try {
        type = Integer.parseInt(attrs.getValue("TYPE"));
      }
      catch (Exception ex) {
        type = Types.VARCHAR;
      }
      value = attrs.getValue("VALUE");

      desc  = attrs.getValue("DESCRIPTION");

      OZParameter param = new OZParameter(fname, type, value, desc == null ? "" : desc);
      parameters.add(param);
    }


    /**
     * The wrapper holds this list itself, so items and parameters added later show up in its
     * results.
     */
    public OZReportParameter toReportParameter() {
      return new OZReportParameter(this);
    }

}
