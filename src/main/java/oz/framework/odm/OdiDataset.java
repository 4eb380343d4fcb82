/*
 * Describes one dataset of an ODI list: name, group, category, ODI file name or URL, DataService
 * and OZR flags, and per-form-set settings (unused names, max rows, export flags, field types,
 * view data). It is filled from XML attributes through loadAttributes, loadFromMaker, addParameter
 * and addFormSet/addField while OdiListLoader parses, or from a stream through readFrom. writeTo
 * and readFrom use the same order of four strings: name, category, group, odiName. Equality
 * depends on the name alone.
 */
package oz.framework.odm;

import java.io.IOException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZDMaker;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;
import oz.util.StringUtil;

public class OdiDataset {

  /**
   * OdiList keys datasets by this value, and equals compares only this field.
   */
  public String name;
  private String group = "";
  private String category = "";
  public String odiName = "";
  public String url = "";
  public boolean hasUrl = false;
  /** the character set of the URL's parameters */
  public String encoding;
  private boolean enabled = false;
  public boolean isDataService = false;
  public boolean isOzr = false;
  private Vector unusedNames;
  public Vector formSets;
  private Hashtable maxRows;
  private Hashtable exportFlags;

  public OdiDataset() {
    unusedNames = new Vector();
    formSets = new Vector();
    maxRows = new Hashtable();
    exportFlags = new Hashtable();
  }

  /**
   * name becomes "category/odiName" when the category is non-empty; otherwise it is odiName, taken
   * before trimming and suffixing. For example, ("g", "sales", "report") gives the name
   * "sales/report" and the odiName "report.odi".
   */
  public OdiDataset(String group, String category, String odiName) {
    unusedNames = new Vector();
    formSets = new Vector();
    maxRows = new Hashtable();
    exportFlags = new Hashtable();
    this.group = group;
    this.category = category;
    this.odiName = odiName;
    if(category != null && category.length() >= 1) {
      this.name = category + "/" + odiName;
    } else {
      this.name = odiName;
    }

    // The name is trimmed, and ".odi" is appended unless it is already there, so "a.odi " becomes
    // "a.odi" and "a" becomes "a.odi".
    if(this.odiName != null){
      if(this.odiName.trim().endsWith(".odi")) this.odiName = this.odiName.trim();
      else  this.odiName = this.odiName.trim() + ".odi";
    }
  }

  public boolean equals(Object obj) {
    if(obj instanceof OdiDataset) return this.name.equals( ((OdiDataset)obj).name);
    else return false;
  }

  /**
   * Stores both values as given, with no ".odi" suffix rule, and leaves name unchanged.
   */
  public void setLocation(String cat, String odiName) {
    category = cat;
    this.odiName = odiName;
  }

  public void setName(String name) {
    this.name = name.trim();
  }

  /**
   * loadAttributes can store null here; both getters report a null value as "/".
   */
  public String getGroup() {
    return group == null ? "/" : group;
  }

  public String getCategory() {
    return category == null ? "/" : category;
  }

  public String description = "";

  public void addUnusedName(String name) {
    unusedNames.add(name);
  }

  public String[] getUnusedNames() {
    String[] names = new String[unusedNames.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = (String) unusedNames.elementAt(i);
    }
    return names;
  }

  /**
   * maxRows and exportFlags are keyed by form set name and hold the raw attribute strings.
   */
  public void setMaxRow(String name, String value) {
    maxRows.put(name, value);
  }

  public String getMaxRow(String name) {
    return (String) maxRows.get(name);
  }

  public void setExportable(String name, String flag) {
    exportFlags.put(name, flag);
  }

  public String isExportable(String name) {
    return (String) exportFlags.get(name);
  }

  private Vector viewData = new Vector();

  /**
   * A value already present is skipped, so values are kept once, in the order they were first
   * added.
   */
  public void addViewData(String vData) {
    if (!viewData.contains(vData)) {
            viewData.add(vData);
        }
  }

  public String[] getViewData() {
    String[] views = new String[viewData.size()];
    viewData.copyInto(views);
    return views;
  }

  public void clearViewData() {
    viewData.removeAllElements();
    viewData.clear();
  }

  public boolean hasViewData() {
    return !viewData.isEmpty();
  }

  public Parameter[] parameters = new Parameter[0];
  private Vector odiParameters = new Vector();

