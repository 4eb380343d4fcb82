/*
 * Serializes an in-memory data module, or a list of messages, into a SOAP envelope XML document
 * and writes it to an output stream. writeModule builds the envelope, then adds parameters, data
 * set metadata and record results in that order. The record values come from the binary bytes of
 * each data set, decoded one field at a time by readValue. The document and the current input
 * stream are instance fields shared by every append method, so an instance should serve one write
 * at a time. sqlTypeName and gzipCompress are helpers that also stand alone.
 */
package oz.framework.ws;

import com.sun.xml.tree.XmlDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oz.dm.intermediate.IBasicField;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.io.OZDataInputStream;

public class SoapResponseWriter {
	/**
	 * Rebuilt at the start of each public write call; every append method creates nodes through
	 * it.
	 */
	XmlDocument document;
	/**
	 * Shared cursor over serialized field values; each readValue call advances it, so fields must
	 * be read in exactly the order they were written.
	 */
	OZDataInputStream dataInput;

	/**
	 * These formatters keep per-instance state and use the JVM default time zone, e.g. 0 millis
	 * formats as 1970-01-01T00:00:00 only when that zone is UTC.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public void writeModule(OutputStream os, IDataModule module)
			throws IOException {
		document = new XmlDocument();
		// Cleared so the first data set read during this write opens a new stream instead of
		// continuing one left over from an earlier call.
		dataInput = null;

		try {
			appendModule(module);
			document.write(os);
		} catch (Exception e1) {
			// Any failure, including DOM errors, surfaces as an IOException carrying only the
			// original message; the cause is not attached.
			throw new IOException(e1.getMessage());
		}
	}

	public void writeMessages(OutputStream os, Vector messages)
			throws IOException {
		document = new XmlDocument();
		try {
			appendMessages(messages);
			document.write(os);
		} catch (Exception e1) {
			throw new IOException(e1.getMessage());
		}

	}

	/**
	 * Produces Envelope/Body/responseDAC/OZDATA holding VER and one OZDATAACTIONINFO/MESSAGE per
	 * vector element, using toString; an empty vector still yields an empty OZDATAACTIONS element.
	 */
	private void appendMessages(Vector messages) throws IOException {
		Node envelope = createEnvelope();
		document.appendChild(envelope);

		Node body = document.createElement("soap:Body");
		Node res_DM = document.createElement("ozns0:responseDAC");

		Node ozdata = document.createElement("OZDATA");
		Node ver = document.createElement("VER");
		ver.appendChild(document.createTextNode("10"));
		ozdata.appendChild(ver);
		res_DM.appendChild(ozdata);

		Node ozactions = document.createElement("OZDATAACTIONS");
		for (int i = 0; i < messages.size(); i++) {
			Node ozactioninfo = document.createElement("OZDATAACTIONINFO");
			Node message = document.createElement("MESSAGE");
			message.appendChild(document.createTextNode(messages.elementAt(i).toString()));
			ozactioninfo.appendChild(message);
			ozactions.appendChild(ozactioninfo);
		}
		ozdata.appendChild(ozactions);

		body.appendChild(res_DM);
		envelope.appendChild(body);
	}

	/**
	 * Declares the soap, xsi, xsd and ozns0 prefixes on the root, because element names elsewhere
	 * are created with these prefixes as plain qualified strings.
	 */
	private Element createEnvelope() throws DOMException {
		Node envelope = document.createElement("soap:Envelope");
		((Element) envelope).setAttribute("xmlns:soap",
				"http://schemas.xmlsoap.org/soap/envelope/");
		((Element) envelope).setAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		((Element) envelope).setAttribute("xmlns:xsd",
				"http://www.w3.org/2001/XMLSchema");
		((Element) envelope).setAttribute("xmlns:ozns0",
				"http://ws.reportvendor.example");
		return (Element) envelope;
	}

