/*
 * Serializes the data sets of an IDataModule into an XML document rooted at OZDATASERVICE and
 * writes it, optionally gzip-compressed, to a response stream. Every column value is read in order
 * from one shared OZDataInputStream, opened from the first group that needs it. Groups and rows
 * must therefore be visited in exactly the order their values were written. Values that are not
 * emitted (parameters, child sets shadowed by a field name) are still read past to keep the stream
 * aligned. Request parameters choose the fixed layout (generic RECORD/COL elements plus a
 * DATASETINFOS block) or the dynamic layout (one element per field, named after it), and whether
 * binary and CLOB values are gzip-compressed before base64 encoding.
 */
package oz.framework.ws;

import com.sun.xml.tree.XmlDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oz.dm.intermediate.IBasicField;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.io.OZDataInputStream;
import oz.util.StringUtil;

public class DataServiceXmlWriter {
	/**
	 * Name of the group holding request parameters; it is excluded from DATASETINFOS and DATASETS,
	 * and its values are only consumed from the stream.
	 */
	private static String paramGroupName = "OZParam";
	/**
	 * Text written for a value that is an empty string, a zero-width space, so a reader can tell
	 * it apart from a null value, which is written as empty text.
	 */
	private static String emptyValueMarker = "\u200b";
	private static String nullValueMarker = "";
	XmlDocument document;
	/**
	 * Shared read position over the row bytes; it is set to null per request and opened lazily by
	 * whichever writer method runs first.
	 */
	OZDataInputStream dataStream;
	/**
	 * These formatters use the JVM default time zone and hold state, so calls on one writer
	 * instance must not overlap.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	boolean fixedFormat = false;
	boolean compressed = false;

	/**
	 * Builds the whole XML document in memory, serializes it to a byte array, gzips it if the
	 * client accepts that, then writes it to out and closes out.
	 */
	public void writeResponse(OutputStream out, IDataModule dm, HttpServletRequest req) throws IOException {
		boolean gzip=false;
		// Any header containing the substring "gzip" turns compression on, for example "deflate,
		// gzip" or "gzip;q=0".
		String acceptEncoding = req.getHeader("Accept-Encoding");
		if (acceptEncoding != null) {
			if (acceptEncoding.indexOf("gzip") > -1)
				gzip = true;
		}
		// Per-request state is reset here because the same instance keeps fields between calls; a
		// stale dataStream would make the next request read from the previous request's bytes.
		fixedFormat = false;
		this.compressed = false;
		dataStream = null;
		fieldNameMap.clear();
		String format = req.getParameter("ozds.fixed");
		if (format != null && format.equalsIgnoreCase("true")) {
			fixedFormat = true;
		}
		String binaryformat = req.getParameter("ozds.binaryformat");
		if (binaryformat != null && binaryformat.equalsIgnoreCase("compressed")) {
			this.compressed = true;
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// A fresh document per call, since each format method appends its own root element to it.
		document = new XmlDocument();
		try {
			if(fixedFormat)
				writeFixedFormat(dm);
			else
				writeDynamicFormat(dm);
			document.write(bout);
		}
		catch(Exception ex) {
			// Any failure while building or serializing, including DOM and runtime exceptions, is
			// rethrown as an IOException that carries only the message.
			throw new IOException(ex.getMessage());
		}

		byte[] arrByte = bout.toByteArray();
		// The compressed bytes fully replace the plain XML. Closing the GZIPOutputStream writes
		// the gzip trailer before the bytes are taken.
		if (gzip) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(bo);
			gos.write(arrByte,0,arrByte.length);
			gos.flush();
			gos.close();
			arrByte = bo.toByteArray();
		}
		out.write(arrByte,0,arrByte.length);
		out.flush();
		// The caller's stream is closed here, so nothing more can be written to it after this
		// method.
		out.close();
		bout = null;
		arrByte = null;
	}

	/**
	 * The order matters: writeParams must consume the parameter values first, so the data sets
	 * start reading at their own values. writeDataSetInfos only reads metadata and does not touch
	 * the stream.
	 */
	private void writeFixedFormat(IDataModule dm) throws Exception{
		Element root = document.createElement("OZDATASERVICE");
		document.appendChild(root);

		writeParams(root, dm);
		writeDataSetInfos(root, dm);
		writeFixedDataSets(root, dm);
	}

