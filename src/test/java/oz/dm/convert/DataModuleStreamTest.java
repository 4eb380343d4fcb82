/*
 * Checks that a data module keeps its rows and values through the stream between server and
 * client. The first two tests build the server module step by step. For each row they call
 * SetStartPosition, then one fillData per field, then next. After the last row come endup,
 * AddDataSet, AddDataSetGrp and FillUp, and only then Write. The helper receive reads the bytes
 * back, converts them with ConvertI2HC and binds the client module. The last test stores an older
 * BCDataModule in a file, runs SDMConverter on it and reads the converted file along the same
 * client path.
 */
package oz.dm.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.Test;

import com.ralreto.jdbc.OZResultSet;

import oz.dm.binded.BCBasicField;
import oz.dm.binded.BCByteArraySet;
import oz.dm.binded.BCDataModule;
import oz.dm.binded.BCSetList;
import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCDataModuleFactory;
import oz.dm.intermediate.IBasicField;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetFactory;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.uds.rs.ArrResultSet;

/**
 * A data module as the data-module request streams it: the server binds a set's rows into an
 * intermediate module and writes it; the client reads it, converts it to its own module and
 * reads the rows back by field.
 */
public class DataModuleStreamTest {

	/**
	 * Builds a DATA_FIELD entry with the given name and java.sql.Types code, in the form every
	 * meta set below takes.
	 */
	static IBasicField field(String name, int type) {
		IBasicField f = new IBasicField();
		f.SetInfo(IBasicField.DATA_FIELD, name, type, false);
		return f;
	}

	/** The client side: read the stream, convert it, and bind the data sets to its bytes. */
	static HCDataModule receive(byte[] wire) throws IOException {
		IDataModule received = IDataModuleFactory.GetInstance(1);
		received.Read(new OZDataInputStream(new ByteArrayInputStream(wire)));
		HCDataModule hc = HCDataModuleFactory.GetInstance(1);
		// Transe runs before InitBatchReportStream, so the client module already has the set lists
		// that are then bound to the received module's bytes.
		new ConvertI2HC(received, hc).Transe();
		hc.InitBatchReportStream(received);
		return hc;
	}

	@Test
	public void boundRowsReachTheClientThroughTheStream() throws Exception {
		IDataModule server = IDataModuleFactory.GetInstance(1);
		IDataSetGrp grp = new IDataSetGrp("Fruit");
		grp.GetMetaSet().SetDataFields(new IBasicField[] { field("NAME", Types.VARCHAR),
				field("QTY", Types.INTEGER), field("PRICE", Types.DOUBLE), field("SOLD", Types.DATE) });
		IDataSet ds = IDataSetFactory.GetInstance(1);
		ds.SetMetaSet(grp.GetMetaSet());
		// The set writes into the stream that the server module hands out under the group's name,
		// "Fruit". The client later looks the set list up by that same name.
		ds.SetOutputStream(server.GetOutputStream(false, "Fruit"));
		// Two rows: a full one, and one with a null NAME, a null SOLD and a plain "3" for the
		// DOUBLE column.
		OZResultSet rows = new OZResultSet(new ArrResultSet(new String[] { "NAME", "QTY", "PRICE", "SOLD" },
				new String[] { "VARCHAR", "INTEGER", "DOUBLE", "DATE" },
				new String[][] { { "apple", "5", "1.25", "2024-03-01" }, { null, "2", "3", null } }));
		IBasicField[] fields = grp.GetMetaSet().GetDataFields();
		// For each source row, SetStartPosition opens a new row in the set. Each fillData then
		// copies one column, read by field name and type from the result set's current row, and
		// next closes the row.
		while (rows.next()) {
			ds.SetStartPosition();
			for (int i = 0; i < fields.length; i++)
				ds.fillData(rows, fields[i].GetFieldName(), fields[i].GetFieldType());
			ds.next();
		}
		ds.endup();
		grp.AddDataSet(ds);
		server.AddDataSetGrp(grp);
		// FillUp comes after all groups are added and before Write.
		server.FillUp();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		server.Write(new OZDataOutputStream(wire));

		HCDataModule hc = receive(wire.toByteArray());
		HCAbstractDataSet set = hc.getSetList("Fruit").GetDataSet(0);
		assertEquals(2, set.getRowCount());
		ResultSet rs = set.getResultSet();
		assertTrue(rs.next());
		assertEquals("apple", rs.getString("NAME"));
		assertEquals(5, rs.getInt("QTY"));
		assertEquals(1.25, rs.getDouble("PRICE"), 0);
		assertEquals(java.sql.Date.valueOf("2024-03-01"), rs.getDate("SOLD"));
		assertTrue(rs.next());
		// A null VARCHAR reads back as the empty string, so only wasNull tells it apart from a
		// real "" value.
		assertEquals("", rs.getString("NAME"));
		assertTrue(rs.wasNull());
		// wasNull reports on the latest getter only: the null NAME before it does not carry over
		// to QTY.
		assertEquals(2, rs.getInt("QTY"));
		assertFalse(rs.wasNull());
		assertNull(rs.getDate("SOLD"));
		assertFalse(rs.next());

		// the client module written again reads back as the same module
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		// Writing the client module and passing it through receive again must give the same set,
		// which makes the client's write the inverse of the read.
		hc.write(new OZDataOutputStream(again));
		HCAbstractDataSet copy = receive(again.toByteArray()).getSetList("Fruit").GetDataSet(0);
		// first() rewinds the set, and the next() after it lands on the first row, "apple".
		copy.first();
		assertTrue(copy.next());
		assertEquals("apple", copy.getField("NAME").getString());
	}

