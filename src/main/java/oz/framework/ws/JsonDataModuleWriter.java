/*
 * Turns a data module into JSON for an HTTP response and writes it, gzipped when the request's
 * Accept-Encoding asks for it. writeResponse resets the per-call state, builds the whole JSON in
 * memory through a UTF-8 writer and copies it to the response. Every field value comes from one
 * OZDataInputStream, built from the bytes of the first data set reached, and is read strictly in
 * order. Sets that are not written, such as the parameter set and child sets named like a data
 * field, are still read through the skip methods so that later reads stay in line. The default
 * layout keys each top-level set by name with rows as objects, while "ozds.fixed=true" gives a
 * datasetinfo list plus a datasets array of positional rows.
 */
package oz.framework.ws;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Types;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;

import oz.dm.intermediate.IBasicField;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.meta.OZStringBuffer;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.io.OZDataInputStream;

/**
 * Writes the data sets of a data module as JSON.
 */
public class JsonDataModuleWriter {
	/**
	 * Data set that is left out of the JSON; its rows are still read and discarded so that the
	 * sets after it are read from the right place in the shared stream.
	 */
	private static String paramSetName = "OZParam";
	/**
	 * Created lazily from the first data set reached and then reused for every later set of the
	 * same request. The writer therefore holds per-call state and is not for
	 * concurrent use.
	 */
	private OZDataInputStream dataInput ;
	/**
	 * Set per request from the "ozds.fixed" parameter; when true, writeModule emits datasetinfo
	 * and datasets instead of the named-array layout.
	 */
	boolean fixedFormat = false;
	/**
	 * Set per request when "ozds.binaryformat" is "compressed"; readFieldValue then gzips binary
	 * and CLOB bytes before base64 encoding them.
	 */
	boolean compressedBinary = false;
	
	/**
	 * Writer over the in-memory buffer of the current call; every write helper appends to it, so
	 * it must be assigned before writeModule runs.
	 */
	private Writer out;

	/**
	 * Reads the layout and binary options from the request, renders the module, then writes the
	 * bytes and closes outputStream on every path; any failure comes back as an IOException
	 * carrying only the message.
	 */
	public void writeResponse(OutputStream outputStream, IDataModule dataModule, HttpServletRequest req)
    throws IOException {
		try {
	        // check if we can gzip
	        boolean gzip = false;
	        String encodings = req.getHeader("Accept-Encoding");
	        // Any header value that contains "gzip", such as "deflate, gzip", turns compression
	        // on.
	        if (encodings != null && encodings.indexOf("gzip") >-1)
	            gzip = true;
	        
	        // The instance keeps state between calls; without clearing dataInput, a second call
	        // would go on reading the previous module's stream.
	        fixedFormat = false;
	        compressedBinary = false;
	        dataInput = null;
            String fixedParam = req.getParameter("ozds.fixed");
            if (fixedParam != null && fixedParam.equalsIgnoreCase("true"))
            	fixedFormat = true;
            
            String binaryFormat = req.getParameter("ozds.binaryformat");
            if (binaryFormat != null && binaryFormat.equalsIgnoreCase("compressed"))
            	compressedBinary = true;
	        
            // Nothing reaches outputStream until writeModule has finished, so a failure while
            // rendering leaves the response unwritten.
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
	        
    		out = new OutputStreamWriter(blob, "utf-8");
	        writeModule(dataModule);
	        // OutputStreamWriter buffers characters; without this flush the tail of the JSON would
	        // be missing from toByteArray.
	        out.flush();
	        
	        byte[] result = blob.toByteArray();
	        out.close();
	        blob.close();
	        
	        if (gzip)
			{
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            GZIPOutputStream gos = new GZIPOutputStream(bos);
	            gos.write(result, 0, result.length);
	            gos.flush();
	            // Closing the gzip stream writes its trailer, which is why toByteArray is taken
	            // only after close.
	            gos.close();
	            result = bos.toByteArray();
			}
	        outputStream.write(result, 0, result.length);
	        outputStream.flush();
	        outputStream.close();
	        result = null;
		} catch (Exception ex) {
			outputStream.close();
			throw new IOException(ex.getMessage());
		} finally {
			outputStream.close();
			if (out != null)
				out.close();
		}
	}

