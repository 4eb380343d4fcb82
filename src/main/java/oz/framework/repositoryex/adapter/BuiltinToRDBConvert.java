/*
 * Copies a repository from an embedded HSQLDB database under ROOT_PATH into another JDBC database.
 * main checks five required arguments and an optional date type, stores them in the static fields,
 * and then constructs the class, whose constructor runs convert at once. convert opens both
 * connections, creates every target table and its indexes from the RdbTableSchema definitions,
 * copies each table's rows in the same order, and commits the target once at the end. On any
 * failure both connections are rolled back, and with an Oracle driver the tables created in this
 * run are dropped.
 */
package oz.framework.repositoryex.adapter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

import oz.framework.repositoryex.adapter.rdb.RdbTableSchema;
import oz.util.StringUtil;

public class BuiltinToRDBConvert {
	
	/**
	 * Construction performs the whole conversion, so the static settings must be set before new is
	 * called; errors are printed rather than thrown.
	 */
	public BuiltinToRDBConvert() {
		convert();
	}
	
	/**
	 * Static settings shared by every instance, filled by main from the command line; ROOT_PATH is
	 * the directory holding the HSQLDB files and DATE_FIELD is the column type written in place of
	 * DATE.
	 */
	public static String ROOT_PATH = "";
	public static String DRIVER    = "";
	public static String URL       = "";
	public static String ID        = "";
	public static String PWD       = "";
	public static String DATE_FIELD = "";
	
	public static final String BUILTIN_DBNAME = "db_file";
	
	/**
	 * Names of tables created in this run, used as keys only, so dropAllTables removes just those;
	 * it stays empty until the first createTable succeeds.
	 */
	private Hashtable createdTables = new Hashtable();
	
	public void convert() {
		
		Connection builtinConn = null;
		Connection rdbConn     = null;	
		
		try {
		
			// Strips one trailing slash and then one trailing backslash, so "/data/repo/" becomes
			// "/data/repo" and the URL below gets exactly one separator before db_file.
			if (ROOT_PATH.endsWith("/"))
				ROOT_PATH = ROOT_PATH.substring(0,ROOT_PATH.length()-1);
			if (ROOT_PATH.endsWith("\\"))
				ROOT_PATH = ROOT_PATH.substring(0,ROOT_PATH.length()-1);
		
			// For "/data/repo" this gives jdbc:hsqldb:/data/repo/db_file.
			String builtinURL = "jdbc:hsqldb:" + ROOT_PATH + "/" + BUILTIN_DBNAME;	
			
			Class.forName("org.hsqldb.jdbcDriver"); 	
			builtinConn = DriverManager.getConnection(builtinURL, "sa", ""); 			

			Class.forName(DRIVER); 		
			rdbConn = DriverManager.getConnection(URL, ID ,PWD); 	
			// With auto-commit off, the copied rows reach the target only through the single
			// commit below, and a failure before it can roll them back.
			rdbConn.setAutoCommit(false);
			
			//테이블을  생성.
			createAllTables(rdbConn);
			System.out.println("");
			//테이블의 데이터를 copy한다.
		    copyAllTables(builtinConn, rdbConn);
			System.out.println("");
			rdbConn.commit();

			System.out.println("Builtin repository to RDB repository convert ok.");			

		}
		catch (Exception e) {
			
			if (builtinConn != null) 
				try {builtinConn.rollback();} catch (Exception ex) {}
			if (rdbConn != null) 
				try {rdbConn.rollback();} catch (Exception ex) {}
			
			// Tables are dropped only when the driver class name contains oracle, ignoring case;
			// if the failure came before any table was created, createdTables is empty and nothing
			// is dropped.
			if (DRIVER.toLowerCase().indexOf("oracle") >= 0)
				dropAllTables(rdbConn);
			
			e.printStackTrace();
		} finally {
			if (builtinConn != null) 
				try {builtinConn.close();} catch (Exception ex) {}
			if (rdbConn != null) 
				try {rdbConn.close();} catch (Exception ex) {}
		}
	
	}	

	private void dropAllTables(Connection rdbConn) {
		for (Enumeration e = createdTables.keys();e.hasMoreElements() ;) {
			String tableName = (String) e.nextElement();
			dropTable(rdbConn, tableName);
		}
	}
		
