/*
 * Builds a DBMetaInfo snapshot of a database by walking JDBC DatabaseMetaData: schemas, tables
 * grouped by schema, synonyms, cross-reference support and the driver's function lists.
 * getPartialTables first fills a HashMap with an empty Vector for each schema, then appends an
 * OZTableInfo for each supported table row. When the driver reported no synonyms, it also queries
 * sys.synonyms. Oracle and AS400 connections are recognised by class name and get driver-specific
 * handling. Most failures are printed and swallowed, so the caller gets a partly filled DBMetaInfo
 * rather than an exception.
 */
package com.ralreto.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import oracle.jdbc.driver.OracleConnection;

import oz.util.StringUtil;

public class OZMSSQLHandler extends OZGeneralHandler {
    public OZMSSQLHandler() {
    }

    /**
     * Joins the expressions with " + ", the SQL Server string concatenation operator; {"a", "b",
     * "c"} gives "a + b + c", an empty array gives an empty string and a single argument is
     * returned unchanged.
     */
    public String makeConcatStatement(String[] args) {
        StringBuffer sql = new StringBuffer();
         if (args.length == 0)
             return sql.toString();
         if (args.length == 1)
             return args[0];
         sql.append(args[0]);
         for (int i = 1; i < args.length; i++) {
             sql.append(" + " + args[i]);
         }
        return sql.toString();
    }