	/**
	 * Wraps everything in one object, for example {"orders":[{"ID":1}]} in the default layout, or
	 * {"datasetinfo":[...],"datasets":[...]} in the fixed layout.
	 */
	private void writeModule(IDataModule dataModule) throws IOException {
		out.write("{");
		out.write("\n");
		
		if (fixedFormat) {
			writeDataSetInfo(dataModule);
			writeDataSets(dataModule);
		} else {
			writeDataSetArray(dataModule); 
		}
		out.write("\n");
		out.write("}");
	}
	
	/**
	 * The key goes through escapeJson, so a name a"b becomes "a\"b": followed by the value.
	 */
	private void writeEscapedKey(String k) throws IOException {
		out.write(escapeJson(k));
		out.write(":");
	}
	
	/**
	 * Writes one row as an object keyed by field name, reading its values from dataInput.
	 * childsets holds name and flag pairs: "true" children are written nested after the values,
	 * and the rest are read and thrown away.
	 */
	private void writeRow(IDataModule dataModule, IBasicField[] fields, IBasicField calcFields[], String childsets[][], int indent) throws IOException {
		out.write("{");
		boolean hasChildSet = false;
		// The loop stops at the first "true" flag; multi-line layout is used only when at least
		// one child will actually be written.
		for (int i=0; !hasChildSet && i < childsets.length; i++) {
			if (childsets[i][1].equalsIgnoreCase("true"))
				hasChildSet = true;
		}
		
		if (hasChildSet) {
			out.write("\n");
			writeIndent(indent + 2);
		}
		
    	// The last data field still gets a comma when calc fields follow. With 2 fields and 1 calc
    	// field, maxCount is 3, so commas follow fields 0 and 1 and none follows the calc field.
    	int maxCount = fields.length + calcFields.length;
		for (int i=0; i < fields.length; i++) {
			writeEscapedKey(fields[i].GetFieldName());

	        // Values are read in data-field order and then calc-field order, which must match how
	        // the stream holds a row.
	        String val = readFieldValue(dataInput, fields[i].GetFieldType());
			out.write(val);
			if (i < (maxCount -1))
				out.write(",");
		}

		for (int i=0; i < calcFields.length; i++) {	
			writeEscapedKey(calcFields[i].GetFieldName());
			out.write(readFieldValue(dataInput, calcFields[i].GetFieldType()));
			if (i < (calcFields.length -1))
				out.write(",");
		}		
		
		// The child sets' rows follow this row's values in the stream, so they are handled right
		// here in childsets order, whether they are written or skipped.
		for (int j=0; j < childsets.length; j++) {
			if (childsets[j][1].equalsIgnoreCase("true")) {
				out.write(",");
				out.write("\n");
				writeNamedDataSet(dataModule, childsets[j][0], indent + 2);
			} else {
				skipDataSet(dataModule, childsets[j][0], indent + 2, false);
			}
		}
		if (hasChildSet) {
			out.write("\n");
			writeIndent(indent+1);
		}
		out.write("}");
	}
	