	/**
	 * Errors are printed and swallowed so one failed drop does not stop the rest; the cascade
	 * constraints clause is Oracle syntax, matching the driver check in convert.
	 */
	private void dropTable(Connection rdbConn, String tableName) {
				
		Statement stmt = null;
		
		try {
			
			stmt=rdbConn.createStatement();			
			String sql = "drop table " + tableName + " cascade constraints";
			System.out.println(sql);
			stmt.executeUpdate(sql);				
			
		} catch (Exception e) {
			 e.printStackTrace();			
		} finally {
			if (stmt != null) try { stmt.close(); } catch (Exception ex) {}		
		}
	}
	
	/**
	 * Copies in the same order the tables were created; the permission tables are named literally
	 * because createAllTables reuses one definition array for all four.
	 */
	private void copyAllTables(Connection builtinConn, Connection rdbConn)
		throws Exception {
		copyTable(builtinConn, rdbConn, RdbTableSchema.systemTable[0]);             
		
		copyTable(builtinConn, rdbConn, RdbTableSchema.itemTable[0]);               
		copyTable(builtinConn, rdbConn, RdbTableSchema.itemHistoryExTable[0]);      
		copyTable(builtinConn, rdbConn, RdbTableSchema.categoryTable[0]);           
		copyTable(builtinConn, rdbConn, RdbTableSchema.groupTable[0]);              
		copyTable(builtinConn, rdbConn, RdbTableSchema.userTable[0]);               
		
		copyTable(builtinConn, rdbConn, "oz_perm_item");   
		copyTable(builtinConn, rdbConn, "oz_perm_category");   
		copyTable(builtinConn, rdbConn, "oz_perm_user");   
		copyTable(builtinConn, rdbConn, "oz_perm_group");   
		
	}
	
	/**
	 * Binds each source row to positional placeholders, so the target table must have the same
	 * column count and order as the source. Any error is printed and rethrown so that convert
	 * rolls back.
	 */
	private void copyTable(Connection builtinConn, Connection rdbConn, String table)
		throws Exception {
		Statement selectStmt = null;
		ResultSet rs = null;
		PreparedStatement inserStmt = null;
        
		try {
			selectStmt = builtinConn.createStatement();
			rs = selectStmt.executeQuery("select * from " + table);
			
			ResultSetMetaData rsmd = rs.getMetaData();
			
			int colCount = rsmd.getColumnCount();
			String[] colName = new String[colCount];
			int[] colSqlType = new int[colCount];
			// The labels only size the bind loop; values are bound by position, and the types
			// choose the setter.
			for (int i=0;i<colCount;i++) {
				String cName = rsmd.getColumnLabel(i+1);
				colName[i] = cName;
				int sqlType = rsmd.getColumnType(i+1);
				colSqlType[i] = sqlType;
			}

			// One placeholder per column: three columns give "insert into t values ( ?, ? , ? )".
			String insertSQL = "insert into " + table + " values ( ?";
			int count = colCount-1;
			for (int i=0;i<count;i++) {
				insertSQL = insertSQL + ", ? ";
			}
			insertSQL = insertSQL + ")";
			
			inserStmt=rdbConn.prepareStatement(insertSQL);
			
			while (rs.next()) {
				 for (int i=0; i < colName.length; i++) {
				 	int columnindex = (i+1);
					setStatementValue(rs, colSqlType[i], columnindex , inserStmt);
			 	 }
			 	 inserStmt.executeUpdate();
			}
			System.out.println("table=" + table + " data transer ok.");
			
		} catch (Exception e) {
			e.printStackTrace(); 
			throw e;
		} finally {
			if (selectStmt != null) try { selectStmt.close(); } catch (Exception ex) {}
			if (inserStmt != null) try { inserStmt.close(); } catch (Exception ex) {}
		}
	
	}	
	
	/**
	 * INTEGER keeps NULL by checking wasNull; the date and time types pass the fetched object
	 * straight through; every other type goes through getString and setString, leaving conversion
	 * to the target driver.
	 */
	private void setStatementValue(ResultSet rs, int sqlType, int columnindex, PreparedStatement inserStmt)
		throws Exception {
		
		switch (sqlType) {
		case java.sql.Types.INTEGER:
			 // getInt returns 0 for SQL NULL, so wasNull decides whether NULL is bound.
			 int intValue = rs.getInt(columnindex);
			 if (rs.wasNull())
				 inserStmt.setNull(columnindex, java.sql.Types.INTEGER);
			 else
				 inserStmt.setInt(columnindex, intValue);
			 break;
			 
		case java.sql.Types.TIMESTAMP:
			java.sql.Timestamp ts = rs.getTimestamp(columnindex);
	 		inserStmt.setTimestamp(columnindex, ts);
			 break;			 
			 
		case java.sql.Types.DATE:
			java.sql.Date date = rs.getDate(columnindex);
	 		inserStmt.setDate(columnindex, date);
			 break;			 
			 
		case java.sql.Types.TIME:
			java.sql.Time time = rs.getTime(columnindex);
	 		inserStmt.setTime(columnindex, time);
			 break;			 
			 	 
		default:
			 inserStmt.setString(columnindex, rs.getString(columnindex));
			 break;
		}
	}
	