	/**
	 * Same stream order as the fixed layout, but without the DATASETINFOS block. Field types
	 * appear as TYPE attributes on each value element instead.
	 */
	private void writeDynamicFormat(IDataModule dm) throws Exception {
		Element root = document.createElement("OZDATASERVICE");
		document.appendChild(root);

		writeParams(root, dm);
		writeDynamicDataSets(root, dm);
	}

	private OZDataInputStream openDataStream(byte[] data) throws IOException {
		ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
		return new OZDataInputStream(bytesIn);
	}

	private void writeParams(Element element, IDataModule dm) throws IOException {
		// Without a parameter group nothing is consumed, and dataStream stays null until the first
		// data set opens it.
		IDataSetGrp grp = dm.GetDataSetGrp(paramGroupName);
		if (grp == null)
			return;

		//the parameter values are only read past, nothing is written for them
		dataStream = openDataStream(grp.GetDataSet(0).GetOutputStream().GetBytes());
		IBasicField[] fields = grp.GetMetaSet().GetDataFields();
		for (int i = 0; i < fields.length; i++) {
			sqlTypeName(fields[i].GetFieldType());
			readColumnValue(dataStream,fields[i].GetFieldType());
		}
		// Calculated fields follow the data fields, the same order the data set writers read them
		// in.
		fields = grp.GetMetaSet().GetCalcFields();
		for (int i = 0; i < fields.length; i++) {
			sqlTypeName(fields[i].GetFieldType());
			readColumnValue(dataStream,fields[i].GetFieldType());
		}
	}

	/**
	 * Describes every group except the parameter group, child groups included, with NAME and
	 * MASTERSET attributes and one FIELD per data field followed by each calculated field.
	 */
	private void writeDataSetInfos(Element parent, IDataModule dm) throws IOException, DOMException {
		Element element = document.createElement("DATASETINFOS");
		int grpSz = dm.GetDataSetGrpSize();
		for (int i = 0; i < grpSz; i++) {
			IDataSetGrp grp = dm.GetDataSetGrp(i);
			if (paramGroupName.equals(grp.GetDataSetName())) continue;
			Element setInfo = document.createElement("DATASETINFO");
			setInfo.setAttribute("NAME", grp.GetDataSetName());
			setInfo.setAttribute("MASTERSET", grp.GetMasterSetName());

			Element fieldInfos = document.createElement("FIELDINFO");
			IBasicField[] fields = grp.GetMetaSet().GetDataFields();
			for (int f = 0; f < fields.length; f++) {
				Element fieldInfo = document.createElement("FIELD");
				fieldInfo.setAttribute("NAME", fields[f].GetFieldName());
				fieldInfo.setAttribute("TYPE", sqlTypeName(fields[f].GetFieldType()));
				fieldInfos.appendChild(fieldInfo);
			}

			fields = grp.GetMetaSet().GetCalcFields();
			for (int f = 0; f < fields.length; f++) {
				Element fieldInfo = document.createElement("FIELD");
				fieldInfo.setAttribute("NAME", fields[f].GetFieldName());
				fieldInfo.setAttribute("TYPE", sqlTypeName(fields[f].GetFieldType()));
				fieldInfos.appendChild(fieldInfo);
			}
			setInfo.appendChild(fieldInfos);
			element.appendChild(setInfo);
		}
		parent.appendChild(element);
	}

	/**
	 * Only groups whose master set name is the empty string are written at this level. Child
	 * groups are nested inside their master's records by writeDataSet.
	 */
	private void writeFixedDataSets(Element element, IDataModule dm) throws IOException, DOMException {
		int grpSz = dm.GetDataSetGrpSize();
		Element datasets = document.createElement("DATASETS");
		for (int i = 0; i < grpSz; i++) {
			IDataSetGrp grp = dm.GetDataSetGrp(i);
			String grpName = grp.GetDataSetName();
			String masterSetName = grp.GetMasterSetName();
			if (paramGroupName.equals(grpName)) continue;
			if ("".equals(masterSetName))
				writeDataSet(datasets, dm, grpName);
		}
		element.appendChild(datasets);
	}

