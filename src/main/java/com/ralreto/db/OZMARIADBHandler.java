/*
 * Reads table and stored-routine metadata from a MariaDB or MySQL server through
 * information_schema and mysql.proc, and packs it into DBMetaInfo objects. getPartialTables runs
 * the SQL text from getTables and groups every table and view into one Vector per schema.
 * getProcedures and getProcedureInfo both run the query built by getProcedureColumns and turn each
 * row into an OZProcedureInfo parameter with a direction code. getProcedureInfo then calls the
 * routine once through getReturnValue, binding inputs with setData, to learn whether it yields a
 * result set. The direction codes are 1 input, 2 output, 3 input-output and 4 return value.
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
import java.util.Iterator;
import java.util.Vector;

import com.ralreto.db.OZProcedureInfo.ProcedureParamInfo;

import oz.server.ResourceManager;
import oz.util.OZAttributeList;
import oz.util.StringUtil;

public class OZMARIADBHandler extends OZGeneralHandler{

	boolean nullCatalogMeansCurrent = true; // 기본이 true이다.

	/**
	 * Doubles every single quote, and unless quote_only is set also every backslash, and returns
	 * the argument unchanged when nothing would be replaced. Example: "it's a\b" becomes "it''s
	 * a\\b" with quote_only false and "it''s a\b" with quote_only true. A null argument throws at
	 * the first indexOf.
	 */
	public static String escapeString(String what, boolean quote_only){
		if(what.indexOf("'") == -1){
			if(quote_only )
				return(what);
			else if(what.indexOf("\\") == -1)
				return(what);
		}
		what = StringUtil.replaceAllOccurrences(what,  "'", "''");
		if(!quote_only)
			what = StringUtil.replaceAllOccurrences(what,  "\\", "\\\\");
		return(what);
	}
	/**
	 * Returns query text rather than running it: every row of INFORMATION_SCHEMA.TABLES, shaped
	 * like the JDBC getTables columns, with the schema in TABLE_CAT and nulls for the other
	 * columns. The arguments don't enter the text, so filtering by type happens in the caller's
	 * loop.
	 */
	public String getTables(Connection dbconn, String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException{
		String sql = "SELECT TABLE_SCHEMA TABLE_CAT, NULL  TABLE_SCHEM,  TABLE_NAME, TABLE_TYPE, "
					+ "TABLE_COMMENT REMARKS, "
					+ "NULL TYPE_CAT, NULL TYPE_SCHEM, NULL TYPE_NAME, NULL SELF_REFERENCING_COL_NAME, "
					+ " NULL REF_GENERATION "
					+ "FROM INFORMATION_SCHEMA.TABLES ";
		sql += " ORDER BY TABLE_TYPE, TABLE_SCHEMA, TABLE_NAME";
		return(sql);
	}
	/**
	 * Returns null for a null connection. Any failure while reading tables is rethrown as
	 * VendorHandlerException. Failures of the schema listing, the cross-reference probe and the
	 * function lists are only printed.
	 */
	public DBMetaInfo getPartialTables(Connection dbconn, String schemaPattern, boolean getCrossReference, String[] tableTypes) throws VendorHandlerException{
		if(dbconn == null)
			return(null);
		DBMetaInfo tableInfos = new DBMetaInfo();
		if(tableTypes == null)
			tableTypes = new String[]{"TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM"};

		Statement stmt = null;
		ResultSet rs = null;
		try {
			DatabaseMetaData dmd = dbconn.getMetaData();
			if(StringUtil.isEmpty(schemaPattern))
				schemaPattern = dmd.getUserName();

			String schema = "";
			HashMap schemas = new HashMap();
			String catalog = dbconn.getCatalog();
			// A Vector is created up front for each schema, so schemas without tables still appear
			// as empty entries in the result map.
			try{
				// 스키마 목록을 먼저 조회하여 schema별 Vector를 만든다.
				String query = "select SCHEMA_NAME from information_schema.SCHEMATA ORDER BY SCHEMA_NAME";
	            stmt = dbconn.createStatement();
	            rs = stmt.executeQuery(query);

	            while(rs.next()){
		            schema = rs.getString(1);
		            schemas.put(schema, new Vector());
	            }
	        }catch(Exception e ){
	            e.printStackTrace();
	            catalog = schema; // 에러일 경우는 임시로 return 값들을 세팅해서 나머지 정보를 가져오기 위해 최소한의 파라미터를 주기 위한 것이다.
	        }finally{
	        	if(stmt != null){
		            try {
						stmt.close();
						stmt = null;
					} catch (SQLException e) {}
	        	}
	        }

			// A new statement is needed because the finally block above closed the first one.
			stmt = dbconn.createStatement();
			rs = stmt.executeQuery(this.getTables(dbconn, null, null, null, tableTypes));

			String oldschemaName = "";
			String oldcatalog = "";
			String schemaName = "";
			String primaryTable = "";

			//현재 스키마가 공백일 경우 oldCatalog를 임의로 입력해준다 oldCatalog는 schema별로 Vector를 생성하여 구분한다
			if(catalog == null || catalog.length() ==0)
				oldcatalog = "\ud604\uc7ac \uc2a4\ud0a4\ub9c8\uac00 \uacf5\ubc31\uc77c \uacbd\uc6b0 vector\ub97c \uc0c8\ub85c \ub9cc\ub4dc\ub294 \ucf00\uc774\uc2a4\ub97c \uc704\ud574\uc11c";
			int tableType = 0;
			String tableName = "";
			OZTableInfo tableInfo = null;
			Vector schemavec = null;


			// Rows follow the column order of getTables: column 1 is the schema, 3 the table name
			// and 4 the type; the other columns are not read.
			while(rs.next()){
				schemaName = rs.getString(1);
				if(schemaName == null) schemaName = "";
				tableName = rs.getString(3);
				String type = rs.getString(4);
				// MariaDB reports ordinary tables as "BASE TABLE", so both spellings map to
				// TABLE_TYPE; a type string outside this chain drops the row.
				if(type.equals("TABLE") || type.equals("BASE TABLE"))
					tableType = OZTableInfo.TABLE_TYPE;
				else if(type.equals("VIEW"))
					tableType = OZTableInfo.VIEW_TYPE;
				else if(type.equals("SYSTEM TABLE"))
					tableType = OZTableInfo.SYSTEM_TABLE_TYPE;
				else if(type.equals("GLOBAL TEMPORARY"))
					tableType = OZTableInfo.GLOBAL_TEMPORARY_TYPE;
				else if(type.equals("LOCAL TEMPORARY"))
					tableType = OZTableInfo.LOCAL_TEMPORARY_TYPE;
				else if(type.equals("ALIAS"))
					tableType = OZTableInfo.ALIAS_TYPE;
				else if(type.equals("SYNONYM"))
					tableType = OZTableInfo.SYNONYM_TYPE;
				else{
					continue;
				}
				tableInfo = new OZTableInfo(tableName, tableType);


				// Rows are ordered by TABLE_TYPE before schema, so the same schema comes back once
				// per type. Taking its Vector from the map instead of making a new one keeps all
				// its tables together. For example, the base tables of db1 and db2 followed by the
				// views of db1 end up in two Vectors, not three.
				if(oldcatalog.compareTo(schemaName) != 0){
					oldcatalog = schemaName;
					if(schemas.containsKey(schemaName)){
						schemavec = (Vector)schemas.get(schemaName);
					}else {
						schemavec = new Vector(); // 스키마를 기준으로 Vector를 생성한다.
						schemas.put(schemaName, schemavec);
					}
				} // end of if catalog 비교

				schemavec.add(tableInfo);
			} // end of while(rs.next()){

			tableInfos.setSchemas(schemas);
			// The connection's current catalog is recorded as the current schema, not the schema
			// pattern.
			tableInfos.setCurrentSchema(catalog);

			// The probe asks for cross references of the last table name read, which is empty when
			// no row came back. If the call and the first next() succeed, the flag is true; a
			// SQLException or NullPointerException sets it false.
			if(getCrossReference){
				try{
					rs = dmd.getCrossReference(null, null, tableName, null, null, null);
					rs.next();
					tableInfos.setCrossReference(true);
				}catch(SQLException e){
					tableInfos.setCrossReference(false);
					e.printStackTrace();
				}catch(NullPointerException e){
					tableInfos.setCrossReference(false);
					e.printStackTrace();
				}
			}else
				tableInfos.setCrossReference(getCrossReference);

			// The four function lists come from driver metadata; if one fails, it and any later
			// lists stay unset.
			try{
				tableInfos.setNumericFunctions(dmd.getNumericFunctions());
				tableInfos.setStringFunctions(dmd.getStringFunctions());
				tableInfos.setSystemFunctions(dmd.getSystemFunctions());
				tableInfos.setTimeDateFunctions(dmd.getTimeDateFunctions());
			}catch(SQLException se){
				se.printStackTrace();
			}


		} catch (Exception e) {
			throw new VendorHandlerException(e.toString());
		}finally{
			if(stmt != null){
				try {
					stmt.close();
					stmt = null;
				} catch (SQLException e) {
				}
			}
			if(rs != null){
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
				}
			}
		}
		return(tableInfos);
	}

	/**
	 * 프로시저 목록과 각 프로시저의 파라미터 정보를 조회한다.
	 */
	public DBMetaInfo getProcedures(Connection dbconn, String vendor, String catalog, String procedureNamePattern, String columnNamePattern) throws VendorHandlerException{
		ResultSet rs = null;
		Statement stmt = null;
		try {
			// Prefix match: "get" becomes "get%".
			if(StringUtil.isEmpty(procedureNamePattern))
				procedureNamePattern = "%";
			else
				procedureNamePattern = procedureNamePattern+ "%";
			
			if(StringUtil.isEmpty(columnNamePattern))
				columnNamePattern = "%";
			else
				columnNamePattern = "%"+ columnNamePattern+ "%";
			String databaseProductName = dbconn.getMetaData().getDatabaseProductName();
			rs = getProcedureColumns(dbconn, catalog, null, procedureNamePattern, columnNamePattern);
			// The vendor name must be known to the config manager; its function-support flag
			// decides the procedure type below.
			boolean isSupportFunction = ResourceManager.getInstance().getOZDBConfigManager().getVendor(vendor).getSupportfunction();
			
			HashMap procedureCache = new HashMap();
			OZProcedureInfo procedureInfo = null;
			boolean isRecord = false;
			String oldProcedureName = "";
			while (rs.next()) {
				String procedureName = rs.getString("PROCEDURE_NAME");
				// The key includes the database, so routines with the same name in two databases
				// stay separate.
				String tempProcedureName  = rs.getString("procedure_cat")+"."+procedureName;
				//처음 나온 프로시저이면
				if(procedureCache.get(tempProcedureName) == null){
					procedureInfo = new OZProcedureInfo();
					procedureInfo.setProcedureName(tempProcedureName);
					
					procedureCache.put(tempProcedureName, procedureInfo);
					
					// isRecord is reset only when a routine is seen for the first time.
					isRecord = false;
					
				}
				procedureInfo = (OZProcedureInfo)procedureCache.get(tempProcedureName);
				
				String paramName = rs.getString("COLUMN_NAME");
				if(paramName == null) paramName = "EMPTY";
				int procedureColumnType = rs.getInt("COLUMN_TYPE");
				int dataType = rs.getInt("DATA_TYPE");
				String typeName = rs.getString("TYPE_NAME");
				
				//record 타입이면 생략한다
				
				if(typeName.toUpperCase().indexOf("RECORD") >= 0){
					isRecord = true;
					continue;
				}
				if(isRecord){
					if(!(dataType == Types.OTHER || procedureColumnType == 1 ))	
						continue;
				}
				// For a routine without parameters, the left join yields one row with null
				// DATA_TYPE. The query turns that into TYPE_NAME "RESULTSET" with type 1111
				// (OTHER), and the row is dropped here, leaving an empty parameter list.
				if(dataType == Types.OTHER && typeName.equalsIgnoreCase("RESULTSET")) continue;
				
				//Parameter Direction 정의
				int direction = 1;
				// Maps the query's column_type to a direction code: IN (1) to 1, INOUT (2) to 3
				// and OUT (4) to 2. Code 5, the function return row, maps to 4 and also records
				// its data type as the return type. The query never produces code 3, but it maps
				// to input-output as well.
				switch (procedureColumnType){
				case 1:
					direction = 1;
					break;
				case 2:
					direction = 3;
					break;
				case 3:
					direction = 3;
					break;
				case 5:
					direction = 4;
					procedureInfo.setReturnType(dataType);
					break;
				case 4:
					direction = 2;
					break;
					default:
						break;
				}
				
				//function 지원여부
				if(!isSupportFunction){
					procedureInfo.setProcedureType(1);
				}else if(procedureColumnType == 5){
					procedureInfo.setProcedureType(2);
				}
				
				procedureInfo.addParam(paramName, dataType, typeName, direction);
				
			}
			DBMetaInfo metaInfo = new DBMetaInfo();
			metaInfo.setProcedureInfos(procedureCache);
			return metaInfo;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new VendorHandlerException(e.toString());
		} finally{
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 지정한 프로시저의 파라미터 정보를 조회하고, 결과셋 반환 여부를 확인한다.
	 */
	public DBMetaInfo getProcedureInfo(Connection dbconn, String vendor, String catalog, String name, String vector, OZAttributeList params) throws VendorHandlerException{
		ResultSet rs = null;
		Statement stmt = null;
		try {
			// name must be "database.routine": owner is the text before the first dot and the
			// routine name the text after the last dot. A name without a dot throws
			// StringIndexOutOfBoundsException, which is rethrown as VendorHandlerException.
			String owner = name.substring(0, name.indexOf("."));
			// The routine name is passed without a wildcard, so LIKE matches it exactly, except
			// that "_" still matches any one character.
			String procedureName = name.substring(name.lastIndexOf(".")+1);
			// Without a catalog, the owner parsed from the name is the database searched. vector is
			// passed as the schema pattern, which getProcedureColumns ignores.
			rs = getProcedureColumns(dbconn, StringUtil.isEmpty(catalog) ? owner : catalog, vector, procedureName, null);
			boolean isSupportFunction = ResourceManager.getInstance().getOZDBConfigManager().getVendor(vendor).getSupportfunction();
			
			
			HashMap procedureCache = new HashMap();
			OZProcedureInfo procedureInfo = null;
			boolean isRecord = false;
			String oldProcedureName = "";
			// Rows are handled as in getProcedures: record rows, parameterless result rows and
			// directions follow the same rules.
			while (rs.next()) {
				String tempProcedureName = rs.getString("PROCEDURE_NAME");
				String tempFullProcedureName = rs.getString("procedure_cat") + "." + tempProcedureName;
				// 처음 나온 프로시저이면
				if (procedureCache.get(tempFullProcedureName) == null) {
					procedureInfo = new OZProcedureInfo();
					procedureInfo.setProcedureName(tempFullProcedureName);

					procedureCache.put(tempFullProcedureName, procedureInfo);

					isRecord = false;

				}
				procedureInfo = (OZProcedureInfo) procedureCache.get(tempFullProcedureName);

				String paramName = rs.getString("COLUMN_NAME");
				if (paramName == null)
					paramName = "EMPTY";
				int procedureColumnType = rs.getInt("COLUMN_TYPE");
				int dataType = rs.getInt("DATA_TYPE");
				String typeName = rs.getString("TYPE_NAME");

				// record 타입이면 생략한다
				
				if (typeName.toUpperCase().indexOf("RECORD") >= 0) {
					isRecord = true;
					continue;
				}
				if (isRecord) {
					if (!(dataType == Types.OTHER
							|| procedureColumnType == 1))
						continue;
				}
				if (dataType == Types.OTHER && typeName.equalsIgnoreCase("RESULTSET"))
					continue;

				// Parameter Direction 정의
				int direction = 1;
				switch (procedureColumnType) {
				case 1:
					direction = 1;
					break;
				case 2:
					direction = 3;
					break;
				case 3:
					direction = 3;
					break;
				case 5:
					direction = 4;
					procedureInfo.setReturnType(dataType);
					break;
				case 4:
					direction = 2;
					break;
				default:
					break;
				}

				// function 지원여부
				if (!isSupportFunction) {
					procedureInfo.setProcedureType(1);
				} else if (procedureColumnType == 5) {
					procedureInfo.setProcedureType(2);
				}

				procedureInfo.addParam(paramName, dataType, typeName, direction);

			}

			DBMetaInfo metaInfo = new DBMetaInfo();
			metaInfo.setProcedureInfos(procedureCache);
			
			// 프로시저를 실제로 호출하여 결과셋을 반환하면 RETURN_VALUE 파라미터를 추가한다.
			getReturnValue(dbconn, params, procedureCache);
			
			return metaInfo;

		} catch (Exception e) {
			e.printStackTrace();
			throw new VendorHandlerException(e.toString());
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls the first routine in procedureCache once with values from params. If the call yields a
	 * result set, it appends a RETURN_VALUE parameter (type OTHER, type name "RESULTSET",
	 * direction 4) to that routine's info. Every error, including an empty cache, is printed and
	 * swallowed, so getProcedureInfo still returns its metadata.
	 */
	private void getReturnValue(Connection dbconn, OZAttributeList params, HashMap procedureCache) throws Exception{
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try{
			Iterator keyIter = procedureCache.keySet().iterator();
			// With several matched routines, which one runs depends on HashMap iteration order.
			String procedureName = (String)keyIter.next();
			keyIter = null;
			OZProcedureInfo procedureInfo = (OZProcedureInfo)procedureCache.get(procedureName);
			ArrayList paramList = procedureInfo.getParamList();
			
			int type = procedureInfo.getProcedureType();
			
			String callString = "";
			int paramCnt = 0;
			// Type 1 is called as "{ call name( ... ) }", anything else as "{ ? = call name( ... )
			// }", whose leading marker stands for the return value.
			if(type == 1){
				callString = "{ call "+ procedureName + "( ";
			}else{
				callString = "{ ? = call "+ procedureName + "( ";
			}
			boolean isRecord = false;
			OZProcedureInfo.ProcedureParamInfo paramInfo = null;
			// One placeholder per parameter that is not the return value. Example: a function with
			// two inputs and a return row gives "{ ? = call db.f( ?,? ) }".
			for(int i = 0; i < paramList.size(); i++){
				paramInfo = (OZProcedureInfo.ProcedureParamInfo)paramList.get(i);
				if(paramInfo.getDirection() != 4){
					paramCnt++;
				}
				if(paramInfo.getParamTypeName().toUpperCase().indexOf("RECORD")  >= 0){
					isRecord = true;
				}
			}
			// When a parameter type name contains RECORD, only inputs and parameters whose type
			// name contains CURSOR are counted.
			if(isRecord){
				paramCnt = 0;
				for(int i = 0; i < paramList.size(); i++){
					paramInfo = (OZProcedureInfo.ProcedureParamInfo)paramList.get(i);
					if(paramInfo.getDirection() == 1){
						paramCnt++;
					}
					else if(paramInfo.getDirection() == 4){
						
					}else if(paramInfo.getParamTypeName().toUpperCase().indexOf("CURSOR") >= 0){
						paramCnt++;
					}
				}
			}
			for(int j = 0; j < paramCnt; j++){
				callString += "?,";
			}
			// Drops the trailing comma. With no placeholders it drops the space after "(" instead,
			// so a routine without parameters becomes "{ call db.p( ) }".
			callString = callString.substring(0, callString.length()-1);
			callString += " ) }";
			cstmt = dbconn.prepareCall(callString);
			// idx counts positions from 1 in paramList order. A return value takes a position only
			// in the function form.
			int idx = 0;
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < paramList.size(); i++){
				ProcedureParamInfo paraminfo = (ProcedureParamInfo)paramList.get(i);
				// Input values are looked up in params by parameter name.
				String value = params.getValue(paraminfo.getParamName());
				switch (paraminfo.getDirection()) {
				case 1:
					idx++;
					setData(cstmt, paraminfo, value, idx);
					sb.append(" "+idx+":Input = "+value+",");
					break;
				case 2:
					idx++;
					cstmt.registerOutParameter(idx, paraminfo.getParamType());
					break;
				case 3:
					idx++;
					setData(cstmt, paraminfo, value, idx);
					cstmt.registerOutParameter(idx, paraminfo.getParamType());
					sb.append(" " + idx + ":InputOutput = " + value + ",");
					break;
				case 4:
					if (type == 1)
						break;
					idx++;
					cstmt.registerOutParameter(idx, paraminfo.getParamType());
					break;

				default:
					break;
				}
			}
			String loggerValue = sb.toString();
			if(!"".equals(loggerValue)){
				loggerValue = loggerValue.substring(0, loggerValue.length()-1);
			}
			cstmt.execute();
			// Whether a result set comes back is the only thing learned from the call; output
			// values are not read.
			rs = cstmt.getResultSet();
			if(rs != null)
				procedureInfo.addParam("RETURN_VALUE", java.sql.Types.OTHER, "RESULTSET", 4);
			rs.close();
			rs = null;
			cstmt.close();
			cstmt = null;
			
		}catch(Exception e){
			System.out.println(e.getMessage());
		}finally{
			if(rs != null){
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
				}
			}
			if(cstmt != null){
				try {
					cstmt.close();
					cstmt = null;
				} catch (SQLException e) {
				}
			}
		}
	}
	
	
	
	/**
	 * Left-joins mysql.proc to information_schema.PARAMETERS, so every routine yields at least one
	 * row, shaped like JDBC procedure-column results. A null parameter name, a function's return,
	 * becomes RETURN_VALUE, and its null mode becomes column_type 5. MySQL type names map to
	 * java.sql.Types codes, for example int to 4 (INTEGER) and date to 91 (DATE); unknown names
	 * map to 1111 (OTHER).
	 */
	private ResultSet getProcedureColumns(Connection connection, String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException{
		
		String sql_select = "select * " 
				+" from("
				+"select n.db AS procedure_cat," 
				+            "''"
				+			    " AS procedure_schem,"
				+			    "n.specific_name AS procedure_name,"
				+			    "ifnull(PARAMETER_NAME,'RETURN_VALUE') AS 'column_name',"
				+			    "CASE p.PARAMETER_MODE "
				+			    "WHEN 'IN' THEN 1 "
				+			    "WHEN 'OUT' THEN 4 "
				+			    "WHEN 'INOUT' THEN 2 "
				+			    "ELSE 5 END "
				+			    "AS column_type,"
				+			    "CASE p.DATA_TYPE WHEN 'tinyint' THEN -6 "
				+			    "WHEN 'smallint' THEN 5 "
				+			    "WHEN 'int' THEN 4 "
				+			    "WHEN 'integer' THEN 4 "
				+			    "WHEN 'decimal' THEN 3 "
				+			    "WHEN 'bigint' THEN -5 "
				+			    "WHEN 'float' THEN 6 "
				+			    "WHEN 'double' THEN 8 "
				+			    "WHEN 'bit' THEN -7 "
				+			    "WHEN 'date' THEN 91 "
				+			    "WHEN 'time' THEN 92 "
				+			    "WHEN 'timestamp' THEN 93 "
				+			    "WHEN 'char' THEN 1 "
				+			    "WHEN 'varchar' THEN 12 "
				+			    "WHEN 'blob' THEN 2004 "
				+			    "WHEN 'clob' THEN 2005 "
				+			    "ELSE 1111 END "
				+			    "AS data_type,"
				+			    "ifnull(DATA_TYPE,'RESULTSET') "
				+			    "AS TYPE_NAME,"
				+			    "n.type AS ROUTINE_TYPE "
				+" FROM mysql.proc n "
				+"left join information_schema.PARAMETERS p "
				+"on n.db=p.SPECIFIC_SCHEMA and n.specific_name =p.SPECIFIC_NAME "
				+") as parameters ";
		String sql_where = " where procedure_cat LIKE ? AND (procedure_name LIKE ?) "
				+ " AND column_name LIKE ?  ";
		// procedure_schem is always empty, so rows come out ordered by routine name alone. Rows of
		// one routine are adjacent unless two databases hold the same name.
		String sql_order = " ORDER BY procedure_schem, procedure_name";

		// An empty catalog matches every database.
		String schemaNamePattern = catalog;
		if(StringUtil.isEmpty(catalog)) schemaNamePattern = "%";
		// The routine pattern is upper-cased before binding, and the column filter is always "%",
		// so every parameter row of a matched routine is returned.
		String procedureNamePattern2= procedureNamePattern.toUpperCase();
		if(StringUtil.isEmpty(procedureNamePattern)) procedureNamePattern2 = "%";
		String columnNamePattern2 = "%";

		String sql = sql_select + sql_where + sql_order;
		PreparedStatement dbstmt = null;
		dbstmt = connection.prepareStatement(sql);
		dbstmt.setString(1, schemaNamePattern);
		dbstmt.setString(2, procedureNamePattern2);
		dbstmt.setString(3, columnNamePattern2);
		return(dbstmt.executeQuery());
	}
	
	/**
	 * Values are parsed from text by the JDBC type; a null or malformed value throws.
	 */
	private void setData(CallableStatement stmt, ProcedureParamInfo param, String data, int idx) throws Exception{
		// Binds by the parameter's JDBC type code.
		int type = param.getParamType();
		switch(type){
		case Types.BIGINT:
			stmt.setLong(idx, Long.parseLong(data));
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			stmt.setBigDecimal(idx, new java.math.BigDecimal(data));
			break;
		case Types.BIT:
			stmt.setBoolean(idx, StringUtil.parseBoolean(data));
			break;
		case Types.INTEGER:
		case Types.TINYINT:
		case Types.SMALLINT:
			stmt.setInt(idx, Integer.parseInt(data));
			break;
		// FLOAT and REAL are parsed as float before widening, so "0.1" is bound as
		// 0.10000000149011612.
		case Types.FLOAT:
		case Types.REAL:
			stmt.setDouble(idx, Float.parseFloat(data));
			break;
		case Types.DOUBLE:
			stmt.setDouble(idx, Double.parseDouble(data));
			break;
		// Date, Time and Timestamp expect "yyyy-mm-dd", "hh:mm:ss" and "yyyy-mm-dd hh:mm:ss" text
		// respectively.
		case Types.DATE:
			stmt.setDate(idx, Date.valueOf(data));
			break;
		case Types.TIME:
			stmt.setTime(idx, Time.valueOf(data));
			break;
		case Types.TIMESTAMP:
			stmt.setTimestamp(idx, Timestamp.valueOf(data));
			break;			
		// CHAR, VARCHAR, OTHER and any other type are bound as strings.
		default:
			stmt.setString(idx, data);
			break;
		}
	}
	
}
