/*
 * Runs the vendor handlers against a live MariaDB database: the first case builds two tables
 * linked by a foreign key and a view, lists every schema's tables, then fills one table's info and
 * reads back what it writes to the wire field by field. The second case checks each handler's
 * escaping and concatenation with no database. find returns null when no table has the name.
 */
package com.ralreto.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.junit.Test;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The vendor handlers as the data factory runs them for the designer: the tables of each schema,
 * then the columns and cross references of one table, written to the client.
 */
public class VendorHandlerTest {

	/**
	 * The first case needs this server running with the schema oztest; without it getConnection
	 * throws and the case fails.
	 */
	static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/oztest?user=oz&password=oz";

	static OZTableInfo find(Vector tables, String name) {
		for (int i = 0; i < tables.size(); i++)
			if (((OZTableInfo) tables.elementAt(i)).getName().equals(name))
				return (OZTableInfo) tables.elementAt(i);
		return null;
	}

	@Test
	public void mariadbHandlerListsTablesColumnsAndCrossReferences() throws Exception {
		try (Connection conn = DriverManager.getConnection(MARIADB); Statement st = conn.createStatement()) {
			st.execute("DROP VIEW IF EXISTS vh_names");
			// vh_emp is dropped before vh_dept because its foreign key references vh_dept, and
			// InnoDB refuses to drop a referenced table.
			st.execute("DROP TABLE IF EXISTS vh_emp");
			st.execute("DROP TABLE IF EXISTS vh_dept");
			// InnoDB keeps the foreign key, which is where the cross reference checked below comes
			// from.
			st.execute("CREATE TABLE vh_dept (id INT PRIMARY KEY, name VARCHAR(20)) ENGINE=InnoDB");
			st.execute("CREATE TABLE vh_emp (id INT PRIMARY KEY, dept_id INT,"
					+ " FOREIGN KEY (dept_id) REFERENCES vh_dept (id)) ENGINE=InnoDB");
			st.execute("CREATE VIEW vh_names AS SELECT name FROM vh_dept");

			OZMARIADBHandler handler = new OZMARIADBHandler();
			// The result maps each schema name to a Vector of OZTableInfo, and the asserts show
			// that schemas other than the current one, such as information_schema, are listed too.
			DBMetaInfo info = handler.getPartialTables(conn, null, true, null);
			assertEquals("oztest", info.getCurrentSchema());
			assertTrue(info.getCrossReference());
			Vector tables = (Vector) info.getSchemas().get("oztest");
			assertEquals(OZTableInfo.TABLE_TYPE, find(tables, "vh_dept").getTableType());
			assertEquals(OZTableInfo.VIEW_TYPE, find(tables, "vh_names").getTableType());
			assertTrue(info.getSchemas().containsKey("information_schema"));

			OZTableInfo dept = new OZTableInfo("vh_dept", OZTableInfo.TABLE_TYPE);
			String charset = "UTF-8";
			// getTableInfo fills dept in place; its columns and cross references are checked only
			// through what write emits.
			handler.getTableInfo(conn, charset, charset, true, "oztest", dept);
			ByteArrayOutputStream wire = new ByteArrayOutputStream();
			dept.write(new OZDataOutputStream(wire));
			OZDataInputStream in = new OZDataInputStream(new ByteArrayInputStream(wire.toByteArray()));
			// The reads follow the write order: a boolean, the name, the type, the column count 2,
			// both column names, both java.sql.Types codes, then the count 1 of cross references
			// and the one reference from vh_emp.dept_id to vh_dept.id.
			assertTrue(in.readBoolean());
			assertEquals("vh_dept", in.readString());
			assertEquals(OZTableInfo.TABLE_TYPE, in.readInt());
			assertEquals(2, in.readInt());
			assertEquals("id", in.readString());
			assertEquals("name", in.readString());
			assertEquals(Types.INTEGER, in.readInt());
			assertEquals(Types.VARCHAR, in.readInt());
			assertEquals(1, in.readInt());
			CrossReference ref = new CrossReference();
			ref.read(in);
			assertEquals("id", ref.m_primaryKey);
			assertEquals("vh_emp", ref.m_foreignTable);
			assertEquals("dept_id", ref.m_foreignKey);
		}
	}

	@Test
	public void quotesAndConcatenationFollowTheVendor() {
		// With false both quotes and backslashes are doubled, so a'b\c becomes a''b\\c; with true
		// only the quote is doubled.
		assertEquals("a''b\\\\c", OZMARIADBHandler.escapeString("a'b\\c", false));
		assertEquals("a''b\\c", OZMARIADBHandler.escapeString("a'b\\c", true));
		// The MariaDB handler nests CONCAT two arguments at a time from the right, while the MSSQL
		// handler joins with + and leaves a single name without one.
		assertEquals(" CONCAT( a ,CONCAT( b , c))", new OZMARIADBHandler().makeConcatStatement(new String[] { "a", "b", "c" }));
		assertEquals("a + b + c", new OZMSSQLHandler().makeConcatStatement(new String[] { "a", "b", "c" }));
		assertFalse(new OZMSSQLHandler().makeConcatStatement(new String[] { "a" }).contains("+"));
	}
}