	private void writeDynamicDataSets(Element element, IDataModule dm) throws IOException, DOMException {
		int grpSz = dm.GetDataSetGrpSize();
		Element datasets = document.createElement("DATASETS");
		for (int i = 0; i < grpSz; i++) {
			IDataSetGrp grp = dm.GetDataSetGrp(i);
			String grpName = grp.GetDataSetName();
			String masterSetName = grp.GetMasterSetName();
			if (paramGroupName.equals(grpName)) continue;
			if ("".equals(masterSetName))
				writeDynamicDataSet(datasets, dm, grpName);
		}
		element.appendChild(datasets);
	}

	/**
	 * Writes one DATASET element whose RECORDs hold one COL per data field and then per calculated
	 * field, in stream order. After a record's columns, each child set is written recursively
	 * inside that record.
	 */
	private void writeDataSet(Element element, IDataModule dm, String groupName) throws IOException, DOMException {
		IDataSetGrp grp = dm.GetDataSetGrp(groupName);
		Element dataset = document.createElement("DATASET");
		dataset.setAttribute("NAME", grp.GetDataSetName());

		IBasicField[] dataFields = grp.GetMetaSet().GetDataFields();
		IBasicField[] calcFields = grp.GetMetaSet().GetCalcFields();
		int setIDIndex = grp.GetSetIDIndex();
		// The row count comes from the set at the group's set-ID index. That set's bytes are also
		// the ones opened if no stream exists yet.
		int rowCnt = grp.GetDataSet(setIDIndex).GetRowCount();

		if (dataStream == null) {
			dataStream = openDataStream(grp.GetDataSet(setIDIndex).GetOutputStream().GetBytes());
		}
		// Child sets are written once per parent row, and each call reads as many rows as that
		// child set reports, from wherever the shared stream currently is.
		String[] childNames = WebServiceUtil.getMasterSetChildNames(dm, groupName);
		for (int rowIndex = 0; rowIndex < rowCnt; rowIndex++) {
			Element record = document.createElement("RECORD");
			for (int i = 0; i < dataFields.length; i++) {
				Node col = document.createElement("COL");
				String obj = readColumnValue(dataStream,dataFields[i].GetFieldType());
				// readColumnValue returns null for a null value and "" for an empty one. The two
				// markers keep these cases distinct in the text node.
				if (obj == null)
					col.appendChild(document.createTextNode(nullValueMarker));
				else if (obj.length() == 0)
					col.appendChild(document.createTextNode(emptyValueMarker));
				else
					col.appendChild(document.createTextNode(obj));
				record.appendChild(col);
			}

			for (int i = 0; i < calcFields.length; i++) {
				Node col = document.createElement("COL");
				String obj = readColumnValue(dataStream,calcFields[i].GetFieldType());
				if (obj == null)
					col.appendChild(document.createTextNode(nullValueMarker));
				else if (obj.length() == 0)
					col.appendChild(document.createTextNode(emptyValueMarker));
				else
					col.appendChild(document.createTextNode(obj));
				record.appendChild(col);
			}

			// This extra DATASET element is created per row and appended empty after the child
			// data sets whenever the group has children.
			Element childDataSet = document.createElement("DATASET");
			for (int i = 0; i < childNames.length; i++) {
				writeDataSet(record, dm, childNames[i]);
			}
			if (childNames.length > 0)
				record.appendChild(childDataSet);
			dataset.appendChild(record);
		}
		element.appendChild(dataset);
	}

	//appends _1, _2, ... to orig until the name is not yet used as a mapped element name
	private String makeUniqueName(Hashtable fieldnames, String orig, String test, int i) {
		// Hashtable.contains tests values, not keys, so a candidate is checked against element
		// names already assigned. Example: if "a_b" is taken, the test becomes "a_b_1", and if
		// that is also taken, "a_b_2".
		if (fieldnames.contains(test)) {
			return makeUniqueName(fieldnames, orig, orig + "_" + ++i, i);
		}
		else
			return test;
	}

	/**
	 * Element-name maps are cached per group name for the current request, so a group's
	 * mapping is built only once even when it is nested under many rows.
	 */
	private Hashtable fieldNameMap = new Hashtable();