	/**
	 * Consumes exactly the bytes that writing the row would consume, with no output, and then
	 * recursively skips every child set.
	 */
	private void skipRow(IDataModule dataModule, IBasicField[] fields, IBasicField calcFields[], String childsets[], int indent, boolean isParamSet) throws IOException {
		for (int i=0; i < fields.length; i++) {
			readFieldValue(dataInput, fields[i].GetFieldType());
		}

		for (int i=0; i < calcFields.length; i++) {	
			readFieldValue(dataInput, calcFields[i].GetFieldType());
		}		
		
		if (childsets != null && childsets.length > 0) {
			for (int j=0; j < childsets.length; j++) {
				skipDataSet(dataModule, childsets[j], indent+2, isParamSet);
			}
		}
	}
	
	
	/**
	 * Fixed layout: a "datasets" array holding top-level sets in module order, separated by
	 * commas. Child sets appear only nested inside their master's rows through writeDataSet.
	 */
	private void writeDataSets(IDataModule dataModule) throws IOException {
		out.write(",");
		out.write("\n");
		writeIndent(1); 
		writeQuotedKey("datasets");
		out.write("[");
		
		boolean firstDataSet = true;
		IDataSetGrp dataSetGrp;
        int dsCount = dataModule.GetDataSetGrpSize();
        String dsName;
        String masterSetName;

        // write only DataSets without MasterSets
		for (int i = 0; i < dsCount; i++){
            dataSetGrp = dataModule.GetDataSetGrp(i);
            dsName = dataSetGrp.GetDataSetName();
            masterSetName = dataSetGrp.GetMasterSetName();
            
            // skip the parameter set.
			if (paramSetName.equals(dsName)){
				// The parameter set's values are consumed so that the next set starts at the right
				// position.
				skipDataSet(dataModule, dsName, 0, true);
				continue;
			}

			// A set with a master is neither written nor read here; writeDataSet reaches it
			// through the master's rows.
			if (!"".equals(masterSetName))
				continue;
			
			if (!firstDataSet)
				out.write(",");
			else
				firstDataSet = false;
			
			writeDataSet(dataModule, dsName, 2);
        }
        out.write("\n");
        writeIndent(1); 
		out.write("]");
	}
	
	/**
	 * Default layout: each top-level set becomes a "name": [rows] member of the module object,
	 * with a comma and newline between members.
	 */
	private void writeDataSetArray(IDataModule dataModule) throws IOException {
		boolean firstDataSet = true;
		IDataSetGrp dataSetGrp;
        int dsCount = dataModule.GetDataSetGrpSize();
        String dsName;
        String masterSetName;

        // write only DataSets without MasterSets
		for (int i = 0; i < dsCount; i++){
            dataSetGrp = dataModule.GetDataSetGrp(i);
            dsName = dataSetGrp.GetDataSetName();
            masterSetName = dataSetGrp.GetMasterSetName();
            
            // skip the parameter set.
			if (paramSetName.equals(dsName)){
				skipDataSet(dataModule, dsName, 0, true);
				continue;
			}

			if (!"".equals(masterSetName)){
				continue;
			}
			
			if (!firstDataSet){
				out.write(",");
				out.write("\n");
			}else{
				firstDataSet = false;
			}

			writeNamedDataSet(dataModule, dsName, 1);
        }
	}
	
