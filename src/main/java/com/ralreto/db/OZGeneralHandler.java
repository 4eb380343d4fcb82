/*
 * Reads database metadata through JDBC and turns it into DBMetaInfo structures. getAllTables and
 * getPartialTables group tables, views and synonyms by schema, and getTableInfo fills one
 * OZTableInfo with its columns and, optionally, its cross references. getProcedures,
 * getProcedureInfo and getDamoFunctions build maps of OZProcedureInfo keyed by schema-qualified
 * name; when the product name matches ORACLE, they query all_arguments through getProcedureColumns
 * instead of the driver call. getProcedureInfo may then hand its map to getReturnValue, which runs
 * the procedure once with values bound by setData and records a RETURN_VALUE entry when a result
 * set comes back.
 */
package com.ralreto.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import oracle.jdbc.driver.OracleConnection;

import oz.server.ResourceManager;
import oz.util.OZAttributeList;
import oz.util.StringUtil;

import com.ralreto.db.OZProcedureInfo.ProcedureParamInfo;

/**
 * Has no instance fields. Calls on one instance share nothing; vendor-specific paths are chosen
 * per call by comparing the connection's product name or class name.
 */
public class OZGeneralHandler implements IVendorHandlerEx, IResolveProcedure {
	/**
	 * Compared case-insensitively against DatabaseMetaData.getDatabaseProductName() to pick
	 * vendor-specific paths; TIBERO is used only when registering cursor out parameters in
	 * getReturnValue.
	 */
	private static String ORACLE = "Oracle";
	private static String MSSQL = "Microsoft SQL Server";
	private static String ALTIBASE = "Altibase";
	private static String TIBERO = "TIBERO";
	/**
	 * Prefixes checked by position in getDamoFunctions: a name starting with one of the first four
	 * entries gets damo type 0, and one starting with one of the last four gets type 1, so
	 * reordering the array changes the classification.
	 */
	private static String[] damoType = { "DEC_", "ENC_", "PRED_META",
			"HASH_STR_DATA", "DECRYPT_", "ENCRYPT_", "INDEX_",
			"DAMO_HASH_DATA" };

	public OZGeneralHandler() {}