	/**
	 * Builds the same envelope skeleton as appendMessages but with responseDataModule, then fills
	 * OZDATA; params run first because they may set dataInput before any data set is read.
	 */
	private void appendModule(IDataModule module) throws Exception {
		Node envelope = createEnvelope();
		document.appendChild(envelope);

		Node body = document.createElement("soap:Body");
		Node res_DM = document.createElement("ozns0:responseDataModule");

		Element ozdata = document.createElement("OZDATA");
		Node ver = document.createElement("VER");
		ver.appendChild(document.createTextNode("10"));
		ozdata.appendChild(ver);
		res_DM.appendChild(ozdata);

		body.appendChild(res_DM);
		envelope.appendChild(body);

		appendParams(ozdata, module);
		appendDataSetInfos(ozdata, module);
		appendResults(ozdata, module);
	}

	private OZDataInputStream createDataStream(byte[] datas) throws IOException {
		ByteArrayInputStream byte_input = new ByteArrayInputStream(datas);
		return new OZDataInputStream(byte_input);
	}

	private void appendParams(Element root, IDataModule module)
			throws IOException {
		Node ozparams = document.createElement("OZPARAMS");
		int count = module.GetDataSetGrpSize();
		// When no OZParam group exists, an empty OZPARAMS element is still appended.
		IDataSetGrp grp = module.GetDataSetGrp("OZParam");
		if (grp != null) {
			// The parameter values are taken from the first data set of the group and are read as
			// a single row.
			dataInput = createDataStream(grp.GetDataSet(0).GetOutputStream()
					.GetBytes());
			IBasicField[] dataFields = (grp.GetMetaSet()).GetDataFields();
			for (int j = 0; j < dataFields.length; j++) {
				Node param = document.createElement("PARAM");
				Node name = document.createElement("NAME");
				name.appendChild(document.createTextNode((dataFields[j])
						.GetFieldName()));
				param.appendChild(name);
				Node type = document.createElement("TYPE");
				type.appendChild(document.createTextNode(sqlTypeName((dataFields[j])
						.GetFieldType())));
				param.appendChild(type);
				Node value = document.createElement("VALUE");
				value.appendChild(document.createTextNode(readValue(dataInput,
						(dataFields[j]).GetFieldType())));
				param.appendChild(value);
				ozparams.appendChild(param);
			}
			// Calc fields are read after all data fields, matching the layout the stream is
			// decoded in; swapping the loops would misalign every value.
			IBasicField[] calcFields = (grp.GetMetaSet()).GetCalcFields();
			for (int j = 0; j < calcFields.length; j++) {
				Node param = document.createElement("PARAM");
				Node name = document.createElement("NAME");
				name.appendChild(document.createTextNode((calcFields[j])
						.GetFieldName()));
				param.appendChild(name);
				Node type = document.createElement("TYPE");
				type.appendChild(document.createTextNode(sqlTypeName((calcFields[j])
						.GetFieldType())));
				param.appendChild(type);
				Node value = document.createElement("VALUE");
				value.appendChild(document.createTextNode(readValue(dataInput,
						(calcFields[j]).GetFieldType())));
				param.appendChild(value);
				ozparams.appendChild(param);
			}
		}
		root.appendChild(ozparams);
	}