	/**
	 * Dynamic counterpart of writeDataSet. Each value becomes an element named after its field,
	 * with a TYPE attribute. The field-name translation is built once per group and cached in
	 * fieldNameMap.
	 */
	private void writeDynamicDataSet(Element element, IDataModule dm, String groupName) throws IOException, DOMException {
		IDataSetGrp grp = dm.GetDataSetGrp(groupName);
		Element dataset = document.createElement("DATASET");
		dataset.setAttribute("NAME", grp.GetDataSetName());

		IBasicField[] dataFields = grp.GetMetaSet().GetDataFields();
		IBasicField[] calcFields = grp.GetMetaSet().GetCalcFields();

		//map each field name to a valid element name, cached per dataset
		Hashtable fieldnames = (Hashtable)fieldNameMap.get(groupName);
		// Every field first maps to itself. Keys are then rewritten in place, which changes only
		// values, so enumerating keys while calling put stays valid.
		if (fieldnames == null) {
			fieldnames = new Hashtable();
			for (int i = 0; i < dataFields.length; i++) {
				fieldnames.put(dataFields[i].GetFieldName(), dataFields[i].GetFieldName());
			}
			for (int i = 0; i < calcFields.length; i++) {
				fieldnames.put(calcFields[i].GetFieldName(), calcFields[i].GetFieldName());
			}
			//replace names containing invalid characters or starting with a character other than a letter or _
			Enumeration enum_fieldnames = fieldnames.keys();
			while (enum_fieldnames.hasMoreElements()) {
				String orig = (String)enum_fieldnames.nextElement();
				String elementName = toElementName(orig);
				// Example: "unit price" translates to "unit_price". If a field already maps to
				// "unit_price", this one gets "unit_price_1".
				if (!orig.equals(elementName)) {
					//keep the translated element name unique
					elementName = makeUniqueName(fieldnames, elementName, elementName, 0);
					fieldnames.put(orig, elementName);
				}
				// A name whose first character is not an ASCII letter or underscore has that
				// character replaced by "_". For example, "1st" becomes "_st", made unique the
				// same way.
				if (!StringUtil.containsAnyChar("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_", elementName.substring(0,1))) {
					String fixelementName="_" + elementName.substring(1);
					fieldnames.put(orig, makeUniqueName(fieldnames, fixelementName, fixelementName, 0));
				}
			}
			fieldNameMap.put(groupName, fieldnames);
		}
		int setIDIndex = grp.GetSetIDIndex();
		int rowCnt = grp.GetDataSet(setIDIndex).GetRowCount();

		if (dataStream == null) {
			dataStream = openDataStream(grp.GetDataSet(setIDIndex).GetOutputStream().GetBytes());
		}
		String[] childNames = WebServiceUtil.getMasterSetChildNames(dm, groupName);
		// Each entry holds a child name and "true" or "false" for whether it is written or only
		// read past. The decision is made once, before the rows are processed.
		String[][] childs = new String[childNames.length][2];

		//a child dataset is written only if no field of the current dataset has its name
		if (childNames != null) {
			if (childNames.length > 0) {
				for (int i = 0; i < childNames.length; i++) {
					boolean makeChild = true;
					for (int f = 0;  f < dataFields.length; f++) {
						// The match ignores case. For example, a field "ORDERS" suppresses a child
						// set named "Orders", whose rows are then consumed by traverseDataSet
						// instead.
						if (dataFields[f].GetFieldName().equalsIgnoreCase(childNames[i])) {
							makeChild = false;
							break;
						}
					}
					if (makeChild) {
						for (int f = 0;  f < calcFields.length; f++) {
							if (calcFields[f].GetFieldName().equalsIgnoreCase(childNames[i])) {
								makeChild = false;
								break;
							}
						}
					}
					childs[i][0] = childNames[i];
					childs[i][1] = makeChild + "";
				}
			}
		}

		//write the current dataset; children that are not written are read past to keep the stream aligned
		for (int rowIndex = 0; rowIndex < rowCnt; rowIndex++) {
			Element record = document.createElement("RECORD");

			//for each column in current dataset set, output element to represent it
			for (int i = 0; i < dataFields.length; i++) {
				// The element name comes from the translated map, not the raw field name, so names
				// with spaces or symbols still form valid elements.
				Element col = document.createElement((String)fieldnames.get(dataFields[i].GetFieldName()));
				col.setAttribute("TYPE", sqlTypeName(dataFields[i].GetFieldType()));
				String value = readColumnValue(dataStream,dataFields[i].GetFieldType());
				if (value == null)
					col.appendChild(document.createTextNode(nullValueMarker));
				else if (value.length() == 0)
					col.appendChild(document.createTextNode(emptyValueMarker));
				else
					col.appendChild(document.createTextNode(value));
				record.appendChild(col);
			}

			//for each calculated column in current dataset set, output element to represent it
			for (int i = 0; i < calcFields.length; i++) {
				Element col = document.createElement((String)fieldnames.get(calcFields[i].GetFieldName()));
				col.setAttribute("TYPE", sqlTypeName(calcFields[i].GetFieldType()));
				String value =  readColumnValue(dataStream,calcFields[i].GetFieldType());
				if (value == null)
					col.appendChild(document.createTextNode(nullValueMarker));
				else if (value.length() == 0)
					col.appendChild(document.createTextNode(emptyValueMarker));
				else
					col.appendChild(document.createTextNode(value));
				record.appendChild(col);
			}


			//now process the previously determined children for current dataset
			for (int i = 0; i < childs.length; i++) {
				// Children are handled in childNames order after the parent's columns, which must
				// match the order their rows follow the parent row in the stream.
				if (childs[i][1].equalsIgnoreCase("true")) {
					//create child dataset and contain it within current record
					writeDynamicDataSet(record, dm, childs[i][0]);
				}
				else {
					//traverse its data to keep aligned
					traverseDataSet(dm, childs[i][0], false);
				}
			}
			dataset.appendChild(record);
		}

		element.appendChild(dataset);
	}