  /**
   * A missing or non-numeric TYPE falls back to Types.VARCHAR, and a missing DESCRIPTION becomes
   * "". The parameter is stored in this dataset and read back through getOdiParameters.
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
      odiParameters.add(param);
  }

  public OZParameter[] getOdiParameters() {
    OZParameter[] params = new OZParameter[odiParameters.size()];
    odiParameters.copyInto(params);
    return params;
  }

  /**
   * null input gives null; otherwise there is one OZParameter per entry, in the same order.
   */
  public static OZParameter[] convertParameters(Parameter[] params) {
    if(params != null) {
      OZParameter[] ozParams = new OZParameter[params.length];
      for(int i=0; i<ozParams.length; i++) {
        ozParams[i] = new OZParameter(params[i].name, params[i].type, params[i].value, params[i].desc);
      }
      return ozParams;
    } else
      return null;
  }

  /**
   * Each form set is an Object[] pair of its name and an OZAttributeList of field types.
   */
  public void addFormSet(String formName) {
    formSets.add(new Object[]{formName, new OZAttributeList()});
  }

  public void addField(String fname, String type) {
    // "12" is the value of java.sql.Types.VARCHAR. Fields go into the most recently added form
    // set, so addFormSet must come first; on an empty vector, lastElement throws
    // NoSuchElementException.
    if(StringUtil.isEmpty(type)) type = "12";
    OZAttributeList  fieldList = (OZAttributeList)((Object[])formSets.lastElement())[1];
    fieldList.put(fname, type);
  }

  protected boolean loadAttributes(AttributeList attrs){
    // NAME falls back to ODINAME; if both are missing, setName's trim throws NullPointerException.
    setName(attrs.getValue("NAME") == null ? attrs.getValue("ODINAME") : attrs.getValue("NAME"));
    this.group = attrs.getValue("GROUP");
    this.category = attrs.getValue("CATEGORY");
    this.odiName = attrs.getValue("ODINAME");
    this.url = attrs.getValue("URL");
    this.hasUrl = (null != url && 0 != url.length());
    // The names "DataService" and "OZR" mark special entries, ignoring case.
    if(null!=this.odiName && this.odiName.equalsIgnoreCase("DataService")) this.isDataService = true;
    if(null!=this.odiName && this.odiName.equalsIgnoreCase("OZR")) this.isOzr = true;

    // Only plain ODI entries get the ".odi" suffix; URL, DataService and OZR entries keep ODINAME
    // as given.
    if(!this.hasUrl && !this.isDataService && !this.isOzr){
      if(null!=this.odiName)
        if(this.odiName.trim().endsWith(".odi")) this.odiName = this.odiName.trim();
        else  this.odiName = this.odiName.trim() + ".odi";
    }
    return true;
  }

  protected boolean loadFromMaker(AttributeList attrs, OZDMaker dmaker) throws OZCPException{
    setName(attrs.getValue("NAME"));
    this.category = attrs.getValue("ODICategoryPath");
    // One trailing slash is dropped, so "/sales/" becomes "/sales". A missing ODICategoryPath
    // makes this line throw NullPointerException.
    if(this.category.endsWith("/")) this.category = this.category.substring(0, this.category.length()-1);
    this.odiName = attrs.getValue("ODIDocName");
    if(this.odiName != null){
      if(this.odiName.trim().endsWith(".odi")) this.odiName = this.odiName.trim();
      else  this.odiName = this.odiName.trim() + ".odi";
    }

    // Depends on the normalized category and file name above; the parameters the maker returns are
    // added after any already held.
    OZParameter[]  params = dmaker.getODIParameter(this.category, this.odiName);
    for(int i=0; i<params.length; i++) {
      this.odiParameters.add(params[i]);
    }
    return true;
  }

  /**
   * Reads the four strings in the order writeTo writes them; a null category or group comes back
   * as "/".
   */
  public void readFrom(OZDataInputStream in) throws IOException {
    this.name = in.readString();
    this.category = in.readString();
    this.group = in.readString();
    this.odiName =  in.readString();
  }


  public void writeTo(OZDataOutputStream out) throws IOException {
      out.writeString(this.name);
      out.writeString(this.category == null ? "/" : this.category);
      out.writeString(this.group == null ? "/" : this.group);
      out.writeString(this.odiName);
  }
}