	/**
	 * Describes every group except OZParam: its name, master set and the name and type of each
	 * data field followed by each calc field.
	 */
	private void appendDataSetInfos(Element root, IDataModule module)
			throws IOException, DOMException {
		Node dataset_infos = document.createElement("OZDATASETINFOS");
		int count = module.GetDataSetGrpSize();
		for (int i = 0; i < count; i++) {
			IDataSetGrp grp = module.GetDataSetGrp(i);
			String datasetName = grp.GetDataSetName();
			if (!"OZParam".equals(datasetName)) {
				Node ozdata_Info = document.createElement("DATASETINFO");

				Node name = document.createElement("NAME");
				name.appendChild(document.createTextNode(datasetName));
				ozdata_Info.appendChild(name);
				Node master = document.createElement("MASTERSET");
				String masterName = grp.GetMasterSetName();
				// A null or empty master name leaves MASTERSET as an empty element rather than
				// omitting it.
				if (null != masterName && !"".equals(masterName))
					master.appendChild(document.createTextNode(masterName));
				ozdata_Info.appendChild(master);

				Node fieldinfo = document.createElement("FIELDINFO");
				IBasicField[] dataFields = (grp.GetMetaSet()).GetDataFields();
				for (int j = 0; j < dataFields.length; j++) {
					Node field = document.createElement("FIELD");
					Node field_name = document.createElement("NAME");
					field_name.appendChild(document.createTextNode((dataFields[j])
							.GetFieldName()));
					field.appendChild(field_name);
					Node field_type = document.createElement("TYPE");
					field_type.appendChild(document.createTextNode(sqlTypeName((dataFields[j])
							.GetFieldType())));
					field.appendChild(field_type);
					fieldinfo.appendChild(field);
				}
				IBasicField[] calcFields = (grp.GetMetaSet()).GetCalcFields();
				for (int j = 0; j < calcFields.length; j++) {
					Node field = document.createElement("FIELD");
					Node field_name = document.createElement("NAME");
					field_name.appendChild(document.createTextNode((calcFields[j])
							.GetFieldName()));
					field.appendChild(field_name);
					Node field_type = document.createElement("TYPE");
					field_type.appendChild(document.createTextNode(sqlTypeName((calcFields[j])
							.GetFieldType())));
					field.appendChild(field_type);
					fieldinfo.appendChild(field);
				}
				ozdata_Info.appendChild(fieldinfo);
				dataset_infos.appendChild(ozdata_Info);
			}
		}
		root.appendChild(dataset_infos);
	}

	/**
	 * Only top-level sets are emitted here: the master name must equal the empty string, so a null
	 * master name also excludes a set. Detail sets appear nested inside their master's records.
	 */
	private void appendResults(Element root, IDataModule module)
			throws IOException, DOMException {
		int count = module.GetDataSetGrpSize();
		Element results = document.createElement("OZDATARESULT");
		for (int i = 0; i < count; i++) {
			IDataSetGrp grp = module.GetDataSetGrp(i);
			String datasetName = grp.GetDataSetName();
			String masterName = grp.GetMasterSetName();
			if (!"OZParam".equals(datasetName) && "".equals(masterName)) {
				appendDataSet(results, module, datasetName);
			}
		}
		root.appendChild(results);
	}

	/**
	 * Collects, in group order, the names of sets whose master name equals the given name; returns
	 * an empty array when none match.
	 */
	private String[] findDetailSetNames(IDataModule module, String masterSetName) {
		int count = module.GetDataSetGrpSize();
		Vector names = new Vector();
		for (int i = 0; i < count; i++) {
			IDataSetGrp grp = module.GetDataSetGrp(i);
			String datasetName = grp.GetDataSetName();
			String masterName = grp.GetMasterSetName();
			if (masterSetName.equals(masterName)) {
				names.add(datasetName);
			}
		}
		String dets[] = new String[names.size()];
		names.copyInto(dets);
		return dets;
	}