	//reads past the rows of a dataset and its children without writing them
	private void traverseDataSet(IDataModule dm, String groupName,boolean debug) throws IOException, DOMException {
		IDataSetGrp grp = dm.GetDataSetGrp(groupName);
		if (grp == null)
			return;
		IBasicField[] dataFields = grp.GetMetaSet().GetDataFields();
		IBasicField[] calcFields = grp.GetMetaSet().GetCalcFields();

		// A parameter group with no fields has nothing to consume and is skipped.
		if (groupName.equals(paramGroupName) && dataFields.length == 0 && calcFields.length == 0)
			return;

		int setIDIndex = grp.GetSetIDIndex();
		int rowCnt = grp.GetDataSet(setIDIndex).GetRowCount();

		if (dataStream == null) {
			// This path opens the stream through WebServiceUtil rather than openDataStream, used
			// only when nothing has opened it yet.
			dataStream = WebServiceUtil.createDataInputStream(grp.GetDataSet(setIDIndex).GetOutputStream().GetBytes());
		}
		// Children are consumed recursively per row, in the same depth-first order the writer
		// methods use, so the stream position ends where a written child would leave it.
		String[] childNames = WebServiceUtil.getMasterSetChildNames(dm, groupName);

		for (int rowIndex = 0; rowIndex < rowCnt; rowIndex++) {
			for (int i = 0; i < dataFields.length; i++) {
				readColumnValue(dataStream,dataFields[i].GetFieldType());
			}

			for (int i = 0; i < calcFields.length; i++) {
				readColumnValue(dataStream,calcFields[i].GetFieldType());
			}

			if (childNames == null) continue;
			if (childNames.length <= 0) continue;
			for (int i = 0; i < childNames.length; i++) {
				traverseDataSet(dm, childNames[i], debug);
			}
		}
	}