	/** 모든 스키마의 tableinfo를 가져온다.
	 *
	 * @param conn Connection
	 * @param schema 스키마명
	 * @return 조회된 테이블 정보들
	 * @exception VendorHandlerException Exception
	 */
	public DBMetaInfo getAllTables(Connection conn, String schema) throws VendorHandlerException {
		// A null connection yields null rather than an empty DBMetaInfo, so callers must check for
		// null before use.
		if (conn == null)
			return (null);
		DBMetaInfo dbMetaInfo = new DBMetaInfo();
		// Passed to getTables as the type filter; rows whose TABLE_TYPE is none of these strings
		// are still skipped in the loop below.
		String[] types = { "TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM" };
		ResultSet rs = null;
		try {
			DatabaseMetaData dbmd = conn.getMetaData();
			// An empty schema falls back to the login user name; the schema is used only to decide
			// which entry from getSchemas becomes the current schema.
			if (StringUtil.isEmpty(schema))
				schema = dbmd.getUserName();

			// Matches by exact class name instead of instanceof, so the cast below runs only for
			// this connection class and other driver classes are left untouched.
			if (conn.getClass().getName().trim().equalsIgnoreCase("oracle.jdbc.driver.OracleConnection")) {
				System.out.println("It's a Oracle Driver");
				((OracleConnection) conn).setIncludeSynonyms(true); // oracle driver에서
																	// synonyms를 기본적으로
																	// 제외시킴. 이는 강제로 포함해야 함.
			}

			// select에 대한 schemaname을 비교해서 난 경우(table에 대한 스키마가 선택값 스키마와 틀린 경우)
			boolean isSelectedSchema = false;
			String currRow = ""; // 현재 선택된 스키마
			// Maps each schema name to a Vector of OZTableInfo. Every schema from getSchemas is
			// seeded with an empty Vector, so schemas without tables still appear in the result.
			HashMap schemas = new HashMap();
			String defaultSchema = null;
			try {
				rs = dbmd.getSchemas();
				while (rs.next()) {
					currRow = rs.getString(1);
					schemas.put(currRow, new Vector());
					// 현재 사용자와 지정된 사용자가 다를 경우에 첫번째 값을 기본값으로 설정
					if (!isSelectedSchema) {
						// defaultSchema follows each row until a match is found, so it ends as the
						// matching schema or, with no match, the last one listed. Example: schemas
						// A, B, C with schema "b" gives B; with schema "x" it gives C.
						defaultSchema = currRow;
					}
					if (schema != null && !schema.trim().equals("") && !isSelectedSchema) {
						if (schema.compareToIgnoreCase(currRow) == 0) {
							isSelectedSchema = true;
						}
					}
				}
			} catch (Exception e) {
				// 현재 드라이버에서 getSchmas()를 지원하지 않음
				e.printStackTrace();
				// When getSchemas fails, the current schema becomes the last name read before the
				// failure, or "" if none was read.
				defaultSchema = currRow;
			}
			// Closed here because the finally block closes only the result set held last in rs,
			// and rs is about to be reused for getTables.
			closeResultSet(rs);
			rs = null;

			// 아래 try의 catch 구문은 AS/400 Driver 때문에 exception 구문을 추가함.
			// For AS/400 Driver
			boolean isAS400Driver = false;
			try {
				// For this connection class, the schema pattern is "%" instead of null;
				// isAS400Driver stops the generic getTables call below from running a second time.
				if (conn.getClass().getName().trim().equalsIgnoreCase("com.ibm.as400.access.AS400JDBCConnection")) {
					rs = dbmd.getTables(null, "%", null, types);
					isAS400Driver = true;
				}
			} catch (NoClassDefFoundError e) {
				// 클래스가 없을 경우 무시
			}

			if (!isAS400Driver) {
				rs = dbmd.getTables(null, null, null, types);
			}

			String tableSchema = "";
			String tableName = "";
			String tableType = "";
			String prevRow = "";
			OZTableInfo ti = null;
			Vector vtt = null;

			// 현재의 스키마가 공백일 경우 vector를 새로 생성한다.
			if (defaultSchema == null || defaultSchema.length() == 0) {
				// prevRow gets a fixed non-empty value so that a first row whose schema is ""
				// still differs from prevRow and selects a Vector; otherwise vtt would still be
				// null when add is called.
				prevRow = "\ud604\uc7ac \uc2a4\ud0a4\ub9c8\uac00 \uacf5\ubc31\uc77c \uacbd\uc6b0 vector\ub97c \uc0c8\ub85c \ub9cc\ub4dc\ub294 \ucf00\uc774\uc2a4\ub97c \uc704\ud574\uc11c";
			}
			// Grouping goes through the map, so rows of one schema need not arrive together;
			// prevRow only skips the map lookup while consecutive rows share a schema.
			while (rs.next()) {
				tableSchema = rs.getString(2);
				if (tableSchema == null)
					tableSchema = "";
				tableName = rs.getString(3);
				if (conn.getClass().getName().trim().equalsIgnoreCase("oracle.jdbc.driver.OracleConnection")) {
					// On the Oracle driver, names starting with BIN$ belong to dropped objects
					// held in the recycle bin, so they are left out of the listing.
					if (tableName.startsWith("BIN$"))
						continue;
				}
				tableType = rs.getString(4);
				int typeCode = 0;
				// Exact, case-sensitive match of the driver's type string onto OZTableInfo
				// constants; any other type skips the row without adding it.
				if (tableType.equals("TABLE"))
					typeCode = OZTableInfo.TABLE_TYPE;
				else if (tableType.equals("VIEW"))
					typeCode = OZTableInfo.VIEW_TYPE;
				else if (tableType.equals("SYSTEM TABLE"))
					typeCode = OZTableInfo.SYSTEM_TABLE_TYPE;
				else if (tableType.equals("GLOBAL TEMPORARY"))
					typeCode = OZTableInfo.GLOBAL_TEMPORARY_TYPE;
				else if (tableType.equals("LOCAL TEMPORARY"))
					typeCode = OZTableInfo.LOCAL_TEMPORARY_TYPE;
				else if (tableType.equals("ALIAS"))
					typeCode = OZTableInfo.ALIAS_TYPE;
				else if (tableType.equals("SYNONYM"))
					typeCode = OZTableInfo.SYNONYM_TYPE;
				else
					continue;

				ti = new OZTableInfo(tableName, typeCode);

				if (prevRow.compareTo(tableSchema) != 0) {
					prevRow = tableSchema;
					if (schemas.containsKey(tableSchema))
						vtt = (Vector) schemas.get(tableSchema);
					else {
						vtt = new Vector();
						schemas.put(tableSchema, vtt);
					}
				}
				vtt.add(ti);
			}

			dbMetaInfo.setSchemas(schemas);
			dbMetaInfo.setCurrentSchema(defaultSchema);

			closeResultSet(rs);
			rs = null;
			try {
				// Probes whether the driver supports getCrossReference, using the last table name
				// the loop read. Only whether the call and one next() succeed matters, not their
				// result; a null result set lands in the NullPointerException branch.
				rs = dbmd.getCrossReference(null, null, tableName, null, null, null);
				rs.next();
				dbMetaInfo.setCrossReference(true);
			} catch (SQLException e) {
				dbMetaInfo.setCrossReference(false);
				e.printStackTrace();
			} catch (NullPointerException e) {
				dbMetaInfo.setCrossReference(false);
				e.printStackTrace();
			}

			try {
				// If one of these calls throws, the setters after it are skipped, so later
				// function lists stay unset while earlier ones keep their values.
				dbMetaInfo.setNumericFunctions(dbmd.getNumericFunctions());
				dbMetaInfo.setStringFunctions(dbmd.getStringFunctions());
				dbMetaInfo.setSystemFunctions(dbmd.getSystemFunctions());
				dbMetaInfo.setTimeDateFunctions(dbmd.getTimeDateFunctions());
			} catch (SQLException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			// Every other failure is only printed, and the partly filled DBMetaInfo is still
			// returned, so errors here never reach the caller as exceptions.
			e.printStackTrace();
		} finally {
			// Only the last ResultSet assigned to rs is closed here. Earlier ones from getSchemas
			// and getTables are closed before rs is reassigned.
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException se) {
				}
			}
		}
		return (dbMetaInfo);
	}

	/**
	 * 기술: 필요한 테이블 리스트만 가져온다. 또한 cross reference를 가져오려면 별도의 옵션을 설정해야다.
	 * 입력: 
	 * 		- conn : Connection 객체 
	 * 		- schema : 관련 스키마명
	 * 		- crossReference : cross reference 사용 여부 
	 * 		- types : 알고자 하는 테이블 종류 리스트
	 * 		예) String [] types = {"TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM"}; 
	 * 출력:
	 * 		- DBMetaInfo : 메타구조 자료구조
	 * 예외:
	 * 		- VendorHandlerException 
	 */
	public DBMetaInfo getPartialTables(Connection conn, String schema, boolean crossReference, String[] types) throws VendorHandlerException {
		// Follows the same schema seeding and table grouping steps as getAllTables; the difference
		// is the caller-supplied type filter and the optional cross-reference probe.
		if (conn == null)
			return (null);
		DBMetaInfo dbMetaInfo = new DBMetaInfo();
		// A null filter falls back to the same seven types used by getAllTables.
		if (types == null)
			types = new String[] { "TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS","SYNONYM" };

		ResultSet rs = null;

		try {
			DatabaseMetaData dbmd = conn.getMetaData();
			if (StringUtil.isEmpty(schema))
				schema = dbmd.getUserName();

			if (conn.getClass().getName().trim().equalsIgnoreCase("oracle.jdbc.driver.OracleConnection")) {
				System.out.println("It's a Oracle Driver");
				((OracleConnection) conn).setIncludeSynonyms(true); // oracle driver에서
																	// synonyms를 기본적으로
																	// 제외시킴. 이는 강제로 포함해야 함.
			}

			// select에 대한 schemaname을 비교해서 난 경우(table에 대한 스키마가 선택값 스키마와 틀린 경우)
			boolean isSelectedSchema = false;
			String currRow = ""; // 현재 선택된 스키마
			HashMap schemas = new HashMap();
			String defaultSchema = null;
			try {
				rs = dbmd.getSchemas();
				while (rs.next()) {
					currRow = rs.getString(1);
					schemas.put(currRow, new Vector());
					// 현재 사용자와 지정된 사용자가 다를 경우에 첫번째 값을 기본값으로 설정
					if (!isSelectedSchema) {
						defaultSchema = currRow;
					}
					if (schema != null && !schema.trim().equals("")) {
						if (!isSelectedSchema) {
							if (schema.compareToIgnoreCase(currRow) == 0) {
								isSelectedSchema = true;
							}
						}
					}
				}
			} catch (Exception e) {
				// 현재 드라이버에서 getSchmas()를 지원하지 않음
				e.printStackTrace();
				defaultSchema = currRow;
			}
			closeResultSet(rs);
			rs = null;

			// 아래 try의 catch 구문은 AS/400 Driver 때문에 exception 구문을 추가함.
			// For AS/400 Driver
			boolean isAS400Driver = false;
			try {
				if (conn.getClass().getName().trim().equalsIgnoreCase("com.ibm.as400.access.AS400JDBCConnection")) {
					rs = dbmd.getTables(null, "%", null, types);
					isAS400Driver = true;
				}
			} catch (NoClassDefFoundError e) {
				// 클래스가 없을 경우 무시
			}

			if (!isAS400Driver) {
				rs = dbmd.getTables(null, null, null, types);
			}

			String tableSchema = "";
			String tableName = "";
			String tableType = "";
			String prevRow = "";
			OZTableInfo ti = null;
			Vector vtt = null;

			// 현재의 스키마가 공백일 경우 vector를 새로 생성한다.
			if (defaultSchema == null || defaultSchema.length() == 0) {
				prevRow = "\ud604\uc7ac \uc2a4\ud0a4\ub9c8\uac00 \uacf5\ubc31\uc77c \uacbd\uc6b0 vector\ub97c \uc0c8\ub85c \ub9cc\ub4dc\ub294 \ucf00\uc774\uc2a4\ub97c \uc704\ud574\uc11c";
			}
			while (rs.next()) {
				tableSchema = rs.getString(2);
				if (tableSchema == null)
					tableSchema = "";
				tableName = rs.getString(3);
				if (conn.getClass().getName().trim().equalsIgnoreCase("oracle.jdbc.driver.OracleConnection")) {
					if (tableName.startsWith("BIN$"))
						continue;
				}
				tableType = rs.getString(4);
				int typeCode = 0;
				if (tableType.equals("TABLE"))
					typeCode = OZTableInfo.TABLE_TYPE;
				else if (tableType.equals("VIEW"))
					typeCode = OZTableInfo.VIEW_TYPE;
				else if (tableType.equals("SYSTEM TABLE"))
					typeCode = OZTableInfo.SYSTEM_TABLE_TYPE;
				else if (tableType.equals("GLOBAL TEMPORARY"))
					typeCode = OZTableInfo.GLOBAL_TEMPORARY_TYPE;
				else if (tableType.equals("LOCAL TEMPORARY"))
					typeCode = OZTableInfo.LOCAL_TEMPORARY_TYPE;
				else if (tableType.equals("ALIAS"))
					typeCode = OZTableInfo.ALIAS_TYPE;
				else if (tableType.equals("SYNONYM"))
					typeCode = OZTableInfo.SYNONYM_TYPE;
				else
					continue;

				ti = new OZTableInfo(tableName, typeCode);

				if (prevRow.compareTo(tableSchema) != 0) {
					prevRow = tableSchema;
					if (schemas.containsKey(tableSchema))
						vtt = (Vector) schemas.get(tableSchema);
					else {
						vtt = new Vector();
						schemas.put(tableSchema, vtt);
					}
				}
				vtt.add(ti);
			}

			dbMetaInfo.setSchemas(schemas);
			dbMetaInfo.setCurrentSchema(defaultSchema);

			// When crossReference is false the probe is skipped and rs still holds the getTables
			// result, which the finally block then closes.
			if (crossReference) {
				closeResultSet(rs);
				rs = null;
				try {
					rs = dbmd.getCrossReference(null, null, tableName, null, null, null);
					rs.next();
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

			try {
				dbMetaInfo.setNumericFunctions(dbmd.getNumericFunctions());
				dbMetaInfo.setStringFunctions(dbmd.getStringFunctions());
				dbMetaInfo.setSystemFunctions(dbmd.getSystemFunctions());
				dbMetaInfo.setTimeDateFunctions(dbmd.getTimeDateFunctions());
			} catch (SQLException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException se) {
				}
			}
		}
		return (dbMetaInfo);
	}

	/**
	 * Swallows close failures and accepts null; it cannot clear the caller's variable, so callers
	 * set their own reference to null afterwards.
	 */
	private static void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException se) {
			}
		}
	}

	/** 사용가능한 테이블 정보를 가져온다.
	 *
	 * @param conn Connection
	 * @param fromCharset	DB의 캐릭터셋
	 * @param toCharset		결과의 캐릭터셋
	 * @param crossReference	Cross Reference 사용 여부
	 * @param schema 스키마명
	 * @param ti 테이블 정보
	 * @exception VendorHandlerException Exception
	 */
	public void getTableInfo(Connection conn, String fromCharset, String toCharset, boolean crossReference, String schema, OZTableInfo ti) throws VendorHandlerException {
		if (conn == null)
			return;
		try {
			String tableName = ti.getName();
			DatabaseMetaData dbmd = conn.getMetaData();
			ResultSet rs = null;

			try {
				// Only an SQLException triggers the retry without a schema; any other error goes
				// to the outer catch.
				rs = dbmd.getColumns(null, schema, tableName, null);
			} catch (SQLException e) {
				// 스키마 지정이 실패하면 스키마 없이 다시 조회한다.
				rs = dbmd.getColumns(null, null, tableName, null);
			}
			String columnName = null;
			while (rs.next()) {
				columnName = rs.getString("COLUMN_NAME");
				// Re-decodes the name: its bytes in fromCharset are read back as toCharset.
				if (fromCharset != toCharset)
					columnName = new String(columnName.getBytes(fromCharset), toCharset);
				ti.addColName(columnName);
				// Names and types are appended in step, so index i in the name list and index i in
				// the type list describe the same column.
				ti.addColType(rs.getShort("DATA_TYPE"));
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (crossReference) {
				try {
					// Cross-reference failures are printed and ignored, so the table is still
					// marked valid with only its columns filled.
					rs = dbmd.getCrossReference(null, schema, tableName, null, null, null);
					while (rs.next()) {
						ti.addCrossReference(new CrossReference(rs.getString("PKCOLUMN_NAME"), rs.getString("FKTABLE_NAME"), rs.getString("FKCOLUMN_NAME")));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
			}
			// Reached only when the column read succeeded; any earlier exception is wrapped into
			// VendorHandlerException with its text, leaving ti partly filled and not marked valid.
			ti.setValid(true);
		} catch (Exception e) {
			throw new VendorHandlerException(e.toString());
		}
	}

	/** 비트단위 and문의 쿼리를 만든다.
	 *
	 * @param column 컬럼명
	 * @param value 컬럼 값
	 * @return 생건된 쿼리
	 */
	public String makeBitAndStatement(String column, String value) {
		// Builds the text from the two arguments as given, without quoting; for column FLAGS and
		// value 4 the result is "(FLAGS >= 4)".
		return ("(" + column + " >= " + value + ")");
	}

	/** 분리된 스트링들을 연결하는 쿼리를 만든다.
	 *
	 * @param params 각각의 컬럼을 원소로 하는 String배열
	 * @return 생성된 스트링
	 */
	public String makeConcatStatement(String[] params) {
		// CONCAT takes two arguments here, so n parameters become n-1 nested CONCAT calls closed
		// by n-1 parentheses. Example: A, B, C gives " CONCAT( A ,CONCAT( B , C))".
		StringBuffer sb = new StringBuffer();
		String temp;

		// An empty array gives "", and a single parameter is returned unchanged, without a CONCAT
		// wrapper or the leading space.
		if (params.length == 0) {
			return (sb.toString());
		} else if (params.length == 1) {
			return (params[0]);
		}

		temp = " CONCAT( " + params[0];
		sb.append(temp);

		String infoStr = ")";
		for (int i = 1; i < params.length; i++) {
			if (i == params.length - 1) {
				temp = " , " + params[i];
				sb.append(temp);
				// Runs only at the last parameter and appends i closing parentheses, one for each
				// CONCAT opened so far.
				for (int j = 0; j < i; j++)
					sb.append(infoStr);
			} else {
				temp = " ,CONCAT( " + params[i];
				sb.append(temp);

			}
		}

		return (sb.toString());
	}

	/**
	 * 기작 모든 함수리스트를 가져오는데 사용된다. 일정 조건(함수명)에 맞는 함수 리스트를 가져오도록 설계되었다.
	 * 입력: 
	 * 		- connection : Connection 객체, 
	 * 		- vendor : vendor명 
	 * 		- catalog : catalog명 
	 * 		- schemaPattern : schema명
	 * 		- procedureNamePattern : 함수명
	 * 출력:
	 * 		- DBMetaInfo : 메타구조 자료구조
	 * 예외:
	 * 		- VendorHandlerException 
	 */
	public DBMetaInfo getProcedures(Connection connection, String vendor, String catalog, String schemaPattern, String procedureNamePattern) throws VendorHandlerException {
		Statement stmt = null;
		ResultSet rsFunction = null;
		DBMetaInfo info = null;
		
		try {

			// A given schema becomes a prefix pattern and a given name becomes a contains pattern;
			// for example, schema HR and name CALC become "HR%" and "%CALC%". Empty values match
			// everything.
			if (StringUtil.isEmpty(schemaPattern)) {
				schemaPattern = "%";
			}
			else {
				schemaPattern = schemaPattern + "%";
			}

			if (StringUtil.isEmpty(procedureNamePattern)) {
				procedureNamePattern = "%";
			}
			else {
				procedureNamePattern = "%" + procedureNamePattern + "%";
			}

			DatabaseMetaData dbmd = connection.getMetaData();
			String flavorName = dbmd.getDatabaseProductName();

			boolean isOracle = false;
			// Only a product name equal to ORACLE, ignoring case, takes the all_arguments query;
			// every other product uses the driver's getProcedureColumns.
			if (ORACLE.equalsIgnoreCase(flavorName)) {
				isOracle = true;
			}

			if (isOracle) {
				// The statement behind the returned result set is kept so the finally block can
				// close it as well, because getProcedureColumns prepares it and hands ownership to
				// the caller.
				rsFunction = getProcedureColumns(connection, catalog, schemaPattern, procedureNamePattern, null);
				stmt = rsFunction.getStatement();
			} else {
				rsFunction = dbmd.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, null);
			}

			// Read once per call from the vendor configuration; it decides below whether functions
			// are reported as functions or forced to procedures.
			boolean supportFunction = ResourceManager.getInstance().getOZDBConfigManager().getVendor(vendor)
					.getSupportfunction(); // Function을 지원하는지 여부
			// Keyed by qualified name; the value is an OZProcedureInfo whose parameters are added
			// in the order the rows arrive.
			HashMap procedureInfo = new HashMap();

			boolean fakeProcedure = false;

			while (rsFunction.next()) {
				
				
				String procedureCat = "";
				if (isOracle) {
					// Oracle에서 PACKAGE명은 PROCEDURE_CAT에 들어옴
					procedureCat = rsFunction.getString("PROCEDURE_CAT");
					if (procedureCat == null) {
						procedureCat = "";
					}
				}

				String procedureName = rsFunction.getString("PROCEDURE_NAME");
				
				// Drops a trailing semicolon plus one digit, so names such as "P;1" and "P;2" both
				// become "P" and their rows merge into one entry.
				if (procedureName.endsWith(";0") || procedureName.endsWith(";1") || procedureName.endsWith(";2") || //
					procedureName.endsWith(";3") || procedureName.endsWith(";4") || procedureName.endsWith(";5") || //
					procedureName.endsWith(";6") || procedureName.endsWith(";7") || procedureName.endsWith(";8") || procedureName.endsWith(";9")) {
					procedureName = procedureName.substring(0, procedureName.length() - 2);	
				}
								
				// The key is SCHEM.CAT.NAME when a package name is present and SCHEM.NAME
				// otherwise; for example, HR, PKG and CALC give "HR.PKG.CALC". procedureCat can
				// only be non-empty on the Oracle path.
				if (procedureCat != null && !"".equals(procedureCat)) {
					procedureName = procedureCat + "." + procedureName;
					procedureName = rsFunction.getString("PROCEDURE_SCHEM") + "." + procedureName;
				} else {
					procedureName = rsFunction.getString("PROCEDURE_SCHEM") + "." + procedureName;
				}				
				
				// fakeProcedure is reset only when a new name appears, so RECORD filtering covers
				// the rows that follow for the same procedure.
				if (procedureInfo.get(procedureName) == null) {
					// 신규 Procedure
					OZProcedureInfo newProcedure = new OZProcedureInfo();
					newProcedure.setProcedureName(procedureName);
					procedureInfo.put(procedureName, newProcedure);
					fakeProcedure = false;
				}

				OZProcedureInfo selectedProcedure = (OZProcedureInfo) procedureInfo.get(procedureName);
				
				String columnName = rsFunction.getString("COLUMN_NAME");
				if (columnName == null) {
					columnName = "EMPTY";
				}
				int columnType = rsFunction.getInt("COLUMN_TYPE");
				int dataType = rsFunction.getInt("DATA_TYPE");
				String typeName = rsFunction.getString("TYPE_NAME");
				// The RECORD row itself is never added as a parameter; it switches on the filter
				// for the rows after it.
				if (typeName.toUpperCase().indexOf("RECORD") >= 0) {
					fakeProcedure = true; // 더 이상 parameter는 무시한다.
					continue;
				}
				
				// Once the filter is on, a row is kept if its data type is OTHER or it is an IN
				// column; for example, a VARCHAR OUT row is dropped.
				if (fakeProcedure) {
					// RECORD 이후에는 OTHER 타입이나 IN 파라미터만 처리한다.
					if (dataType != Types.OTHER && columnType != DatabaseMetaData.procedureColumnIn) {
						continue;
					}
				}
				
				// Direction codes used later: 1 IN, 2 OUT, 3 IN/OUT or result column, 4 return
				// value. Unknown column types stay 1.
				int columnDirection = 1;
				switch (columnType) {
					case DatabaseMetaData.procedureColumnIn:
						columnDirection = 1;
						break;
					case DatabaseMetaData.procedureColumnOut:
						columnDirection = 2;
						break;
					case DatabaseMetaData.procedureColumnInOut:
					case DatabaseMetaData.procedureColumnResult:
						columnDirection = 3;
						break;
					case DatabaseMetaData.procedureColumnReturn:
						columnDirection = 4;
						selectedProcedure.setReturnType(dataType);
						break;
				}
				
				// With functions unsupported, every procedure gets type 1. Otherwise only a return
				// row sets type 2, and procedures without one keep whatever type OZProcedureInfo
				// starts with.
				if (!supportFunction) {
					selectedProcedure.setProcedureType(1); // supportFunction이 꺼져있으면 Function을 Procedure로 호출하도록 한다.
				} else if (columnType == DatabaseMetaData.procedureColumnReturn) {
					selectedProcedure.setProcedureType(2); // 1:PROCEDURE, 2:FUNCTION
				}
				// Return rows are added too, with direction 4, and unnamed columns are stored
				// under the name "EMPTY".
				selectedProcedure.addParam(columnName, dataType, typeName, columnDirection);

			}
			// Built only after the whole result set is read; any exception instead becomes a
			// VendorHandlerException and no partial info is returned.
			info = new DBMetaInfo();
			info.setProcedureInfos(procedureInfo);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VendorHandlerException(e.toString());
		} finally {
			try {
				// The result set is closed before its statement. If that close throws, the
				// statement close is skipped and the error is only printed.
				if (rsFunction != null) {
					rsFunction.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return (info);

	}

	// Oracle에서 all_arguments를 직접 조회하여 프로시저 컬럼 정보를 가져온다.
	private ResultSet getProcedureColumns(Connection conn, String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {

		// The DECODE values line up with the JDBC constants read by the callers: position 0 gives
		// 5 (procedureColumnReturn), IN 1, OUT 4, IN/OUT 2 and anything else 0. Data types map to
		// java.sql.Types codes such as VARCHAR2 to 12, NUMBER to 3, DATE to 91 and an unmatched
		// type to 1111 (OTHER). OBJECT arguments report owner.type_name as their type name.
		String selectSql = "SELECT package_name AS procedure_cat,\n" +
		"       owner AS procedure_schem,\n" +
		"       object_name AS procedure_name,\n" +
		"       argument_name AS column_name,\n" +
		"       DECODE(position, 0, 5,\n" +
		"                        DECODE(in_out, 'IN', 1,\n" +
		"                                       'OUT', 4,\n" +
		"                                       'IN/OUT', 2,\n" +
		"                                       0)) AS column_type,\n" +
		"       DECODE (data_type, 'CHAR', 1,\n" +
		"                          'VARCHAR2', 12,\n" +
		"                          'NUMBER', 3,\n" +
		"                          'LONG', -1,\n" +
		"                          'DATE', 91,\n" +
		"                          'RAW', -3,\n" +
		"                          'LONG RAW', -4,\n" +
		"                          'TIMESTAMP', 93, \n" +
		"                          'TIMESTAMP WITH TIME ZONE', -101, \n" +
		"               'TIMESTAMP WITH LOCAL TIME ZONE', -102, \n" +
		"               'INTERVAL YEAR TO MONTH', -103, \n" +
		"               'INTERVAL DAY TO SECOND', -104, \n" +
		"               'BINARY_FLOAT', 100, 'BINARY_DOUBLE', 101, \n" +
		"                          'BLOB',2004,\n" +
		"                          'CLOB',2005,               1111) AS data_type,\n" +
		"       DECODE(data_type, 'OBJECT', type_owner || '.' || type_name,               data_type) AS type_name,\n" +
		"       DECODE (data_precision, NULL, data_length,\n" +
		"                               data_precision) AS precision,\n" +
		"       data_length AS length,\n" +
		"       data_scale AS scale,\n" +
		"       10 AS radix,\n" +
		"       1 AS nullable,\n" +
		"       NULL AS remarks,\n" +
		"       sequence,\n" +
		"       overload,\n" +
		"       default_value\n" +
		" FROM all_arguments\n" +
		" WHERE owner LIKE ? ESCAPE '/'\n" +
		"  AND ( object_name LIKE ? OR package_name LIKE ? )\n";

		// Keeps named arguments matching the column pattern, and unnamed ones only when they carry
		// a data type.
		String argumentCondition = "  AND (argument_name LIKE ? ESCAPE '/'\n" +
		"       OR (argument_name IS NULL\n" +
		"           AND data_type IS NOT NULL))\n";

		String orderBy = "ORDER BY procedure_schem, procedure_name, overload, sequence\n";

		if (StringUtil.isEmpty(schemaPattern)) {
			schemaPattern = "%";
		}

		// Only the name pattern is upper-cased; the schema pattern is bound as given. The same
		// name pattern is tested against both object_name and package_name, so a package-name
		// match returns every procedure in that package.
		String upperNamePattern = procedureNamePattern.toUpperCase();
		if (StringUtil.isEmpty(procedureNamePattern))
			upperNamePattern = "%";

		// 컬럼명 조건은 항상 전체를 조회한다.
		columnNamePattern = "%";

		PreparedStatement preparedstatement = null;

		// The caller owns the returned result set and must also close its statement, which it can
		// reach through getStatement().
		preparedstatement = conn.prepareStatement(selectSql + argumentCondition + orderBy);

		preparedstatement.setString(1, schemaPattern);
		preparedstatement.setString(2, upperNamePattern);
		preparedstatement.setString(3, upperNamePattern);
		preparedstatement.setString(4, columnNamePattern);
		return preparedstatement.executeQuery();

	}
	
	/**
	 * 기술: 특정 테이블명과 매칭되는 Procedure의 정보를 가져오는데 이용된다. 입력: 
	 * 		- connection : Connection 객체, 
	 * 		-vendor : vendor명, 
	 * 		-catalog : catalog명, 
	 * 		-schemaPattern : 스키마명 
	 * 		-qualifiedName : 찾고자 하는 Procedure명 
	 * 		-OZAttributeList : select된 rsmd값 
	 * 출력: 
	 * 		- DBMetaInfo : 메타구조자료구조 
	 * 예외: 
	 * 		- VendorHandlerException
	 */
	public DBMetaInfo getProcedureInfo(Connection connection, String vendor, String catalog, String schemaPattern, String qualifiedName, OZAttributeList attributes) throws VendorHandlerException {
		Statement stmt = null;
		ResultSet rsFunction = null;
		DBMetaInfo info = null;
		
		try {
			DatabaseMetaData dbmd = connection.getMetaData();
			String flavorName = dbmd.getDatabaseProductName();

			boolean isOracle = false;
			if (ORACLE.equalsIgnoreCase(flavorName)) {
				isOracle = true;
			}
			
			// qualifiedName must contain a dot. Without one, substring gets -1 and throws. For "A.B.C"
			// the package is "A" and the procedure "C".
			String packageName = qualifiedName.substring(0, qualifiedName.indexOf("."));
			// The requested name is passed as an exact, upper-cased pattern with no wildcards
			// added, unlike getProcedures.
			String procedureName = qualifiedName.substring(qualifiedName.lastIndexOf(".") + 1);			
			// Oracle에서는 Package명을 스키마 명으로 설정한다.
			if (isOracle) {				
				// On Oracle, the first segment of qualifiedName replaces the schema pattern; for
				// example, "HR.PKG.CALC" searches owner HR for object or package CALC.
				if (!schemaPattern.equalsIgnoreCase(packageName)) {					
					schemaPattern = packageName;
				}
				rsFunction = getProcedureColumns(connection, catalog, schemaPattern, procedureName, null);
				stmt = rsFunction.getStatement();
			} else {
				rsFunction = dbmd.getProcedureColumns(catalog, schemaPattern, procedureName, null);
			}

			boolean supportFunction = ResourceManager.getInstance().getOZDBConfigManager().getVendor(vendor)
					.getSupportfunction(); // Function을 지원하는지 여부
			HashMap procedureInfo = new HashMap();

			boolean fakeProcedure = false;

			while (rsFunction.next()) {
				
				String procedureCat = "";
				if (isOracle) {
					// Oracle에서 PACKAGE명은 PROCEDURE_CAT에 들어옴
					procedureCat = rsFunction.getString("PROCEDURE_CAT");
					if (procedureCat == null) {
						procedureCat = "";
					}
				}

				// The variable is reused: from here on it holds each row's qualified name rather
				// than the requested procedure name.
				procedureName = rsFunction.getString("PROCEDURE_NAME");
				if (procedureName.endsWith(";0") || procedureName.endsWith(";1") || procedureName.endsWith(";2") || //
					procedureName.endsWith(";3") || procedureName.endsWith(";4") || procedureName.endsWith(";5") || //
					procedureName.endsWith(";6") || procedureName.endsWith(";7") || procedureName.endsWith(";8") || procedureName.endsWith(";9")) {
					procedureName = procedureName.substring(0, procedureName.length() - 2);	
				}	
				if (procedureCat != null && !"".equals(procedureCat)) {
					procedureName = procedureCat + "." + procedureName;
					procedureName = rsFunction.getString("PROCEDURE_SCHEM") + "." + procedureName;
					
				} else {
					procedureName = rsFunction.getString("PROCEDURE_SCHEM") + "." + procedureName;
				}
				
				if (procedureInfo.get(procedureName) == null) {
					// 신규 Procedure
					OZProcedureInfo newProcedure = new OZProcedureInfo();
					newProcedure.setProcedureName(procedureName);
					procedureInfo.put(procedureName, newProcedure);
					fakeProcedure = false;
				}

				OZProcedureInfo selectedProcedure = (OZProcedureInfo) procedureInfo.get(procedureName);
				
				String columnName = rsFunction.getString("COLUMN_NAME");
				if (columnName == null) {
					columnName = "EMPTY";
				}
				int columnType = rsFunction.getInt("COLUMN_TYPE");
				int dataType = rsFunction.getInt("DATA_TYPE");
				String typeName = rsFunction.getString("TYPE_NAME");
				if (typeName.toUpperCase().indexOf("RECORD") >= 0) {
					fakeProcedure = true; // 더 이상 parameter는 무시한다.
					continue;
				}
				
				if (fakeProcedure) {
					// RECORD 이후에는 OTHER 타입이나 IN 파라미터만 처리한다.
					if (dataType != Types.OTHER && columnType != DatabaseMetaData.procedureColumnIn) {
						continue;
					}
				}
				
				int columnDirection = 1;
				switch (columnType) {
					case DatabaseMetaData.procedureColumnIn:
						columnDirection = 1;
						break;
					case DatabaseMetaData.procedureColumnOut:
						columnDirection = 2;
						break;
					case DatabaseMetaData.procedureColumnInOut:
					case DatabaseMetaData.procedureColumnResult:
						columnDirection = 3;
						break;
					case DatabaseMetaData.procedureColumnReturn:
						columnDirection = 4;
						selectedProcedure.setReturnType(dataType);
						break;
				}
				
				if (!supportFunction) {
					selectedProcedure.setProcedureType(1); // 1:PROCEDURE,
					// 2:FUNCTION
				} else if (columnType == DatabaseMetaData.procedureColumnReturn) {
					selectedProcedure.setProcedureType(2); // 1:PROCEDURE,
					// 2:FUNCTION
				}
				selectedProcedure.addParam(columnName, dataType, typeName, columnDirection);

			}
			info = new DBMetaInfo();
			info.setProcedureInfos(procedureInfo);
			// getReturnValue runs only for products other than ORACLE and MSSQL. It catches its
			// own exceptions, so a failed trial call never makes this method throw.
			String flavor = connection.getMetaData().getDatabaseProductName();
			if (!flavor.equalsIgnoreCase(ORACLE) && !flavor.equalsIgnoreCase(MSSQL)) {
				// Changes the OZProcedureInfo objects inside procedureInfo directly, adding a
				// RETURN_VALUE parameter when the call produces a result set.
				getReturnValue(connection, attributes, procedureInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new VendorHandlerException(e.toString());
		} finally {
			try {
				if (rsFunction != null) {
					rsFunction.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return (info);
	}

	public DBMetaInfo getDamoFunctions(Connection connection, String vendor, String catalog, String schemaPattern, String procedureNamePattern) throws VendorHandlerException {
		Statement stmt = null;
		ResultSet rsFunction = null;
		
		DBMetaInfo info = null;
		
		try {
			// Both arguments are replaced, so every call lists all procedures under schema DAMO
			// whatever the caller passed.
			schemaPattern = "DAMO";
			procedureNamePattern = "%";
			DatabaseMetaData dbmd = connection.getMetaData();
			String flavorName = dbmd.getDatabaseProductName();
			boolean isOracle = false;
			if (ORACLE.equalsIgnoreCase(flavorName)) {
				isOracle = true;
			}

			if (isOracle) {
				rsFunction = getProcedureColumns(connection, catalog, schemaPattern, procedureNamePattern, null);
				stmt = rsFunction.getStatement();
			} else {
				rsFunction = dbmd.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, null);
			}

			ResourceManager.getInstance().getOZDBConfigManager().getVendor(vendor).getSupportfunction();
			HashMap procedureInfo = new HashMap();

			boolean fakeProcedure = false;

			while (rsFunction.next()) {
				
				String procedureCat = "";
				if (isOracle) {
					// Oracle에서 PACKAGE명은 PROCEDURE_CAT에 들어옴
					procedureCat = rsFunction.getString("PROCEDURE_CAT");
					if (procedureCat == null) {
						procedureCat = "";
					}
				}

				String procedureName = rsFunction.getString("PROCEDURE_NAME");
				if (procedureName.endsWith(";0") || procedureName.endsWith(";1") || procedureName.endsWith(";2") || //
					procedureName.endsWith(";3") || procedureName.endsWith(";4") || procedureName.endsWith(";5") || //
					procedureName.endsWith(";6") || procedureName.endsWith(";7") || procedureName.endsWith(";8") || procedureName.endsWith(";9")) {
					procedureName = procedureName.substring(0, procedureName.length() - 2);	
				}	
				if (procedureCat != null && !"".equals(procedureCat)) {
					procedureName = procedureCat + "." + procedureName;
					procedureName = rsFunction.getString("PROCEDURE_SCHEM") + "." + procedureName;
					
				} else {
					procedureName = rsFunction.getString("PROCEDURE_SCHEM") + "." + procedureName;
				}
				
				// Function이 내장변수인지 Function인지 판단한다.
				int columnType = rsFunction.getInt("COLUMN_TYPE");
				int dataType = rsFunction.getInt("DATA_TYPE");
				String typeName = rsFunction.getString("TYPE_NAME");
				// An entry is created only from a result or return row of a procedure without a
				// package name. Rows of that procedure that arrive before such a row reach the
				// continue below and are dropped.
				if (procedureInfo.get(procedureName) == null) {
					if (columnType == DatabaseMetaData.procedureColumnResult || 
							columnType == DatabaseMetaData.procedureColumnReturn) {
						// 내장 Function 판단
						String names = rsFunction.getString("PROCEDURE_NAME");

						// The prefix test uses the raw PROCEDURE_NAME, before suffix stripping and
						// qualification, and ignores case; for example, "enc_card" falls in group
						// 0.
						if (StringUtil.startsWithIgnoreCase(names, damoType[0]) 
								|| StringUtil.startsWithIgnoreCase(names, damoType[1])
								|| StringUtil.startsWithIgnoreCase(names, damoType[2])
								|| StringUtil.startsWithIgnoreCase(names, damoType[3])) {							
							if (StringUtil.isEmpty(procedureCat)) {
								// 신규 Procedure
								OZProcedureInfo newProcedure = new OZProcedureInfo();
								newProcedure.setProcedureName(procedureName);
								procedureInfo.put(procedureName, newProcedure);
								fakeProcedure = false;
								newProcedure.setDamoType(0);
							}
						}
						if (StringUtil.startsWithIgnoreCase(names, damoType[4]) 
								|| StringUtil.startsWithIgnoreCase(names, damoType[5])
								|| StringUtil.startsWithIgnoreCase(names, damoType[6])
								|| StringUtil.startsWithIgnoreCase(names, damoType[7])) {
							
							if (StringUtil.isEmpty(procedureCat)) {
								// 신규 Procedure
								OZProcedureInfo newProcedure = new OZProcedureInfo();
								newProcedure.setProcedureName(procedureName);
								procedureInfo.put(procedureName, newProcedure);
								fakeProcedure = false;
								newProcedure.setDamoType(1);
							}
						}
					}						
				}				
				// Rows of procedures that matched no prefix, or that belong to a package, are
				// never registered and are skipped here.
				if (procedureInfo.get(procedureName) == null) {
					continue;
				}

				OZProcedureInfo selectedProcedure = (OZProcedureInfo) procedureInfo.get(procedureName);
				
				String columnName = rsFunction.getString("COLUMN_NAME");
				if (columnName == null) {
					columnName = "EMPTY";
				}
				
				if (typeName.toUpperCase().indexOf("RECORD") >= 0) {
					fakeProcedure = true; // 더 이상 parameter는 무시한다.
					continue;
				}
				
				if (fakeProcedure) {
					// RECORD 이후에는 OTHER 타입이나 IN 파라미터만 처리한다.
					if (dataType != Types.OTHER && columnType != DatabaseMetaData.procedureColumnIn) {
						continue;
					}
				}
				
				int columnDirection = 1;
				switch (columnType) {
					case DatabaseMetaData.procedureColumnIn:
						columnDirection = 1;
						break;
					case DatabaseMetaData.procedureColumnOut:
						columnDirection = 2;
						break;
					case DatabaseMetaData.procedureColumnInOut:
					case DatabaseMetaData.procedureColumnResult:
						columnDirection = 3;
						break;
					case DatabaseMetaData.procedureColumnReturn:
						columnDirection = 4;
						selectedProcedure.setReturnType(dataType);
						break;
				}
				
				// Every kept entry is marked as a function; the vendor's function setting is not
				// consulted on this path.
				selectedProcedure.setProcedureType(2); // 2:FUNCTION
				selectedProcedure.addParam(columnName, dataType, typeName, columnDirection);

			}
			info = new DBMetaInfo();
			info.setProcedureInfos(procedureInfo);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VendorHandlerException(e.toString());
		} finally {
			try {
				if (rsFunction != null) {
					rsFunction.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return (info);
	}
	
	// 프로시저를 실행하여 ResultSet을 반환하면 RETURN_VALUE 파라미터를 추가한다.
	private void getReturnValue(Connection conn, OZAttributeList attributes, HashMap procedureInfo) throws Exception {
		CallableStatement statement = null;
		ResultSet rs = null;

		try {
			// Uses only the first key in HashMap iteration order. With an empty map, next()
			// throws, and the catch below only prints the message.
			String procedureName = (String) procedureInfo.keySet().iterator().next();
			String flavorName = conn.getMetaData().getDatabaseProductName();

			String query = null;
			OZProcedureInfo procedureDetail = (OZProcedureInfo) procedureInfo.get(procedureName);
			ArrayList paramList = procedureDetail.getParamList();
			int procedureType = procedureDetail.getProcedureType();

			int paramCount = 0;
			
			// Array Type을 처리한다.
			boolean fakeProcedure = false;
			// First count: one placeholder for each parameter except the return entry, which goes
			// before "=" in the call text.
			for (int i = 0; i < paramList.size(); i++) {
				ProcedureParamInfo pi = (ProcedureParamInfo) paramList.get(i);
				
				if (pi.getDirection() != 4) {
					paramCount++;
				}
				
				// RECORD를 포함하고 있을 경우 파라미터 갯수를 다시 센다.
				if (pi.getParamTypeName().toUpperCase().indexOf("RECORD") >= 0) {
					fakeProcedure = true;
				}
			}
			// When a RECORD type is present, the count is redone using only IN parameters and
			// non-return parameters whose type name contains CURSOR.
			if (fakeProcedure) {
				paramCount = 0;
				for (int i = 0; i < paramList.size(); i++) {
					ProcedureParamInfo pi = (ProcedureParamInfo) paramList.get(i);
					
					if (pi.getDirection() == 1) {
						paramCount++;
					} else if (pi.getDirection() != 4 && pi.getParamTypeName().toUpperCase().indexOf("CURSOR") >= 0) {
						// IN 이외에는 CURSOR 파라미터만 센다.
						paramCount++;
					}
				}
			}
			
			query = "";
			// Type 1 builds "{ call NAME ( ... ) }"; any other type puts a return placeholder
			// first, in the ALTIBASE form "{ call ? := NAME ( ... ) }" or the standard form "{ ? =
			// call NAME ( ... ) }".
			if (procedureType == 1) {
				query = "{ call " + procedureName + " ( ";
			} else {
				if (flavorName.equalsIgnoreCase(ALTIBASE)) {
					query = "{ call ? := " + procedureName + " ( ";
				} else {
					query = "{ ? = call " + procedureName + " ( ";
				}
			}
			for (int i = 0; i < paramCount; i++) {
				query = query + "?,";
			}
			// Removes the last character, the trailing comma. With two parameters this gives "{
			// call HR.P ( ?,? ) }"; with none it removes the space after "(" and yields "{ call
			// HR.P ( ) }".
			query = query.substring(0, query.length() - 1);
			query = query + " ) }";
			statement = conn.prepareCall(query);

			StringBuffer sb = new StringBuffer();
			int paramIndex = 0;
			// Indexes follow paramList order. For a function, the leading return placeholder gets
			// index 1 only when its entry comes before the other parameters in the list.
			for (int i = 0; i < paramList.size(); i++) {
				ProcedureParamInfo pi = (ProcedureParamInfo) paramList.get(i);
				// Values are looked up by parameter name in the attribute list, so a parameter
				// stored as "EMPTY" is looked up under that name.
				String paramValue = attributes.getValue(pi.getParamName());
						
				switch (pi.getDirection()) {
					case 1:
						paramIndex++;
						setData(statement, pi, paramValue, paramIndex);
						sb.append(" " + paramIndex + ":Input = " + paramValue + ",");
						break;
					case 2:
						paramIndex++;
						if (TIBERO.equalsIgnoreCase(flavorName) && pi.getParamTypeName().toUpperCase().indexOf("CURSOR") >= 0) {
							statement.registerOutParameter(paramIndex, -17); // CURSOR TYPE
						} else {
							statement.registerOutParameter(paramIndex, pi.getParamType());
						}
						break;
					case 3:
						paramIndex++;
						setData(statement, pi, paramValue, paramIndex);
						statement.registerOutParameter(paramIndex, pi.getParamType());
						sb.append(" " + paramIndex + ":InputOutput = " + paramValue + ",");
						break;
					case 4:
						// A procedure has no return placeholder, so a return entry is skipped
						// without using up an index.
						if (procedureType == 1) {
							break;
						}
						paramIndex++;
						statement.registerOutParameter(paramIndex, pi.getParamType());
						break;
				}
			}

			String logStr = sb.toString();
			if (!"".equals(logStr)) {
				logStr = logStr.substring(0, logStr.length() - 1);
			}
			
			// Runs the procedure against the database. The result set's rows are never read; only
			// whether one is returned matters.
			statement.execute();
			rs = statement.getResultSet();
			if (rs != null) {
				// Records the result set as a return parameter of type OTHER with type name
				// "RESULTSET" and direction 4.
				procedureDetail.addParam("RETURN_VALUE", Types.OTHER, "RESULTSET", 4);
			}
			if (rs != null) {
				rs.close();
			}
			rs = null;
			statement.close();
			statement = null;

		} catch (Exception e) {
			// Any failure, including a bad parameter value, is only printed, and the procedure
			// info keeps whatever it had before the call.
			System.out.println(e.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException se) {
				}
			}
			if (statement != null) {
				try {
					statement.close();
					statement = null;
				} catch (SQLException se) {
				}
			}
		}
	}
	
	private void setData(CallableStatement statement, ProcedureParamInfo pi, String paramValue, int paramIndex)
			throws Exception {
		// Converts the string value according to the parameter's JDBC type. Parse errors such as
		// NumberFormatException or the IllegalArgumentException from valueOf propagate to
		// getReturnValue, which catches them.
		int paramType = pi.getParamType();
		switch (paramType) {
			case Types.BIT:
				statement.setBoolean(paramIndex, StringUtil.parseBoolean(paramValue));
				break;
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.INTEGER:
				statement.setInt(paramIndex, Integer.parseInt(paramValue));
				break;
			case Types.BIGINT:
				statement.setLong(paramIndex, Long.parseLong(paramValue));
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				statement.setBigDecimal(paramIndex, new java.math.BigDecimal(paramValue));
				break;
			case Types.REAL:
				// REAL and FLOAT values are parsed as float and then widened, so "0.1" is bound as
				// 0.10000000149011612.
				statement.setDouble(paramIndex, Float.parseFloat(paramValue));
				break;
			case Types.FLOAT:
				statement.setDouble(paramIndex, Float.parseFloat(paramValue));
				break;
			case Types.DOUBLE:
				statement.setDouble(paramIndex, Double.parseDouble(paramValue));
				break;
			case Types.DATE:
				// Date.valueOf expects yyyy-[m]m-[d]d, Time.valueOf hh:mm:ss, and
				// Timestamp.valueOf yyyy-mm-dd hh:mm:ss with optional fractional seconds; any
				// other format throws.
				statement.setDate(paramIndex, Date.valueOf(paramValue));
				break;
			case Types.TIME:
				statement.setTime(paramIndex, Time.valueOf(paramValue));
				break;
			case Types.TIMESTAMP:
				statement.setTimestamp(paramIndex, Timestamp.valueOf(paramValue));
				break;
			case Types.BINARY:
			case Types.CLOB:
			case Types.BLOB:
			case Types.ARRAY:
			case Types.LONGVARCHAR:
			// Every type without its own case, including the binary, LOB and array types listed
			// above, is bound as a plain string.
			default:
				// char
				statement.setString(paramIndex, paramValue);
		}
	}
}
