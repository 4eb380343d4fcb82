/*
 * Wraps a JDBC ResultSet so that the report's data set can use it: each method passes the call
 * straight on to the wrapped set, so its cursor, its current row and its open or closed state are
 * the only state here.
 */
package com.ralreto.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import oz.uds.AbstractResultSet;

/**
 * The rows of a data set's JDBC ResultSet, as a ResultSet that its data set reads by column name
 * and releases.
 */
public class OZResultSet extends AbstractResultSet {

	/**
	 * Each method below reads or moves this one result set, so moving the cursor through this
	 * wrapper also moves it for any other holder of the same result set.
	 */
	private final ResultSet rs;

	public OZResultSet(ResultSet rs) {
		this.rs = rs;
	}

	public boolean next() throws SQLException { return rs.next(); }
	public void close() throws SQLException { rs.close(); }
	/**
	 * This answers for the last getter called on the wrapped set, so it must come right after the
	 * getter whose value it checks.
	 */
	public boolean wasNull() throws SQLException { return rs.wasNull(); }
	public ResultSetMetaData getMetaData() throws SQLException { return rs.getMetaData(); }
	public String getString(String column) throws SQLException { return rs.getString(column); }
	public boolean getBoolean(String column) throws SQLException { return rs.getBoolean(column); }
	public int getInt(String column) throws SQLException { return rs.getInt(column); }
	public long getLong(String column) throws SQLException { return rs.getLong(column); }
	public float getFloat(String column) throws SQLException { return rs.getFloat(column); }
	public double getDouble(String column) throws SQLException { return rs.getDouble(column); }
	public Date getDate(String column) throws SQLException { return rs.getDate(column); }
	public Time getTime(String column) throws SQLException { return rs.getTime(column); }
	public Timestamp getTimestamp(String column) throws SQLException { return rs.getTimestamp(column); }
	/**
	 * JDBC column streams are read from the current row, so they are meant to be read before the
	 * cursor moves on.
	 */
	public InputStream getBinaryStream(String column) throws SQLException { return rs.getBinaryStream(column); }
	public Reader getCharacterStream(String column) throws SQLException { return rs.getCharacterStream(column); }
	public Blob getBlob(String column) throws SQLException { return rs.getBlob(column); }
	public Clob getClob(String column) throws SQLException { return rs.getClob(column); }
}