 	/**
 	 * Reads exactly one value of the given java.sql.Types code and returns its text, or null for a
 	 * null value. The number of bytes consumed depends on the type, so a wrong type desynchronizes
 	 * every value read after it.
 	 */
 	public String readColumnValue(OZDataInputStream stream, int type) throws IOException {
		String textValue = null;
		Object value = null;
		switch(type) {
			case java.sql.Types.BIT:
				boolean booleanval = stream.readBoolean();
				value=new Boolean(booleanval);
				textValue = value + "";
				break;
			case java.sql.Types.TINYINT:
			case java.sql.Types.SMALLINT:
				// These small integer types carry no null flag. Integer.MIN_VALUE itself marks
				// null.
				int intval = stream.readInt();
				if (intval == Integer.MIN_VALUE)
					value = null;
				else {
					value=new Integer(intval);
					textValue = value + "";
				}
				break;
			case java.sql.Types.INTEGER:
				// For this and most types below, a leading boolean true means null, and no value
				// bytes follow it.
				boolean intNull = stream.readBoolean();
				if (!intNull) {
					int integerval = stream.readInt();
					value=new Integer(integerval);
					textValue = value + "";
				}
				else
					value = null;
				break;
			case java.sql.Types.BIGINT:
				boolean longNull = stream.readBoolean();
				if (!longNull) {
					long longval=((Long)stream.readLong()).longValue();
					value=new Long(longval);
					textValue = value + "";
				}
				else
					value = null;
				break;
			case java.sql.Types.VARBINARY:
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.BINARY:
			case java.sql.Types.BLOB:
				// A length prefix of 0 means null. Otherwise exactly that many bytes follow, read
				// in a loop because read may return fewer than requested.
				int size = stream.readInt();
				if (size == 0) {
					value=null;
				}
				else {
					byte[] buffer = new byte[size];
					int bytesRead = 0;
					int offset = 0;
					while(0<(bytesRead = stream.read(buffer, offset, size-offset) )) {
						offset += bytesRead;
					}
					StringBuffer sb = new StringBuffer();
					// The result is a data URI, with a gzip media type when compressed mode was
					// requested by ozds.binaryformat=compressed.
					if (compressed) {
						sb.append("data:application/x-gzip-compressed;base64,");
						ByteArrayOutputStream bout = gzipCompress(new ByteArrayInputStream(buffer));
						sb.append(new String(Base64.encode(bout.toByteArray())));
					}
					else {
						sb.append("data:;base64,");
						sb.append(new String(Base64.encode(buffer)));
					}
					textValue = sb.toString();
				}
				break;
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				// Numeric and decimal values have no null flag and are read as text as they were
				// written.
				value = stream.readUTF2();
				textValue = value + "";
				break;
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				boolean dbNull = stream.readBoolean();
				if (!dbNull) {
					double dbval=((Double)stream.readDouble()).doubleValue();
					value=new Double(dbval);
					textValue = value + "";
				}
				else
					value = null;
				break;
			case java.sql.Types.REAL:
				boolean floatNull = stream.readBoolean();
				if (!floatNull) {
					float flval=((Float)stream.readFloat()).floatValue();
					value=new Float(flval);
					textValue = value + "";
				}
				else
					value = null;
				break;
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
			case java.sql.Types.LONGVARCHAR:
				boolean strNull = stream.readBoolean();
				if (!strNull) {
				value=stream.readUTF2();
				textValue = value + "";
				}
				else
					value = null;
				break;
			case java.sql.Types.DATE:
				// Dates travel as epoch milliseconds, with Long.MIN_VALUE meaning null. Example: 0
				// formats as "1970-01-01" when the default zone is UTC.
				long dateNull = stream.readLong();
				if (dateNull == Long.MIN_VALUE)
					value = null;
				else {
					Date dateval=new Date(dateNull);
					textValue = dateFormat.format(dateval);
				}
				break;
			case java.sql.Types.TIME:
				long timNull = stream.readLong();
				if (timNull == Long.MIN_VALUE)
					value = null;
				else {
					Date timeval=new Date(timNull);
					textValue = timeFormat.format(timeval);
				}
				break;
			case java.sql.Types.TIMESTAMP:
				long dtmNull = stream.readLong();
				if (dtmNull == Long.MIN_VALUE)
					value = null;
				else {
					Date datetimeval=new Date(dtmNull);
					textValue = dateTimeFormat.format(datetimeval);
				}
				break;
			case java.sql.Types.CLOB:
				// CLOB text is encoded like binary data, so the XML carries a base64 data URI
				// rather than the raw text.
				boolean clobNull = stream.readBoolean();
				if (!clobNull) {
					String clobval=stream.readUTF2();
					// CLOB text is turned into bytes as UTF-8 before
					// base64 encoding.
					byte[] bytes = clobval.getBytes("UTF-8");
					StringBuffer sb = new StringBuffer();
					if (compressed) {
						sb.append("data:application/x-gzip-compressed;base64,");
						sb.append(Base64.encode(gzipCompress(new ByteArrayInputStream(bytes)).toByteArray()));
					}
					else {
						sb.append("data:;base64,");
						sb.append(Base64.encode(bytes));
					}
					textValue = sb.toString();
				}
				else
					value = null;
				break;
			default:
				// Types not listed above are read as a null flag followed by a string.
				boolean otherNull = stream.readBoolean();
				if (!otherNull) {
					value=stream.readUTF2();
					textValue = value + "";
				}
				else
					value = null;
		}
		return textValue;
	}


