/*
 * Presents a DOM NodeList as a JDBC-style result set whose cursor can be rewound. next steps an
 * index through the list, and each column read evaluates that column's XPath string against the
 * current node with the shared javax.xml.xpath evaluator. Column names, types and XPath strings
 * are parallel arrays indexed by column position minus one. All typed getters go through
 * getString, which sets a shared null flag so wasNull describes only the latest read; empty text
 * is treated as null by the converters.
 */
package oz.dm.meta;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.sql.SQLException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oz.framework.log.OZLogManager;
import oz.uds.ResultSetSkeleton;

/**
 * Result set over a DOM node list, one row per node,
 * with each column's value selected by an XPath.
 */

public class OZXMLExResultSet extends ResultSetSkeleton {

  /** Log */
  protected final OZLog cat = OZLogManager.getLogger("oz40.dm.OZXMLExResultSet");

  private String[] columnNames;
  private String[] columnTypes;
  /**
   * XPath source text, handed to the evaluator as a string on every read.
   */
  private String[] xpaths;
  private XPath xpath;
  /**
   * Fixed from the list length at construction; next compares the cursor with this count instead
   * of asking the list again.
   */
  private final int rowCount;
  private NodeList nodes;
  private Node currentNode;
  /**
   * Index of the next node to return, not of the current one: after the first next it is 1 while
   * currentNode is item 0.
   */
  private int rowIndex = 0;
  private boolean nullFlag = true;

  public OZXMLExResultSet(String[] columnNames, String[] columnTypes, String[] xpaths, NodeList nodes, XPath xpath) {
    this.columnNames = columnNames;
    this.columnTypes = columnTypes;
    this.xpaths = xpaths;
    this.nodes = nodes;
    this.rowCount = this.nodes.getLength();
    this.xpath = xpath;
  }

  public Node getCurrentNode() {
    return currentNode;
  }

  /**
   * With three nodes, successive calls return items 0, 1 and 2, and a fourth call returns false,
   * leaving currentNode on item 2.
   */
  public boolean next() {
    if(rowIndex >= rowCount) return false;
    currentNode = nodes.item(rowIndex++);
    return true;
  }

  /**
   * Rewinds the cursor so the following next returns item 0 again; currentNode keeps the old row
   * until then.
   */
  public boolean first() {
    rowIndex = 0;
    return true;
  }

  public void close() {}

  public boolean wasNull() {
    return nullFlag;
  }

  /**
   * Column index is 1-based. Only XPathExpressionException becomes a null value with a warning; an
   * out-of-range index raises ArrayIndexOutOfBoundsException to the caller.
   */
  public String getString(int columnIndex) throws SQLException {

    try {
      // Evaluated relative to currentNode; when the path matches several nodes, only the first in
      // document order is read.
      Node result = (Node)xpath.evaluate(xpaths[columnIndex-1], currentNode, XPathConstants.NODE);
      if(result == null) {
        nullFlag = true;
        return null;
      }
      else {
        nullFlag = false;
        String textValue = null;
        // falls back to a string evaluation where getTextContent is not supported
        try {
          textValue = result.getTextContent();
          } catch(Throwable t) {
            // Catching Throwable also covers errors such as AbstractMethodError, not just
            // exceptions; the STRING evaluation yields the string value of the first match.
            textValue = (String)xpath.evaluate(xpaths[columnIndex-1], currentNode, XPathConstants.STRING);
          }
          return textValue;
      }
    }
    catch(XPathExpressionException e) {
      String detail ="Invalid XPath XML value document; "+e.getMessage();
      cat.warn(detail);
      nullFlag = true;
      return null;
    }
  } // end of getString(int)

  public String getString(String columnName) throws SQLException {
    for(int i = 0; i < columnNames.length ; i++)
      if(columnNames[i].equals(columnName)) {
        return getString(i+1);
      }
      // Runs only when no name matched, since a match returns inside the loop; names compare
      // case-sensitively.
      nullFlag = true;
      return null;
    }

   public boolean getBoolean(String columnName) throws SQLException {
     for(int i = 0; i < columnNames.length; i++)
       if(columnNames[i].equals(columnName)) {
         return getBoolean(i+1);
       }
     nullFlag = true;
     return false;
   }
   
   /**
    * TRUE and 1 give true; yes, 0 and a missing node give false, so wasNull separates null from
    * false.
    */
   public boolean getBoolean(int columnIndex) throws SQLException {
     String v = getString(columnIndex);
     if("true".equalsIgnoreCase(v)|| "1".equalsIgnoreCase(v)) return true;
     return false;
   }


   public java.sql.ResultSetMetaData getMetaData() {
    return new oz.uds.ResultSetMetaSkeleton(columnNames,columnTypes);
  }