	/**
	 * Lists name, masterset and field names with SQL type names for every set but the parameter
	 * set, child sets included. It reads nothing from dataInput, so running it before
	 * writeDataSets does not shift the stream.
	 */
	private void writeDataSetInfo(IDataModule dataModule) throws IOException {
		out.write("\n");
		writeIndent(1); 
		writeQuotedKey("datasetinfo");
		out.write("[");

		IDataSetGrp dataSetGrp;
        int dsCount = dataModule.GetDataSetGrpSize();
        String dsName;
        String masterSetName;

		boolean firstDsInfo = true;
		for (int i = 0; i < dsCount; i++){
            dataSetGrp = dataModule.GetDataSetGrp(i);
            dsName = dataSetGrp.GetDataSetName();
            masterSetName = dataSetGrp.GetMasterSetName();
            
            // skip the parameter set.
			if (paramSetName.equals(dsName)){
				continue;
			}

			IBasicField[] fields;
            IBasicField[] calcFields;
			fields = dataSetGrp.GetMetaSet().GetDataFields();
			calcFields = dataSetGrp.GetMetaSet().GetCalcFields();
			
			if (!firstDsInfo) {
				out.write(",");
			}
			firstDsInfo = false;
			
			out.write("\n");
			writeIndent(2); 
			out.write("{");
			out.write("\n");
			writeIndent(3); 
			writeQuotedString("name", true);
			writeQuotedString(dsName, false);
			out.write(",");
			out.write("\n");
			writeIndent(3); 
			writeQuotedString("masterset", true);
			writeQuotedString(masterSetName, false);
			out.write(",");
			out.write("\n");
			writeIndent(3); 
			writeQuotedString("fieldinfo", true);

			out.write("[");
			
			for (int j=0; j< fields.length; j++) {
				if (j != 0)
					out.write(",");
				
				out.write("\n");
				writeIndent(4); 
				out.write("{");
				writeQuotedString("name", true);
				writeQuotedString(fields[j].GetFieldName(), false);
				out.write(",");
				writeQuotedString("type", true);
				// The type text comes from WebServiceUtil.sqlTypeName for the field's
				// java.sql.Types code.
				writeQuotedString(WebServiceUtil.sqlTypeName(fields[j].GetFieldType()), false);
				out.write("}");
			}
			
			for (int j=0; j< calcFields.length; j++) {
				out.write(",");
				out.write("\n");
				writeIndent(4); 
				out.write("{");
				writeQuotedString("name", true);
				writeQuotedString(calcFields[j].GetFieldName(), false);
				out.write(",");
				writeQuotedString("type", true);
				writeQuotedString(WebServiceUtil.sqlTypeName(calcFields[j].GetFieldType()), false);
				out.write("}");
			}
			out.write("\n");
			writeIndent(3); 
			
			out.write("]");
			out.write("\n");
			writeIndent(2); 

			out.write("}");
        }
		
        out.write("\n");
        writeIndent(1); 

		out.write("]");
	}	
	
	/**
	 * Unlike writeEscapedKey, k is written between quotes as it is, without escapeJson.
	 */
	private void writeQuotedKey(String k) throws IOException {
		out.write("\"");
		out.write(k);
		out.write("\"");
		out.write(":");
	}

	/**
	 * Writes k between quotes with no escaping, followed by a colon when key is true.
	 */
	private void writeQuotedString(String k, boolean key) throws IOException {
		out.write("\"");
		out.write(k);
		out.write("\"");
		if (key)
			out.write(":");
	}	
	/**
	 * One tab per level, so indent 3 writes three tabs.
	 */
	private void writeIndent(int count) throws IOException {
		for (int i=0; i < count; i++) {
			out.write("\t");
		}
	}
	