	/**
	 * Checks for existing tables first, so the run stops before creating anything if any target
	 * name is taken.
	 */
	private void createAllTables(Connection rdbConn)
		throws Exception {
		checkTableNotExist(rdbConn);
		
		createTable(rdbConn, RdbTableSchema.systemTable);             
		
		createTable(rdbConn, RdbTableSchema.itemTable);               
		createTable(rdbConn, RdbTableSchema.itemHistoryExTable);      
		createTable(rdbConn, RdbTableSchema.categoryTable);           
		createTable(rdbConn, RdbTableSchema.groupTable);              
		createTable(rdbConn, RdbTableSchema.userTable);               
		
		// The four permission tables share the permTable column layout; its name slot is
		// overwritten before each create, which leaves the shared static array named oz_perm_group
		// afterwards.
		RdbTableSchema.permTable[0] = "oz_perm_item"; 
		createTable(rdbConn, RdbTableSchema.permTable);        
		RdbTableSchema.permTable[0] = "oz_perm_category";
		createTable(rdbConn, RdbTableSchema.permTable);  
		RdbTableSchema.permTable[0] = "oz_perm_user"; 
		createTable(rdbConn, RdbTableSchema.permTable);
		RdbTableSchema.permTable[0] = "oz_perm_group";
		createTable(rdbConn, RdbTableSchema.permTable);
	}

	/**
	 * Runs one CREATE TABLE built from the definition array, then adds the indexes picked by table
	 * name.
	 */
	private void createTable(Connection rdbConn, String[] table)
		throws Exception {
			
		Statement stmt = null;
		
		try {
			
			stmt=rdbConn.createStatement();			
			String sql = "create table " + table[0];
			sql += "(";
					
			// table[0] is the table name, followed by column name / column type pairs
			for (int i=1; i < table.length; i+=2) {
					String colName = table[i];
					String colType = table[i+1];
					// DATE columns take the type in DATE_FIELD, which main sets to DATE unless a
					// sixth argument names another.
					if ("DATE".equalsIgnoreCase(colType)) {
						colType = DATE_FIELD;
					}
					// For {"t","a","INTEGER","b","DATE"} with DATE_FIELD "DATE" the loop builds
					// "create table t(a INTEGER, b DATE)"; a comma is added only while another
					// pair follows.
					sql += colName  + " " + colType;
					if (i+2 < table.length) {
						sql += ", ";
					}
				}	
				
				sql += ")";

				System.out.println(sql);
				stmt.executeUpdate(sql);	
				
				// Recorded only after the create succeeds, so a later drop targets only tables
				// that exist.
				createdTables.put(table[0], "");
				
				//생성된 인덱스 작성
				if (table[0].equals("oz_item") ||
					table[0].equals("oz_category") ||
					table[0].equals("oz_user") ||
					table[0].equals("oz_group")) {
					// The prefix is the first seven characters: oz_item and oz_user stay whole,
					// oz_category becomes oz_cate and oz_group becomes oz_grou.
					String prefix = table[0].substring(0,7);
					stmt.executeUpdate("CREATE INDEX " + prefix + "_idx_id"  + " ON " +
							   		   table[0]  + "  (id)");        
					stmt.executeUpdate("CREATE INDEX " + prefix + "_idx_p_id"  + " ON " +
							   		   table[0]  + "  (p_id)");        
					stmt.executeUpdate("CREATE INDEX " + prefix + "_idx_fpath"  + " ON " +
							   		   table[0]  + "  (full_path)");
				}	
				
				if (table[0].equals("oz_item") ||
					table[0].equals("oz_category") ||
					table[0].equals("oz_group")) {
					String prefix = table[0].substring(0,7);
					stmt.executeUpdate("CREATE INDEX " + prefix + "_u_id"  + " ON " +
							   		   table[0]  + "  (u_id)");
				}	
				
				if (table[0].startsWith("oz_perm")) {
					// Twelve characters keep oz_perm_item and oz_perm_user whole and shorten
					// oz_perm_category to oz_perm_cate and oz_perm_group to oz_perm_grou, so the
					// four index prefixes stay distinct.
					String prefix = table[0].substring(0,12);
					stmt.executeUpdate("CREATE INDEX " + prefix + "_eid"  + " ON " +
							   		   table[0]  + "  (executer_id)");
					stmt.executeUpdate("CREATE INDEX " + prefix + "_oid"  + " ON " +
							   		   table[0]  + "  (object_id)");					
				}
				
				if (table[0].equals("oz_category") ||
					table[0].equals("oz_group")) {
					String prefix = table[0].substring(0,7);
					stmt.executeUpdate("CREATE INDEX " + prefix + "_lft"  + " ON " +
							   		   table[0]  + "  (lft)");
					stmt.executeUpdate("CREATE INDEX " + prefix + "_rgt"  + " ON " +
							   		   table[0]  + "  (rgt)");   
				}			    
			
		} catch (Exception e) {
			 throw e;
		} finally {
			if (stmt != null) try { stmt.close(); } catch (Exception ex) {}
		}
	}	
	