	/**
	 * Writes one OZDATASET with a RECORD per row; rows come from the data set selected by
	 * GetSetIDIndex, and values are consumed sequentially from the shared dataInput.
	 */
	private void appendDataSet(Element root, IDataModule module,
			String datasetName) throws IOException, DOMException {
		IDataSetGrp grp = module.GetDataSetGrp(datasetName);

		Node ozresult = document.createElement("OZDATASET");

		Node name = document.createElement("NAME");
		name.appendChild(document.createTextNode(grp.GetDataSetName()));
		ozresult.appendChild(name);

		Node records = document.createElement("RECORDS");
		IBasicField[] dataFields = grp.GetMetaSet().GetDataFields();
		IBasicField[] calcFields = grp.GetMetaSet().GetCalcFields();
		int setID = grp.GetSetIDIndex();
		int rowCount = grp.GetDataSet(setID).GetRowCount();
		// The stream is created only when none is open, so nested detail calls keep reading from
		// the stream already in use instead of reopening their own bytes.
		if(dataInput == null)
			dataInput = createDataStream(grp.GetDataSet(setID).GetOutputStream().GetBytes());
		// Computed once per set, not per row, since the detail names do not depend on the row.
		String detailNames[] = findDetailSetNames(module, datasetName);
		for (int row = 0; row < rowCount; row++) {
			Node record = document.createElement("RECORD");
			Node cols = document.createElement("COLS");
			for (int col = 0; col < dataFields.length; col++) {
				Node column = document.createElement("COL");
				int sqlType = dataFields[col].GetFieldType();
				column.appendChild(document.createTextNode(readValue(
						dataInput, sqlType)));
				cols.appendChild(column);
			}

			for (int col = 0; col < calcFields.length; col++) {
				Node column = document.createElement("COL");
				int sqlType = calcFields[col].GetFieldType();
				column.appendChild(document.createTextNode(readValue(
						dataInput, sqlType)));
				cols.appendChild(column);
			}

			record.appendChild(cols);
			// detail data sets of this record
			Element details = document.createElement("DETAILS");
			// Recursion: for each master row every detail set is appended in full, reading its
			// rowCount rows from the current stream position.
			for (int i = 0; i < detailNames.length; i++) {
				appendDataSet(details, module, detailNames[i]);
			}
			// DETAILS is added even when there are no detail sets, so every RECORD has the same
			// shape.
			record.appendChild(details);
			
			records.appendChild(record);
		}

		ozresult.appendChild(records);
		root.appendChild(ozresult);
	}