	/**
	 * Fixed-layout writer for one set: {"name":..., "rows":[{"row":[v1,v2,...]}, ...]}, where a
	 * row with child sets also gets a "datasets" array. A name with no group writes nothing and
	 * reads nothing.
	 */
	private void writeDataSet(IDataModule dataModule, String name, int indent) throws IOException {
		IDataSetGrp dataSetGrp = dataModule.GetDataSetGrp(name);
		if (dataSetGrp == null) {
			return;
		}
		IBasicField[] fields = dataSetGrp.GetMetaSet().GetDataFields();
		IBasicField[] calcFields = dataSetGrp.GetMetaSet().GetCalcFields();
		// A parameter set with no fields has nothing in the stream to read, so it returns before
		// touching dataInput.
		if (name.equals(paramSetName) && (fields.length == 0) && (calcFields.length == 0)){
			return;
		}
        
		// The row count comes from the data set at the group's GetSetIDIndex.
		int offset = dataSetGrp.GetSetIDIndex();
		int rows = dataSetGrp.GetDataSet(offset).GetRowCount();

		// Only the first set reached creates the stream; every later set, nested or not, reads on
		// from the same position.
		if (dataInput == null) {
			dataInput = WebServiceUtil.createDataInputStream(dataSetGrp.GetDataSet(offset).GetOutputStream().GetBytes());
		}

		out.write("\n");
		writeIndent(indent); 
		out.write("{");
		out.write("\n");
		writeIndent(indent + 1); 
		writeQuotedString("name", true);
		writeQuotedString(name, false);
		out.write(",");
		out.write("\n");
		writeIndent(indent + 1); 
		writeQuotedString("rows", true);
		
		out.write("[");
		String[] childsets;
		for (int i=0; i < rows; i++)
		{
			if (i > 0) {
				out.write(",");
			}
			
			childsets = WebServiceUtil.getMasterSetChildNames(dataModule, name);

			out.write("\n");
			writeIndent(indent + 2); 
			out.write("{");
			if (childsets.length > 0) { 
				out.write("\n");
				writeIndent(indent + 3);
			}
			writeQuotedString("row", true);
			out.write("[");
			
			// Same comma rule as writeRow, except that values are positional, so the field names
			// appear only in datasetinfo.
			int maxCount = fields.length + calcFields.length;
			for (int j=0; j < fields.length; j++) {
				String val = readFieldValue(dataInput, fields[j].GetFieldType());
				out.write(val);
				if (j < (maxCount -1)) {
					out.write(",");
				}					
			}
			
			for (int j=0; j < calcFields.length; j++) {
				out.write(readFieldValue(dataInput, calcFields[j].GetFieldType()));
				if (j < (calcFields.length -1)) {
					out.write(",");
				}
			}				
			out.write("]");

			if (childsets.length > 0) {
				out.write(",");
				out.write("\n");
				writeIndent(indent + 3);
				writeQuotedString("datasets", true);
				out.write("[");
			}
			for (int j=0; j < childsets.length; j++ ) {
				if (j > 0) {
					out.write(",");
				}
				// Each child is written at indent+4, inside this row's "datasets" array, and its
				// rows are read right after this row's own values.
				writeDataSet(dataModule, childsets[j], indent + 3 + 1);
			}
			if (childsets.length > 0) {
				out.write("\n");
				writeIndent(indent + 3); 
				out.write("]");
				out.write("\n");
				writeIndent(indent + 2); 
			}
			
			out.write("}");			
		}

		out.write("\n");
		writeIndent(indent + 1); 
		out.write("]");
		
		out.write("\n");
		writeIndent(indent); 
		out.write("}");
	}
	
	/**
	 * Default-layout writer: emits "name": [ rows ], where each row comes from writeRow. It
	 * returns with no output and no reads when the group is missing, or when it is the parameter
	 * set and has no fields.
	 */
	private void writeNamedDataSet(IDataModule dataModule, String name, int indent) throws IOException {
		IDataSetGrp dataSetGrp = dataModule.GetDataSetGrp(name);
		if (dataSetGrp == null) {
			return;
		}
		IBasicField[] fields = dataSetGrp.GetMetaSet().GetDataFields();
		IBasicField[] calcFields = dataSetGrp.GetMetaSet().GetCalcFields();
		if (name.equals(paramSetName) && (fields.length == 0) && (calcFields.length == 0)){
			return;
		}
		
		int offset = dataSetGrp.GetSetIDIndex();
		int rows = dataSetGrp.GetDataSet(offset).GetRowCount();

		if (dataInput == null) {
			dataInput = WebServiceUtil.createDataInputStream(dataSetGrp.GetDataSet(offset).GetOutputStream().GetBytes());
		}
		
		// the data set name is the key of the row array
		writeIndent(indent);
		writeQuotedKey(name);
		out.write("\n");
		writeIndent(indent); 
		out.write("[");
		writeIndent(indent); 
		
		String[] childsets = WebServiceUtil.getMasterSetChildNames(dataModule, name);
		// child sets named like a data field are skipped, the others are written nested
		String[][] names = new String[childsets.length][2];
		if (childsets != null && childsets.length > 0) {
			for (int j=0; j < childsets.length; j++ ) {
				boolean calc = true;
				for (int i=0; i < fields.length; i++) {
					if (fields[i].GetFieldName().equalsIgnoreCase(childsets[j])) {
						calc = false;
						break;
					}
				}
				names[j][0] = childsets[j];
				names[j][1] = calc + "";
			}
		}

		// Rows are separated by commas with none after the last; with rows equal to 0 only the
		// brackets are written.
		for (int i=0; i < rows; i++)
		{
			out.write("\n");
			writeIndent(indent + 1); 
			writeRow(dataModule, fields, calcFields, names, indent);
			if (i < rows - 1) {
				out.write(",");
			}
		}
		
		out.write("\n");
		writeIndent(indent); 
		out.write("]");
	}