	/**
	 * Reads every table and view the target reports, with no catalog, schema or name filter, and
	 * throws on the first name that matches a target table ignoring case. Column 3 of getTables is
	 * the table name.
	 */
	private void checkTableNotExist(Connection rdbConn)
		throws Exception {
		DatabaseMetaData dbMetaData = null;
		ResultSet rs = null;
		
        try {
				dbMetaData = rdbConn.getMetaData();
				rs = dbMetaData.getTables(null, null, null, new String[]{"TABLE", "VIEW"});
			while (rs.next()) {	      
				String tableName = rs.getString(3);
				if (RdbTableSchema.systemTable[0].equalsIgnoreCase(tableName) ||
 					RdbTableSchema.itemTable[0].equalsIgnoreCase(tableName) ||
					RdbTableSchema.itemHistoryExTable[0].equalsIgnoreCase(tableName) ||
					RdbTableSchema.categoryTable[0].equalsIgnoreCase(tableName) ||
					RdbTableSchema.groupTable[0].equalsIgnoreCase(tableName) ||
					RdbTableSchema.userTable[0].equalsIgnoreCase(tableName) ||
					"oz_perm_item".equalsIgnoreCase(tableName) ||
					"oz_perm_category".equalsIgnoreCase(tableName) ||
					"oz_perm_user".equalsIgnoreCase(tableName) ||
					"oz_perm_group".equalsIgnoreCase(tableName)) {
					throw new Exception("already " + tableName + "table name is exist.");
			    } 
			}
        } catch (Exception e) {
			 throw e;
        } finally {
			 if (rs != null) { rs.close(); rs = null; }
			 dbMetaData = null;
        }
	}	
	
	/**
	 * A null or empty required argument throws, and fewer than five arguments fail on the array
	 * index; either way the Throwable catch prints the trace and no conversion runs.
	 */
	public static void main(String[] args) {
		try {
			if (args == null)
				throw new NullPointerException("arguments is null.");
			if (StringUtil.isEmpty(args[0]))
				throw new NullPointerException("path arguments is null or empty.");
			if (StringUtil.isEmpty(args[1]))
				throw new NullPointerException("driver arguments is null or empty.");
			if (StringUtil.isEmpty(args[2]))
				throw new NullPointerException("url arguments is null or empty.");
			if (StringUtil.isEmpty(args[3]))
				throw new NullPointerException("userid arguments is null or empty.");
			if (StringUtil.isEmpty(args[4]))
				throw new NullPointerException("password arguments is null or empty.");
			
			BuiltinToRDBConvert.ROOT_PATH = args[0];
			BuiltinToRDBConvert.DRIVER = args[1];
			BuiltinToRDBConvert.URL = args[2];
			BuiltinToRDBConvert.ID = args[3];
			BuiltinToRDBConvert.PWD = args[4];
			
			// A missing sixth argument throws an index exception here, which falls back to DATE
			// just like an empty one.
			try {
				if (StringUtil.isEmpty(args[5])) 
					BuiltinToRDBConvert.DATE_FIELD = "DATE";
				else 
					BuiltinToRDBConvert.DATE_FIELD = args[5];
			} catch (Exception e) {
				BuiltinToRDBConvert.DATE_FIELD = "DATE";
			}
			
			new BuiltinToRDBConvert();
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

}