  /**
   * Reads the named column, strips line feeds and passes the text to xmldtd.Base64.decode; an
   * unknown column, missing node or failed XPath returns null before decoding.
   */
  public java.io.InputStream getBinaryStream(String table_columnName) throws SQLException {
    String value = null;
    int columnIndex = -1;
    for(int i=0; i < columnNames.length; i++) {
      if(columnNames[i].equals(table_columnName)) {
        value = getString(i+1);
        columnIndex = i;
        break;
      }
    }

    if(value == null) return null;

    byte[] bytes = oz.dm.meta.xmldtd.Base64.decode(removeNewlines(value).getBytes());
    return new DataInputStream(new ByteArrayInputStream(bytes));
  }

   /**
    * Removes only line feeds, so ab, line feed, cd becomes abcd, while carriage returns survive.
    */
   private String removeNewlines(String s) {
    StringBuffer sb = new StringBuffer();
    for(int i=0; i < s.length(); i++) {
      if(s.charAt(i) != '\n') sb.append(s.charAt(i));
    }
    return sb.toString();
  }


  public java.sql.Date getDate(String table_columnName) throws SQLException {
      String sqlDate = getString(table_columnName);
      // Null and whitespace-only text give SQL null; other text is trimmed and must fit the format
      // of Date.valueOf, otherwise its message is rethrown as SQLException.
      if (wasNull() || (sqlDate==null) || "".equals(sqlDate.trim())) return null;
      else {
        try {
          return java.sql.Date.valueOf(sqlDate.trim());
        } catch (Exception e) {
          throw new java.sql.SQLException(e.getMessage());
        }
      }
  }

  public java.sql.Time getTime(String table_columnName) throws SQLException {
      String sqlDate = getString(table_columnName);
      if (wasNull() || (sqlDate==null) || "".equals(sqlDate.trim())) return null;
      else {
        try {
          return java.sql.Time.valueOf(sqlDate.trim());
        } catch (Exception e) {
          throw new java.sql.SQLException(e.getMessage());
        }
      }
  }

  public java.sql.Timestamp getTimestamp(String table_columnName) throws SQLException {
      String sqlDate = getString(table_columnName);
      if (wasNull() || (sqlDate==null) || "".equals(sqlDate.trim())) return null;
      else {
        try {
          return java.sql.Timestamp.valueOf(sqlDate.trim());
        } catch (Exception e) {
          throw new java.sql.SQLException(e.getMessage());
        }
      }
  }

   public short getShort(String table_columnName) throws SQLException {
        String value = getString(table_columnName);
        // Blank or null yields 0; " 42 " is trimmed and parses to 42, whereas 4.2 or 40000 throws
        // SQLException.
        if ((wasNull()) || (value==null) || "".equals(value.trim())) return 0;
        else {
          try {
            return Short.parseShort(value.trim());
          } catch (Exception e) {
            throw new java.sql.SQLException(e.getMessage());
          }
        }
    }


  public int getInt(String table_columnName) throws SQLException {
    String value = getString(table_columnName);
      if ((wasNull()) || (value==null) || "".equals(value.trim())) return 0;
      else {
        try {
          return Integer.parseInt(value.trim());
        } catch (Exception e) {
          throw new java.sql.SQLException(e.getMessage());
        }
      }
    }

public long getLong(String table_columnName) throws SQLException {
      String value = getString(table_columnName);
      if ((wasNull()) || (value==null) || "".equals(value.trim())) return (long) 0;
      else {
        try {
          return Long.parseLong(value.trim());
        } catch (Exception e) {
          throw new java.sql.SQLException(e.getMessage());
        }
      }
    }

    public float getFloat(String table_columnName) throws SQLException {
      String value = getString(table_columnName);
      if ((wasNull()) || (value==null) || "".equals(value.trim())) return (float) 0.0;
      else {
        try {
          // Exponent forms parse too, so 1.5e3 gives 1500.0.
          return Float.valueOf(value.trim()).floatValue();
        } catch (Exception e) {
          throw new java.sql.SQLException(e.getMessage());
        }
      }
    }

  public double getDouble(String table_columnName) throws SQLException {
      String value = getString(table_columnName);
      if ((wasNull()) || (value==null) || "".equals(value.trim())) return 0.0;
      else {
        try {
          return Double.valueOf(value.trim()).doubleValue();
        } catch (Exception e) {
          throw new java.sql.SQLException(e.getMessage());
        }
      }
    }
    
  public java.math.BigDecimal getBigDecimal(String table_columnName)  throws SQLException {
      String value = getString(table_columnName);
      if ((wasNull()) || (value==null) || "".equals(value.trim())) return null;
      else {
        try {
          // Blank or null text returns null rather than a zero.
          return new java.math.BigDecimal(value.trim());
        } catch (Exception e) {
          throw new java.sql.SQLException(e.getMessage());
        }
      }
  }
  
} // end of OZXMLExResultSet