    /**
     * Returns null only when conn is null; exceptions from the metadata calls are printed, and a
     * DBMetaInfo is still returned. A null tableTypes is replaced by all seven types this method
     * can map.
     */
    public DBMetaInfo getPartialTables(Connection conn, String schema, boolean bCrossTable, String[] tableTypes)throws VendorHandlerException {
        if (conn == null) return null;
        DBMetaInfo dbMetaInfo = new DBMetaInfo();
        if (tableTypes == null) {
            tableTypes = new String[] {
                         "TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY",
                         "LOCAL TEMPORARY", "ALIAS", "SYNONYM"};
         }

         ResultSet tables = null;
         try {
             DatabaseMetaData dbMetaData= conn.getMetaData();

            //default로 현재 user로.. 선언한다...
            if(StringUtil.isEmpty(schema)) {
                // An empty schema falls back to the user name reported by the driver; the schema
                // only decides which schema becomes the current one below.
                schema = dbMetaData.getUserName();
            }

             String currentSchema = "";
             String tableTypeName = "";
             Vector tableVector = null;
             boolean bSynonym = false;

             //oracle 드라이버는 synonym도 함께 조회하도록 설정한다.
             if ( conn.getClass().getName().trim().equalsIgnoreCase("oracle.jdbc.driver.OracleConnection") ) {
                 // The class name is checked before the cast, so only Oracle connections are cast;
                 // with synonyms on, getTables also returns SYNONYM rows, which sets bSynonym and
                 // skips the sys.synonyms query.
                 System.out.println("It's a Oracle Driver");
                 ((OracleConnection)conn).setIncludeSynonyms(true);
             }

            boolean bFoundCurrentSchema = false;
            // Set to 1 once the AS400 branch has run getTables, so the generic getTables call is
            // skipped.
            int schemaRemainedAs400 = 0;
            String schemaName = "";
            String tableName = "";
            HashMap schemas = new HashMap();
            String firstSchema = null;

             /*
              * schema를 구하는 부분...
              */
            try {
                tables = dbMetaData.getSchemas();

                while (tables.next()) {
                    schemaName = tables.getString(1);
                    // Every schema gets an empty Vector up front, so schemas without tables still
                    // appear in the result.
                    schemas.put(schemaName, new Vector());
                    // firstSchema follows each row until the requested schema matches
                    // case-insensitively, so it ends as the match, or the last listed schema if
                    // none matches; with schemas a, dbo, x and schema "DBO" it stays dbo.
                    if (bFoundCurrentSchema == false)
                        firstSchema = schemaName;
                    if (
                        (schema != null)
                        && (schema.trim().equals("") == false)
                        && (bFoundCurrentSchema == false)
                        && (schema.compareToIgnoreCase(schemaName) == 0))
                        bFoundCurrentSchema = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If listing schemas fails, the current schema becomes the last name read before
                // the failure, or "" if none was read.
                firstSchema = schemaName;
            }

            if (tables != null) {
                try { tables.close(); } catch (SQLException e) { }
                tables = null;
            }

            //as400 드라이버는 schema pattern으로 "%"를 넘겨서 조회한다.
            try {
                // The AS400 driver is given "%" as the schema pattern; a NoClassDefFoundError here
                // is ignored and leaves the flag at 0.
                if (
                    conn.getClass().getName().trim().equalsIgnoreCase("com.ibm.as400.access.AS400JDBCConnection")) {
                    tables = dbMetaData.getTables(null, "%", null, tableTypes);
                    schemaRemainedAs400 = 1;
                }
            } catch (NoClassDefFoundError e) {
            }
            if (schemaRemainedAs400 == 0) {
                tables = dbMetaData.getTables(null, null, null, tableTypes);
            }

             /*
             * 여기서 table정보를 가져 온다.
             */
            String tempTableSchemaName = ""; //table이 속한 schema이름
            String tableNameOfCross = "";
            currentSchema = "";
            // currentSchema holds the previous row's schema; with no current schema it starts as a
            // non-empty marker, so a first row whose schema is "" still differs and gets its
            // Vector looked up.
            if (firstSchema==null || firstSchema.length() == 0) {
                /** 현재 스키마가 공백일 경우 vector를 새로 만드는 케이스를 위해서 */
                currentSchema = "현재 스키마가 공백일 경우 vector를 새로 만드는 케이스를 위해서";
            }
            OZTableInfo newTableInfo;
             while (tables.next()) {
                //table이 속한 schema 이름을 구함..
                tempTableSchemaName = tables.getString(2);
                if (tempTableSchemaName == null)
                    tempTableSchemaName = "";
                //table name을 구함..
                tableName = tables.getString(3);
                //oracle일 경우 BIN$로 시작하는 table은 버린다.
                if ( conn.getClass().getName().trim().equalsIgnoreCase("oracle.jdbc.driver.OracleConnection")) {
                    // Skips Oracle recycle-bin objects, whose names start with BIN$.
                    if (tableName.startsWith("BIN$")) continue;
                }

                //table type을 가져 온다.
                tableTypeName = tables.getString(4);

                 int tableType;
                 // Maps the JDBC TABLE_TYPE string to an OZTableInfo flag; rows of any other type
                 // are skipped.
                 if (tableTypeName.equals("TABLE"))
                     tableType = OZTableInfo.TABLE_TYPE;
                 else if (tableTypeName.equals("VIEW"))
                     tableType = OZTableInfo.VIEW_TYPE;
                 else if (tableTypeName.equals("SYSTEM TABLE"))
                     tableType = OZTableInfo.SYSTEM_TABLE_TYPE;
                 else if (tableTypeName.equals("GLOBAL TEMPORARY"))
                     tableType = OZTableInfo.GLOBAL_TEMPORARY_TYPE;
                 else if (tableTypeName.equals("LOCAL TEMPORARY"))
                     tableType = OZTableInfo.LOCAL_TEMPORARY_TYPE;
                 else if (tableTypeName.equals("ALIAS"))
                     tableType = OZTableInfo.ALIAS_TYPE;
                 else if (tableTypeName.equals("SYNONYM")) {
                     bSynonym = true;
                     tableType = OZTableInfo.SYNONYM_TYPE;
                 } else
                     continue;

                newTableInfo = new OZTableInfo(tableName, tableType);
                //schema controls
                if (currentSchema.compareTo(tempTableSchemaName) != 0) {
                     currentSchema = tempTableSchemaName;
                     if (schemas.containsKey(tempTableSchemaName)) {
                         tableVector = (Vector) schemas.get(tempTableSchemaName);
                     } else {
                         tableVector = new Vector();
                         schemas.put(tempTableSchemaName, tableVector);
                     }
                 }
                 tableVector.add(newTableInfo);
             }  //endwhile

             /*
             * synonym이 조회되지 않은 경우 sys.synonyms에서 synonym 정보를 따로 가져온다.
             * 이 조회가 실패해도 무시한다.
             */
            if (bSynonym == false) {
                // Runs only when no SYNONYM row came back; it reads each synonym's name and owning
                // schema from the SQL Server view sys.synonyms, and any failure is ignored.
                String query = "SELECT obj.object_id as [ObjectId],";
                query += " obj.name as [Name],";
                query += " user_name(obj.schema_id) as [Schema],";
                query += " obj.create_date as [CreateDate],";
                query +=  " obj.base_object_name as [BaseObjectName]";
                query += " FROM sys.synonyms obj";
                query += " LEFT OUTER JOIN sys.extended_properties AS ppt";
                query += " ON obj.object_id = ppt.major_id";
                query += " AND ppt.minor_id = 0";
                query += " AND ppt.name = 'MS_Description'";
                query += " WHERE 1=1";

                Statement st = null;

                try {
                    tables.close();
                    st = conn.createStatement();
                    tables = st.executeQuery(query);
                    while (tables.next()) {
                        tableName = tables.getString("Name");
                        tempTableSchemaName = tables.getString("Schema");
                        newTableInfo = new OZTableInfo(tableName,
                                OZTableInfo.SYNONYM_TYPE);

                        if (currentSchema.compareTo(tempTableSchemaName) != 0) {
                            currentSchema = tempTableSchemaName;
                            if (schemas.containsKey(tempTableSchemaName)) {
                                tableVector = (Vector) schemas.get(tempTableSchemaName);
                            } else {
                                tableVector = new Vector();
                                schemas.put(tempTableSchemaName, tableVector);
                            }
                        }
                        tableVector.add(newTableInfo);
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        if (tables != null)
                            tables.close();
                        if (st != null)
                            st.close();
                    } catch (Exception e) {}
                }
            }  //endif

             dbMetaInfo.setSchemas(schemas);
             // The current schema is firstSchema as settled above, not the schema argument itself.
             dbMetaInfo.setCurrentSchema(firstSchema);

            //cross reference 가 필요할때...
            if (bCrossTable == true) {
                try {
                    tables.close();
                    // Cross-reference support is probed with the last tableName read; if
                    // getCrossReference and next succeed the flag is true, while SQLException or
                    // NullPointerException sets it false.
                    tables = dbMetaData.getCrossReference(null, null, tableName, null, null, null);
                    tables.next();
                    dbMetaInfo.setCrossReference(true);
                } catch (SQLException e) {
                    dbMetaInfo.setCrossReference(false);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    dbMetaInfo.setCrossReference(false);
                    e.printStackTrace();
                }
             } else {
                 dbMetaInfo.setCrossReference(false);
             }

             // A failure while copying the function lists only prints, and the schema and
             // cross-reference data stay set.
             try {
                dbMetaInfo.setNumericFunctions(dbMetaData.getNumericFunctions());
                dbMetaInfo.setStringFunctions(dbMetaData.getStringFunctions());
                dbMetaInfo.setSystemFunctions(dbMetaData.getSystemFunctions());
                dbMetaInfo.setTimeDateFunctions(dbMetaData.getTimeDateFunctions());
             } catch (SQLException e) {
                 e.printStackTrace();
             }
         } catch (Exception e) {
             // An exception before setSchemas ends the scan, and the DBMetaInfo is returned with
             // only the setters that had already run.
             e.printStackTrace();
         } finally {
            if (tables != null) {
                try {
                    tables.close();
                    tables = null;
                } catch (SQLException e) {
                    //pass
                }
            }
        }
        return dbMetaInfo;
    }
}