	/** Calculated fields reach the set through the Object overload of fillData. */
	@Test
	public void calculatedValuesKeepTheirBytesAndANullBit() throws Exception {
		IDataModule server = IDataModuleFactory.GetInstance(1);
		IDataSetGrp grp = new IDataSetGrp("Calc");
		grp.GetMetaSet().SetDataFields(new IBasicField[] { field("FLAG", Types.BIT), field("DATA", Types.VARBINARY), field("DAY", Types.DATE) });
		IDataSet ds = IDataSetFactory.GetInstance(1);
		ds.SetMetaSet(grp.GetMetaSet());
		ds.SetOutputStream(server.GetOutputStream(false, "Calc"));
		ds.SetStartPosition();
		// The cast to Object picks the Object overload of fillData. A null BIT then reads back as
		// false from getBoolean.
		ds.fillData((Object) null, "FLAG", Types.BIT);
		ds.fillData(new byte[] { 1, 2, 3 }, "DATA", Types.VARBINARY);
		// A string that is not a date, given to a DATE field.
		ds.fillData("no date", "DAY", Types.DATE);
		ds.next();
		ds.endup();
		grp.AddDataSet(ds);
		server.AddDataSetGrp(grp);
		server.FillUp();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		server.Write(new OZDataOutputStream(wire));

		HCAbstractDataSet set = receive(wire.toByteArray()).getSetList("Calc").GetDataSet(0);
		assertTrue(set.next());
		assertFalse(set.getField("FLAG").getBoolean());
		assertArrayEquals(new byte[] { 1, 2, 3 }, set.getField("DATA").getBytes());
		// a date that can't be parsed reaches the client as null, not as the epoch
		assertTrue(set.getField("DAY").isNull());
	}

	@Test
	public void sdmConverterUpgradesAStoredModule() throws Exception {
		BCDataModule old = new BCDataModule();
		BCSetList list = new BCSetList("Emp");
		list.setFieldInfo(new BCBasicField[] { new BCBasicField(1, "ID", Types.INTEGER),
				new BCBasicField(1, "NAME", Types.VARCHAR) }, new BCBasicField[0]);
		BCByteArraySet set = new BCByteArraySet(list);
		// The older set takes values as strings; the second row's NAME is null.
		set.fillData("7", "ID", Types.INTEGER);
		set.fillData("Kim", "NAME", Types.VARCHAR);
		set.next();
		set.fillData("8", "ID", Types.INTEGER);
		set.fillData((String) null, "NAME", Types.VARCHAR);
		set.next();
		set.endup();
		old.addSetList(list);
		File dir = new File("target/sdm-test");
		dir.mkdirs();
		File in = new File(dir, "emp.sdm"), out = new File(dir, "emp.3.0.sdm");
		// Deleting the converted file first lets main write it afresh. The second Convert below
		// can then only fail because that file exists.
		out.delete();
		old.send(in.getPath());

		// With "-c", main writes the converted module beside the input file as emp.3.0.sdm, the
		// file read below.
		SDMConverter.main(new String[] { "-c", in.getPath() });
		try {
			SDMConverter.Convert(in.getPath());
			fail("an existing converted file was overwritten");
		} catch (IOException expected) {
		}

		IDataModule converted = IDataModuleFactory.GetInstance(1);
		FileInputStream fin = new FileInputStream(out);
		converted.Read(fin);
		fin.close();
		HCDataModule hc = HCDataModuleFactory.GetInstance(1);
		new ConvertI2HC(converted, hc).Transe();
		hc.InitBatchReportStream(converted);
		HCAbstractDataSet emp = hc.getSetList("Emp").GetDataSet(0);
		assertTrue(emp.next());
		assertEquals(7, emp.getField("ID").getInt());
		assertEquals("Kim", emp.getField("NAME").getString());
		assertTrue(emp.next());
		// The null NAME of the older module is still null after conversion.
		assertTrue(emp.getField("NAME").isNull());
		assertFalse(emp.next());
	}
}
