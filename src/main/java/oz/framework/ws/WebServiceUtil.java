/*
 * Helpers for the data-service web endpoint: a JDBC type-code to name table, lookups over a data
 * module's data sets, URL-decoding of request parameters, and assembly of a SOAP requestDataModule
 * envelope. buildDataModuleRequest drives the main path: it splits the request's path and option
 * parameters, calls buildParameterTable to load the module and collect each data set's parameters,
 * overrides the OZParam values with same-named request parameters, and writes everything as XML.
 * Failures anywhere in that path surface as a ServletException carrying only the message.
 */
package oz.framework.ws;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oz.dm.Parameter;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.meta.DataModuleLoaderFactory;
import oz.dm.meta.OZField;
import oz.dm.meta.OZDataModuleImpl;
import oz.dm.meta.OZDataSet;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.ResourceManager;
import oz.util.StringUtil;
import oz.util.PathUtils;

public class WebServiceUtil {
  public WebServiceUtil() {
  }


  /**
   * Unlisted codes, such as Types.BOOLEAN, fall back to "VARCHAR" just like VARCHAR itself, so the
   * result is never null.
   */
  public static String sqlTypeName(int type) {
    switch(type) {
    case Types.BIGINT:
      return "BIGINT";
    case Types.BINARY:
      return "BINARY";
    case Types.BIT:
      return "BIT";
    case Types.BLOB:
      return "BLOB";
    case Types.CHAR:
      return "CHAR";
    case Types.CLOB:
      return "CLOB";
    case Types.DATE:
      return "DATE";
    case Types.DECIMAL:
      return "DECIMAL";
    case Types.DOUBLE:
      return "DOUBLE";
    case Types.FLOAT:
      return "FLOAT";
    case Types.INTEGER:
      return "INTEGER";
    case Types.LONGVARBINARY:
      return "LONGVARBINARY";
    case Types.LONGVARCHAR:
      return "LONGVARCHAR";
    case Types.NUMERIC:
      return "NUMERIC";
    case Types.REAL:
      return "REAL";
    case Types.SMALLINT:
      return "SMALLINT";
    case Types.TIME:
      return "TIME";
    case Types.TIMESTAMP:
      return "TIMESTAMP";
    case Types.TINYINT:
      return "TINYINT";
    case Types.VARBINARY:
      return "VARBINARY";
    case Types.VARCHAR:
      return "VARCHAR";
    default:
      return "VARCHAR";
    }
  }


  /**
   * Scans every group of the module in order and keeps the data set names whose master set equals
   * masterSetName; with no match the array is empty, and a null masterSetName throws
   * NullPointerException.
   */
  public static String[] getMasterSetChildNames(IDataModule odi, String masterSetName) {
    int i, cnt;
    String ch;
    Vector v;
    v = new Vector();
    cnt = odi.GetDataSetGrpSize();
    for (i=0; i<cnt; i++) {
      IDataSetGrp ds = odi.GetDataSetGrp(i);
      ch = ds.GetDataSetName();
      if (masterSetName.equals(ds.GetMasterSetName())) {
        v.add(ch);
      }
    }
    String[] ret = new String[v.size()];
    v.copyInto(ret);
    v = null;
    return ret;
  }