	/**
	 * Same lookup and early returns as the writers, then consumes every row and, row by row, every
	 * child set. indent and isParamSet do not change what is read.
	 */
	private void skipDataSet(IDataModule dataModule, String name, int indent, boolean isParamSet) throws IOException {
		IDataSetGrp dataSetGrp = dataModule.GetDataSetGrp(name);
		if (dataSetGrp == null) {
			return;
		}
		IBasicField[] fields = dataSetGrp.GetMetaSet().GetDataFields();
		IBasicField[] calcFields = dataSetGrp.GetMetaSet().GetCalcFields();
		if (name.equals(paramSetName) && (fields.length == 0) && (calcFields.length == 0)){
			return;
		}
        
		int offset = dataSetGrp.GetSetIDIndex();
		int rows = dataSetGrp.GetDataSet(offset).GetRowCount();

		if (dataInput == null) {
			dataInput = WebServiceUtil.createDataInputStream(dataSetGrp.GetDataSet(offset).GetOutputStream().GetBytes());
		}

		String[] childsets = WebServiceUtil.getMasterSetChildNames(dataModule, name);
		
		for (int i=0; i < rows; i++)
		{
			skipRow(dataModule, fields, calcFields, childsets, indent, false);	
		}
	}	
    
	
	/**
	 * Quotes a string for JSON, escaping backslashes, double quotes and control characters.
	 * @param s the string to be quoted.
	 * @return the quoted string
	 */
	public String escapeJson(String s) {
    	// Example: the text a"b with a tab becomes "a\"b\t", surrounding quotes included;
    	// characters from space upward, non-ASCII included, are copied unchanged.
    	OZStringBuffer sb = new OZStringBuffer();
    	char c = 0;

        sb.writeChar('"');
        for (int i = 0; i < s.length(); i += 1) {
            c = s.charAt(i);
            switch (c) {
            case '\\':
            case '"':
                sb.writeChar('\\');
                sb.writeChar(c);
                break;
            case '\b':
                sb.write("\\b");
                break;
            case '\t':
                sb.write("\\t");
                break;
            case '\n':
                sb.write("\\n");
                break;
            case '\f':
                sb.write("\\f");
                break;
            case '\r':
                sb.write("\\r");
                break;
            default:
                if (c < ' ') {
                	sb.write(("\\u00" + toHexByte(s.charAt(i))));
                } else {
                    sb.writeChar(c);
                }
            }
        }
        sb.writeChar('"');
	    return sb.toString();
	}
	
