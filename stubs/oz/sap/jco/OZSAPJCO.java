/*
 * A plain stand-in for the SAP connector's function caller (oz.sap.jco.OZSAPJCO, which
 * OZSAPDataSet loads by name); SAP can't be had here, and this is not SAP. It answers a function
 * call from the tables it holds: the table of function F is the tab-separated text file F.txt in
 * the folder that the system property oz.sap.jco.data names (conf/sap when it is not set), a line
 * of column names and then a row a line. The call's import and table parameters keep the rows
 * whose column of the parameter's name holds the parameter's value; other parameters are left
 * to the function.
 */
package oz.sap.jco;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oz.dm.meta.OZSAPDataStore;
import oz.framework.sap.SAPJCO;
import oz.framework.sap.SAPResultSet;
import oz.uds.ResultSetMetaSkeleton;

public class OZSAPJCO extends SAPJCO {

	/** The rows of a function's table that its parameters keep. */
	static class Table extends SAPResultSet {
		private final String[] names;
		private final List rows;
		private int row = -1;
		private boolean wasNull;

		Table(String[] names, List rows) {
			this.names = names;
			this.rows = rows;
		}

		public boolean next() {
			return ++row < rows.size();
		}

		public String getString(String columnLabel) throws SQLException {
			int column = Arrays.asList(names).indexOf(columnLabel);
			if (column < 0)
				throw new SQLException("no column " + columnLabel);
			String[] values = (String[]) rows.get(row);
			String value = column < values.length ? values[column] : null;
			wasNull = value == null || value.length() == 0;
			return wasNull ? null : value;
		}

		public boolean wasNull() {
			return wasNull;
		}

		public ResultSetMetaData getMetaData() {
			String[] types = new String[names.length];
			Arrays.fill(types, "VARCHAR");
			return new ResultSetMetaSkeleton(names, types);
		}
	}

	/** Calls functionName; dataSetID names the data set that asked for it. */
	public SAPResultSet getResultSet(OZSAPDataStore dataStore, String dataSetID, String functionName,
			String[][] functionParams, String odiName, String setName) throws Throwable {
		return call(functionName, functionParams, null);
	}

	public SAPResultSet getResultSet(OZSAPDataStore dataStore, String dataSetID, String functionName,
			String[][] functionParams, String[][] functionRTables, String odiName, String setName) throws Throwable {
		return call(functionName, functionParams, functionRTables);
	}

	public SAPResultSet getResultSet(OZSAPDataStore dataStore, String dataSetID, String functionName,
			String[][] functionParams, String tableName, String setName) throws Throwable {
		return call(functionName, functionParams, null);
	}

	private SAPResultSet call(String functionName, String[][] params, String[][] tables) throws Exception {
		File file = new File(System.getProperty("oz.sap.jco.data", "conf/sap"), functionName + ".txt");
		if (!file.isFile())
			throw new FileNotFoundException("no SAP function " + functionName + " (" + file + ")");
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String[] names = in.readLine().split("\t", -1);
			List rows = new ArrayList();
			String line;
			while ((line = in.readLine()) != null)
				if (line.length() > 0) {
					String[] values = line.split("\t", -1);
					if (keeps(names, values, params) && keeps(names, values, tables))
						rows.add(values);
				}
			Table table = new Table(names, rows);
			table.setName(functionName);
			return table;
		} finally {
			in.close();
		}
	}

	private static boolean keeps(String[] names, String[] values, String[][] params) {
		for (int i = 0; params != null && i < params.length; i++) {
			int column = Arrays.asList(names).indexOf(params[i][0]);
			if (column >= 0 && !params[i][1].equals(column < values.length ? values[column] : ""))
				return false;
		}
		return true;
	}
}
