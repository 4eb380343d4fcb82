/*
 * Presents a sequence of dom4j elements as a forward-only, JDBC-style result set. Each call to
 * next pulls one Element from the supplied iterator. Each column read evaluates that column's
 * precompiled dom4j XPath against the current element. Every typed getter goes through getString,
 * which records in a shared null flag whether the last read found a node, so wasNull reflects only
 * the most recent read.
 */
package oz.dm.meta;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.sql.SQLException;
import java.util.Iterator;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;

import oz.framework.log.OZLogManager;
import oz.uds.ResultSetSkeleton;

/**
 * Result set over dom4j elements, one row per element,
 * with each column's value selected by an XPath.
 */

public class OZXMLExDom4jResultSet extends ResultSetSkeleton {

  /** Log */
  protected final OZLog cat = OZLogManager.getLogger("oz40.dm.OZXMLExDom4jResultSet");

 
  /**
   * Parallel arrays: entry i of columnNames, columnTypes and xpaths describes column i+1, and the
   * constructor stores them without checking that their lengths agree.
   */
  private String[] columnNames;
  private String[] columnTypes;
  /**
   * Source of row objects; each item is cast to Element in next, so any other type raises
   * ClassCastException there.
   */
  private Iterator rows;
  private Element currentElement;
  /**
   * Starts true, so wasNull reports null before any column has been read; each getString call
   * overwrites it.
   */
  private boolean nullFlag = true;
  private XPath[] xpaths;

  public OZXMLExDom4jResultSet(String[] columnNames, String[] columnTypes, Iterator rows,XPath[] xpaths) {
    this.columnNames = columnNames;
    this.columnTypes = columnTypes;
    this.rows = rows;
    this.xpaths = xpaths;
  }

  public Element getCurrentElement() {
    return currentElement;
  }

  /**
   * A false return leaves currentElement on the last row, because only a successful hasNext
   * replaces it.
   */
  public boolean next() {
    if(!rows.hasNext()) return false;
    currentElement = (Element)rows.next();
    return true;
  }

  public boolean first() {
    return true;
  }

  public void close() {}

  public boolean wasNull() {
    return nullFlag;
  }

  /**
   * Column index is 1-based. Any exception, including ArrayIndexOutOfBoundsException for a bad
   * index or an XPath failure, is logged at debug level and becomes a null value with the flag
   * set, rather than an SQLException.
   */
  public String getString(int columnIndex) throws SQLException {
  
    try {
    	 // Only the first matching node counts; for an element like <price>12.50</price>,
    	 // getStringValue gives 12.50.
    	 Node node = xpaths[columnIndex-1].selectSingleNode(currentElement);
     if(node == null) {
        nullFlag = true;
        return null;
      }
      else {
        nullFlag = false;
        return node.getStringValue();
      }
    }
    catch(Exception e) {
    	String detail ="Invalid XPath XML value document; "+e.getMessage();
      cat.debug(detail);
      nullFlag = true;
      return null;
    }
  }

  public String getString(String columnName) throws SQLException {
    for(int i = 0; i < columnNames.length ; i++)
      if(columnNames[i].equals(columnName)) {
        return getString(i+1);
      }
      // Reached only when no name matched, since a match returns from inside the loop; comparison
      // is case-sensitive and the first equal name wins.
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
    * True in any letter case, or exactly 1, gives true; 0, yes or a missing node gives false, so
    * wasNull is needed to tell null from false.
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
   * Finds the column by name, reads its text and passes it, with line feeds stripped, to
   * xmldtd.Base64.decode, wrapping the bytes in a stream; an unknown name or missing node returns
   * null.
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
    * Drops only line-feed characters, so ab, line feed, cd becomes abcd, while carriage returns
    * and spaces are kept.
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
      // Null, empty and whitespace-only text all map to SQL null; otherwise the trimmed text must
      // suit Date.valueOf, and its IllegalArgumentException is rethrown as SQLException carrying
      // only the message.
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
        // Null or blank text yields 0, which only wasNull tells apart from a stored zero; " 42 "
        // is trimmed and parses to 42, while 4.2 or a value above 32767 throws SQLException.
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
          // Float.valueOf accepts exponent forms too, so 1.5e3 gives 1500.0.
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
          // Unlike the primitive getters, blank or null text returns null here instead of a zero.
          return new java.math.BigDecimal(value.trim());
        } catch (Exception e) {
          throw new java.sql.SQLException(e.getMessage());
        }
      }
  }

} // end of OZXMLExDom4jResultSet