  /**
   * Returns a table keyed by data set name, each value an array with one Parameter per data field
   * followed by one per calculated field.
   */
  public static Hashtable buildParameterTable(String odiName, String id) throws OZCPException {

    // The returned manager is unused; the call comes before the static flag is read below.
    ResourceManager.getInstance().getWebServiceManager();
    boolean isDataServiceDefaultEnabled = WebServiceManager.isDataServiceDefaultEnabled();

    Hashtable table = new Hashtable();

    try {
      OZRepositoryAdapterManager adapter = OZRepositoryAdapterFactory.getInstance();
      adapter.getOZRepository().updateSesssionState(id, 2);

      OZDataModuleImpl dm = (OZDataModuleImpl) DataModuleLoaderFactory.getLoader(id)
          .getDataModule(adapter.getItem(id, odiName), true);
      String webServiceType = dm.getDataServiceType();
      
      // A module whose data service type is "false" is always refused, "default" is refused only
      // while the global default switch is off, and any other value passes.
      if (webServiceType.equalsIgnoreCase("false")) {
        throw new ServletException("OZ Dataservice is not supported.");
      }
      else if (webServiceType.equalsIgnoreCase("default") && !isDataServiceDefaultEnabled) {
        throw new ServletException("OZ Dataservice is not supported.");
      }
      
      Vector dss = dm.getDataSets();
      for (int i = 0; i < dss.size(); i++) {
        OZDataSet ds = (OZDataSet) dss.get(i);
        OZField[] fields = ds.getDataFields();
        OZField[] cfields = ds.getCalcFields();

        // Sized to hold both kinds of field, so index ends at exactly fields.length +
        // cfields.length.
        Parameter[] params = new Parameter[fields.length + cfields.length];
        int index = 0;
        for (int j = 0; j < fields.length; j++) {
          params[index] = new Parameter();
          // Attribute slot 0 gives the name and slot 4 the description; slot 5 is copied as the
          // value only for the set named OZParam in any letter case.
          params[index].name = fields[j].getAttr().getValue(0);
          params[index].desc = fields[j].getAttr().getValue(4);
          if (ds.getName().equalsIgnoreCase("OZParam")) {
            params[index].value = fields[j].getAttr().getValue(5);
          }
          index++;
        }

        for (int j = 0; j < cfields.length; j++) {
          params[index] = new Parameter();
          params[index].name = cfields[j].getAttr().getValue(0);
          params[index].desc = cfields[j].getAttr().getValue(4);
          if (ds.getName().equalsIgnoreCase("OZParam")) {
            params[index].value = cfields[j].getAttr().getValue(5);
          }
          index++;
        }

        // A second data set with the same name replaces the earlier entry.
        table.put(ds.getName(), params);
      }

    } catch (Exception e) {

      // This includes the two ServletExceptions above, so callers see only their message inside an
      // OZCPException.
      throw new OZCPException(e.getMessage());
    }
    return table;
  }
  
 
  /**
   * An absent parameter gives null; otherwise the one-argument URLDecoder.decode applies with the
   * platform default charset, so "a%20b" and "a+b" both become "a b".
   */
  public static String getDecodedParameter(HttpServletRequest req,String parameter){
    if(req.getParameter(parameter)==null){
      return null;
    }else{
      return  URLDecoder.decode(req.getParameter(parameter));
    }
  }