	/**
	 * Decodes one value per call using the type's wire layout; most types start with a boolean
	 * null flag, while some small ints and dates use a sentinel value instead. Null always yields
	 * an empty string, e.g. INTEGER bytes false,42 give "42" and true give "".
	 */
	public String readValue(OZDataInputStream input, int sqlType)
			throws IOException {
		int len = 0;
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			if (input.readBoolean()) {
				// %IsNull
				return "";
			}
			return input.readUTF2() + "";
			
		case Types.TINYINT:
		case Types.SMALLINT:
			// No null flag for these types: an int equal to Integer.MIN_VALUE marks null.
			len = input.readInt();
			if (len == Integer.MIN_VALUE)
				return "";
			return len + "";
		case Types.INTEGER:
			if (input.readBoolean()) {
				// %IsNull
				return "";
			}
			len = input.readInt();
			return len + "";
		case Types.FLOAT:
		case Types.DOUBLE:
			if (!input.readBoolean()) {
				// %IsNotNull
				double d = (input.readDouble());
				return d + "";
			}
			// A null double or float falls through to the final empty-string return.
			break;
		case Types.REAL:
			if (!input.readBoolean()) {
				// %IsNotNull
				float f = (input.readFloat());
				return f + "";
			}
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			// Numeric and decimal values are read as text with no null flag.
			return input.readUTF2() + "";
		case Types.BIGINT:
			if (input.readBoolean()) {
				// %IsNull
				return "";
			}
			long l = (input.readLong());
			return l + "";
		case Types.BIT:
			// A bit has no null marker; the single boolean is the value itself, giving "true" or
			// "false".
			boolean b = (input.readBoolean());
			return b + "";
		case Types.DATE: {
			// Dates are epoch milliseconds with Long.MIN_VALUE marking null, and no flag is read.
			long dateLong = input.readLong();
			if (dateLong == Long.MIN_VALUE)
				return "";
			return dateFormat.format(new Date(dateLong));
		}
		case Types.TIME: {
			long dateLong = input.readLong();
			if (dateLong == Long.MIN_VALUE)
				return "";
			return timeFormat.format(new Date(dateLong));
		}
		case Types.TIMESTAMP:{
			long dateLong = input.readLong();
			if (dateLong == Long.MIN_VALUE)
				return "";
			return dateTimeFormat.format(new Date(dateLong));
		}
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.BLOB:
			// Binary values are length-prefixed; a zero length means empty and reads no further
			// bytes.
			len = input.readInt();
			if (len == 0) {
				return "";
			}
			byte[] bbuffer = new byte[len];
			int off = 0, bytesRead = 0;
			// Loops because one read may return fewer bytes than asked; it stops early at end of
			// stream, leaving unread positions as zero.
			while (off < len
					&& 0 < (bytesRead = input.read(bbuffer, off, len - off)))
				off += bytesRead;
			ByteArrayOutputStream bos1 = gzipCompress((InputStream) new ByteArrayInputStream(
					bbuffer));
			StringBuffer sb1 = new StringBuffer();
			// The bytes are gzip-compressed and then base64-encoded behind a data URI prefix, so
			// the XML text carries the compressed form and not the raw bytes.
			sb1.append("data:application/x-gzip-compressed;base64,");
			sb1.append(new String(Base64.encode(bos1.toByteArray())));
			return sb1.toString();
		case Types.CLOB:
			if (input.readBoolean()) {
				// %IsNull
				return "";
			}
			String sBase64 = input.readUTF2();
			// The text is turned into bytes with the platform default charset before compression.
			byte[] b1 = sBase64.getBytes();
			ByteArrayOutputStream bos = gzipCompress((InputStream) new ByteArrayInputStream(
					b1));
			StringBuffer sb = new StringBuffer();
			sb.append("data:application/x-gzip-compressed;base64,");
			sb.append(Base64.encode(bos.toByteArray()));
			return sb.toString();
		default:
			// Unlisted types are treated as nullable strings, matching the VARCHAR fallback in
			// sqlTypeName.
			if (!input.readBoolean()) {
				// %IsNotNull
				StringBuffer buffer = new StringBuffer();
				buffer.append(input.readUTF2());
				return buffer.toString();
			}
		}
		return "";
	}

	/**
	 * Maps JDBC type codes to the names written in TYPE elements; NUMERIC is written as "NUMBER",
	 * and any unlisted code such as Types.OTHER becomes "VARCHAR".
	 */
	public static String sqlTypeName(int sqlType) {
		//default VARCHAR
		String name = "VARCHAR";
		switch(sqlType){
			case Types.CHAR:{
				name = "CHAR";
				break;
			}
			case Types.VARCHAR:{
				name = "VARCHAR";
				break;
			}
			case Types.LONGVARCHAR:{
				name = "LONGVARCHAR";
				break;
			}
			case Types.TINYINT:{
				name = "TINYINT";
				break;
			}
			case Types.SMALLINT:{
				name = "SMALLINT";
				break;
			}
			case Types.NUMERIC:{
				name = "NUMBER";
				break;
			}
			case Types.DECIMAL:{
				name = "DECIMAL";
				break;
			}
			case Types.INTEGER:{
				name = "INTEGER";
				break;
			}
			case Types.DOUBLE:{
				name = "DOUBLE";
				break;
			}
			case Types.REAL:{
				name = "REAL";
				break;
			}
			case Types.DATE:{
				name = "DATE";
				break;
			}
			case Types.TIME:{
				name = "TIME";
				break;
			}
			case Types.TIMESTAMP:{
				name = "TIMESTAMP";
				break;
			}
			case Types.BIT:{
				name = "BIT";
				break;
			}
			case Types.BIGINT:{
				name = "BIGINT";
				break;
			}
			case Types.BINARY:{
				name = "BINARY";
				break;
			}
			case Types.LONGVARBINARY:{
				name = "LONGVARBINARY";
				break;
			}
			case Types.VARBINARY:{
				name = "VARBINARY";
				break;
			}
			case Types.BLOB:{
				name = "BLOB";
				break;
			}
			case Types.CLOB:{
				name = "CLOB";
				break;
			}
			case Types.FLOAT:{
				name = "FLOAT";
				break;
			}
			default:
				name = "VARCHAR";
		}
		return name;
	}
	
	/**
	 * Reads the input to its end in 1024-byte chunks and returns the buffer; the finally block
	 * closes the gzip stream before the caller receives it, which writes the gzip trailer, so the
	 * returned bytes form a complete archive.
	 */
	public ByteArrayOutputStream gzipCompress(InputStream is) throws IOException {
		GZIPOutputStream gos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			gos = new GZIPOutputStream(baos);
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = is.read(b)) >= 0)
				gos.write(b, 0, len);
			return baos;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (gos != null)
					gos.close();
			} catch (IOException ex) {
			}
		}
	}
}