	static private String hexDigits = "0123456789ABCDEF";
	/**
	 * Valid only for 0 to 255; larger values index past the 16 hex digits and throw.
	 */
	public String toHexByte(int val) {
		return "" + hexDigits.charAt(val / 16) + hexDigits.charAt(val % 16); 
	}
	/**
	 * Reads one value of the given java.sql.Types code from the stream and returns its JSON text:
	 * quoted strings, bare numbers and booleans, or null. The stream format differs by type, so a
	 * wrong type desynchronises every read that follows.
	 */
	public String readFieldValue(OZDataInputStream dataInput, int fieldType)
	throws IOException {
		String data;
        
        switch (fieldType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                // A leading true flag marks null, and no string follows it in the stream.
                if (dataInput.readBoolean())
                	return "null";
			    data = dataInput.readUTF2();
				return escapeJson(data);
            case Types.NUMERIC:
            case Types.DECIMAL:
			    // No null flag here; the decimal text is returned bare, so "12.50" becomes 12.50,
			    // and empty text becomes null.
			    data = dataInput.readUTF2();
			    if (data == null || data.length() == 0) {
			    	return "null";
			    } else {
			    	return data + "";
			    }
            case Types.BIT:
                // No null marker: the boolean becomes true or false.
                data = dataInput.readBoolean() + "";
                break;
            case Types.TINYINT:
            case Types.SMALLINT: {
                int intValue = dataInput.readInt();
                // These types use Integer.MIN_VALUE in place of a null flag.
                if (intValue == Integer.MIN_VALUE)
                	return "null";
                data = intValue + "";
                break;
            }
            case Types.INTEGER:
                if (dataInput.readBoolean())
                	return "null";
                data = dataInput.readInt() + "";
                break;
            case Types.BIGINT:
                if (dataInput.readBoolean())
                	return "null";
                data = dataInput.readLong() + "";
                break;
            case Types.REAL:
                if (dataInput.readBoolean())
                	return "null";
                data = dataInput.readFloat() + "";
                break;
            case Types.DOUBLE:
            case Types.FLOAT:
                if (dataInput.readBoolean())
                	return "null";
                data = dataInput.readDouble() + "";
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP: {
                // No flag: the long is written as a bare number, and Long.MIN_VALUE means null.
                long longValue = dataInput.readLong();
                if (longValue == Long.MIN_VALUE){
                	return "null";
				}
                data = longValue + "";
                break;
            }
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.BLOB:
            	// A length prefix comes first; zero or a negative length gives null, and no bytes
            	// are read for it.
            	int len = dataInput.readInt();
            	if (len <= 0) {
            		return "null";
            	}
     			byte[] data1 = new byte[len]; 	
     			int offset = 0;
     			// The loop ends once offset reaches len, because a read of zero bytes returns 0,
     			// or when the stream reports its end.
     			for (int m = 0; 0 < (m = dataInput.read(data1, offset, len - offset));){
     				offset += m;
     			}
     			StringBuffer dataString = new StringBuffer();
     			// The result is a data URI string, "data:;base64,..." plain or
     			// "data:application/x-gzip-compressed;base64,..." when compressedBinary is set.
     			if (!compressedBinary) {
    				dataString.append("data:");
    				dataString.append(";base64,");
    				dataString.append(new String(Base64.encode(data1)));
     			} else {
     				ByteArrayOutputStream bos = this.compress(new ByteArrayInputStream(data1));
     				dataString.append("data:");
    				dataString.append("application/x-gzip-compressed;");
    				dataString.append("base64,");
    				dataString.append(new String(Base64.encode(bos.toByteArray())));
     			} 
     			return escapeJson(dataString.toString());
            case Types.CLOB:
                    if (dataInput.readBoolean())
                    	return "null";
         			// CLOB text is encoded to bytes as UTF-8 before
         			// base64.
         			byte[] cdata = dataInput.readUTF2().getBytes("UTF-8");
         			StringBuffer cdataString = new StringBuffer();
         			if (!compressedBinary) {
         				cdataString.append("data:");
         				cdataString.append(";base64,");
         				cdataString.append(Base64.encode(cdata));
         			} else {
         				ByteArrayOutputStream bos = this.compress(new ByteArrayInputStream(cdata));
         				cdataString.append("data:");
        				cdataString.append("application/x-gzip-compressed;");
        				cdataString.append("base64,");
        			    cdataString.append(new String(Base64.encode(bos.toByteArray())));
         			} 
         			return escapeJson(cdataString.toString());
            // Any other type has a null flag and then text, which is returned as read, without
            // quotes or escapeJson.
            default:
                if (dataInput.readBoolean())
                	return "null";
			    data = dataInput.readUTF2();
            }
	    return data + "";
	}
	
	/**
	 * Gzips everything bis supplies into a new in-memory buffer. Closing in finally writes the
	 * gzip trailer, so the returned buffer is complete, and an error on close is ignored.
	 */
	public ByteArrayOutputStream compress(InputStream bis) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream zos = null;
		try{
			zos = new GZIPOutputStream(bos);
			byte[] buffer = new byte[1024];
			int len;
			while((len=bis.read(buffer))>=0){
				zos.write(buffer, 0, len);
			}
		}finally{
			if (zos != null){
				try {
					zos.close();
				} catch (IOException e) {
				}
			}
		}
		return bos;
	}
}