  /** Escapes XML special characters; null is written as "null" like StringBuffer.append does. */
  private static String escapeXml(Object value) {
    // For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
    String text = String.valueOf(value);
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      switch (ch) {
      case '<':
        escaped.append("&lt;");
        break;
      case '>':
        escaped.append("&gt;");
        break;
      case '&':
        escaped.append("&amp;");
        break;
      case '"':
        escaped.append("&quot;");
        break;
      case '\'':
        escaped.append("&apos;");
        break;
      default:
        escaped.append(ch);
      }
    }
    return escaped.toString();
  }

  /**
   * Reads ozds.odifullpath as category and module name, ozds.invalidset as "|"-separated set names
   * and ozds.maxrowsofset as "|"-separated name:count pairs, then returns the finished envelope
   * text.
   */
  public static String buildDataModuleRequest(HttpServletRequest req, Object id) throws ServletException {
    String[] pathSeperated;
    String tmp;
    Parameter[] params;
    String[] invalidSets = null;
    String[] maxRowsParams = null;

    // The split path must give at least two parts, category at 0 and module name at 1; otherwise
    // the indexing below throws and becomes a ServletException.
    pathSeperated = PathUtils.split(req.getParameter("ozds.odifullpath")); 
    if (!StringUtil.isEmpty(req.getParameter("ozds.invalidset"))) {
      invalidSets = StringUtil.splitTokens( req.getParameter("ozds.invalidset") ,"|");
    }
    if (!StringUtil.isEmpty(req.getParameter("ozds.maxrowsofset"))) {
      maxRowsParams = StringUtil.splitTokens( req.getParameter("ozds.maxrowsofset"), "|");
    }
    
    StringBuffer buffer = new StringBuffer();
    Hashtable table = null;
    try {
      table = buildParameterTable(req.getParameter("ozds.odifullpath"), id.toString());
      // Only the OZParam set carries values; a request parameter with the same name replaces the
      // stored value, while names absent from the request keep it.
      params = (Parameter[]) table.get("OZParam"); 
      if (params != null) {
        for (int i = 0; i < params.length; i++) {
          tmp = getDecodedParameter(req, params[i].name);
          if (tmp != null) {
            params[i].value = tmp;
          }
        }
      }

      String headerString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
          + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
          + "<soapenv:Body>" + "<requestDataModule xmlns=\"http://ws.vendor.example\">"
          + "<OZDATA xmlns=\"\">";

      String footerString = "</OZDATA>" + "</requestDataModule>" + "</soapenv:Body>"
          + "</soapenv:Envelope>";

      buffer.append(headerString);

      // odi <ODINAME>odiname</ODINAME>
      buffer.append("<ODINAME>");
      buffer.append(escapeXml(pathSeperated[1]));
      // category
      buffer.append("</ODINAME>");
      buffer.append("<CATEGORY>");
      buffer.append(escapeXml(pathSeperated[0]));
      buffer.append("</CATEGORY>");
      buffer.append("<FETCHUNIT>PER_DATAMODULE</FETCHUNIT>");
      buffer.append("<OZPARAMS>");
      // The params != null test lets a module without an OZParam set produce an empty OZPARAMS
      // element.
      for (int i = 0; params != null && i < params.length; i++) {
        buffer.append("<PARAM>");
        buffer.append("<NAME>");
        buffer.append(params[i].name);
        buffer.append("</NAME>");
        buffer.append("<TYPE>");
        buffer.append(sqlTypeName(params[i].type));
        buffer.append("</TYPE>");
        buffer.append("<VALUE>");
        buffer.append(escapeXml(params[i].value));
        buffer.append("</VALUE>");
        buffer.append("</PARAM>");
      }
      buffer.append("</OZPARAMS>");
      // INVALIDSET and MAXROWSOFSET appear only when their request parameter was non-empty.
      if (invalidSets != null) {
        buffer.append("<INVALIDSET>");
        for (int i = 0; i < invalidSets.length; i++) {
          if (invalidSets[i] != null) {
            buffer.append("<DATASET>");
            buffer.append("<NAME>");
            buffer.append(escapeXml(invalidSets[i]));
            buffer.append("</NAME>");
            buffer.append("</DATASET>");
          }
        }
        buffer.append("</INVALIDSET>");
      }
      if (maxRowsParams != null) {
        buffer.append("<MAXROWSOFSET>");
        for (int i = 0; i < maxRowsParams.length; i++) {
          if (maxRowsParams[i] != null) {
            // For "setA:100|setB:" the first entry yields NAME setA and MAXROW 100, while an entry
            // lacking a nonempty name or count is dropped.
            String[] values = StringUtil.splitTokens(maxRowsParams[i], ":");
            if (values != null && values.length>=2) {
              if (!StringUtil.isEmpty(values[0]) && !StringUtil.isEmpty(values[1])) {
                buffer.append("<DATASET>");
                buffer.append("<NAME>");
                buffer.append(escapeXml(values[0]));
                buffer.append("</NAME>");
                buffer.append("<MAXROW>");
                buffer.append(escapeXml(values[1]));
                buffer.append("</MAXROW>");
                buffer.append("</DATASET>");
              }
            }
          }
        }
        buffer.append("</MAXROWSOFSET>");
      }
      // Closes the tags in reverse order of the header's openings.
      buffer.append(footerString);
    } catch (Exception e) {
      throw new ServletException(e.getMessage());
    }
    return buffer.toString();
  }

  /**
   * ByteArrayInputStream reads the array itself rather than a copy, so later changes to data are
   * visible to the stream.
   */
  public static OZDataInputStream createDataInputStream(byte[] data) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);

    return new OZDataInputStream(bais);
  }

}