	/**
	 * Replaces each listed punctuation character and space with '_' and keeps every other
	 * character, so "unit price($)" becomes "unit_price___". A leading digit or other invalid
	 * first character is handled by the caller.
	 */
	String toElementName(String text) {
		StringBuffer sb = new StringBuffer();
		char chr;
		for (int i = 0; i < text.length(); i++) {
			chr = text.charAt(i);
			switch (chr) {
				//these characters are not valid in XML Tag names, translate to _
				case '~':
				case '!':
				case '@':
				case '#':
				case '$':
				case '%':
				case '^':
				case '&':
				case '*':
				case '(':
				case ')':
				case '+':
				case '=':
				case '{':
				case '}':
				case '[':
				case ']':
				case '/':
				case ';':
				case '\\':
				case ',':
				case '?':
				case '<':
				case '>':
				case '|':
				case '\'':
				case ' ':
				case '\"':
				case '`':
					sb.append('_');
					break;
				default: 
					sb.append(chr);
			}
		}
		return sb.toString();
	}


	/**
	 * Maps a java.sql.Types code to the TYPE text written in the XML. Codes not listed fall back
	 * to "VARCHAR".
	 */
	public static String sqlTypeName(int type) {
		switch(type) {
			case java.sql.Types.CHAR: return "CHAR";
			case java.sql.Types.VARCHAR: return "VARCHAR";
			case java.sql.Types.LONGVARCHAR: return "LONGVARCHAR";
			case java.sql.Types.BIT: return "BIT";
			case java.sql.Types.TINYINT: return "TINYINT";
			case java.sql.Types.SMALLINT: return "SMALLINT";
			case java.sql.Types.INTEGER: return "INTEGER";
			case java.sql.Types.BIGINT: return "BIGINT";
			case java.sql.Types.BINARY: return "BINARY";
			case java.sql.Types.VARBINARY: return "VARBINARY";
			case java.sql.Types.LONGVARBINARY: return "LONGVARBINARY";	
			case java.sql.Types.DECIMAL: return "DECIMAL";
			// NUMERIC is reported as "NUMBER", unlike the other types, whose text matches their
			// constant name.
			case java.sql.Types.NUMERIC: return "NUMBER";
			case java.sql.Types.FLOAT: return "FLOAT";
			case java.sql.Types.REAL: return "REAL";
			case java.sql.Types.DOUBLE: return "DOUBLE";	
			case java.sql.Types.DATE: return "DATE";
			case java.sql.Types.TIME: return "TIME";
			case java.sql.Types.TIMESTAMP: return "TIMESTAMP";
			case java.sql.Types.BLOB:return "BLOB";
			case java.sql.Types.CLOB:return "CLOB";
		default: return "VARCHAR";
		}
	}

	/**
	 * Copies the input into a gzip stream over a byte buffer in 1024-byte chunks until read
	 * returns -1.
	 */
	public ByteArrayOutputStream gzipCompress(InputStream in) throws IOException {
		GZIPOutputStream gzipOut = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			gzipOut = new GZIPOutputStream(baos);
			byte [] buf = new byte[ 1024 ];
			int l;
			while((l = in.read(buf)) >= 0) {
				gzipOut.write(buf, 0, l);
			}
			// The finally block runs before the caller receives baos, so closing gzipOut has
			// already flushed the compressed data and trailer into it.
			return baos;
		}
		catch (IOException ex) {
			throw ex;
		}
		finally {
			try {
				// A failure while closing is ignored, so the returned buffer may then lack a
				// complete gzip trailer.
				if (gzipOut != null) gzipOut.close();
			} catch (IOException e) {
				//ignore
			}
		}
	}

}
