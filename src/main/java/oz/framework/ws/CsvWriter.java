/*
 * Turns a data module's row data into CSV text and writes it, gzip-compressed when the client
 * accepts it, to an output stream. writeCsv reads the header options from the request and buffers
 * the whole CSV in memory. writeDataSets then walks the top-level data sets, and writeDataSet
 * recurses into their child sets. Every field value is read in order from one shared input stream
 * by readFieldAsString, so the order of reads must match the order in which the bytes were
 * written.
 */
package oz.framework.ws;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oz.dm.Parameter;
import oz.dm.intermediate.IBasicField;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.io.OZDataInputStream;
import oz.util.StringUtil;

/**
 * The flags and the parameter table are set by writeCsv before any writing starts, and the data
 * stream is created lazily by writeDataSet.
 */
public class CsvWriter {
	private Writer writer;
	private static String PARAM_SET_NAME = "OZParam";
	private OZDataInputStream dataStream;
	private boolean includeFieldNames = false;
	private boolean includeFieldTypes = false;
	private boolean includeFieldDescs = false;
	private Hashtable paramsByName = null;
	/**
	 * Quotes a value when it holds a comma, a double quote or a newline, and doubles any inner
	 * quotes, so a"b becomes "a""b". Carriage returns are removed only when a newline is present,
	 * so "x\r\ny" becomes "x\ny" inside quotes.
	 */
	private String escapeCsv(String s){
		boolean needToQuote = false;
		if (s.indexOf(",") != -1) needToQuote = true;
		if (s.indexOf('\"') != -1) { 
			s = StringUtil.replaceAllOccurrences(s, "\"","\"\""); 
			needToQuote = true; 
		}
		if (s.indexOf("\n") !=-1){
			s = StringUtil.replaceAllOccurrences(s, "\r", ""); 
			needToQuote = true;
		}
		
		if (needToQuote)
			s = "\""+s+"\"";
		return s;
	}

	public void writeCsv(
			OutputStream out, 
			IDataModule rowDataModule, 
			HttpServletRequest req,
			String sessionId
			) throws IOException
	{
		byte[] bytes = null;

		try {
			boolean gzipCompression = false;
			// Compression is chosen only when the Accept-Encoding header contains the substring
			// gzip.
			String acceptEncoding = req.getHeader("Accept-Encoding");
			if ((acceptEncoding != null) && (acceptEncoding.indexOf("gzip") > -1))
				gzipCompression = true;
			
			String p_includeFieldNames = req.getParameter("ozds.csvincludefieldname");
			String p_includeFieldTypes = req.getParameter("ozds.csvincludefieldtype");
			String p_includeFieldDescs = req.getParameter("ozds.csvincludefielddesc");
			if (p_includeFieldNames != null && p_includeFieldNames.equalsIgnoreCase("true")){
				this.includeFieldNames = true;
			}
			if (p_includeFieldTypes != null && p_includeFieldTypes.equalsIgnoreCase("true")){
				this.includeFieldTypes = true;
			}
			if (p_includeFieldDescs != null && p_includeFieldDescs.equalsIgnoreCase("true")){
				this.includeFieldDescs = true;
			}

			
			// Descriptions are shown only inside the field-name header block, so the parameter
			// table is built only when both options are on.
			if (includeFieldNames && includeFieldDescs){
				String odiDocPath = req.getParameter("ozds.odifullpath");
				paramsByName = WebServiceUtil.buildParameterTable(odiDocPath, sessionId);
			}
		
			// The CSV is built fully in memory so it can be gzipped as a whole before any byte
			// reaches the output stream.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			this.writer = new OutputStreamWriter(baos, "utf-8");
			
			this.writeModule(rowDataModule);
			
			// Flushing pushes the encoder's pending output into the buffer before its bytes are
			// taken.
			writer.flush();
			bytes = baos.toByteArray();
	
			writer.close();
			baos.close();
			
			if (gzipCompression)
			{
				baos = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(baos);
				gzip.write(bytes,0,bytes.length);
				gzip.flush();
				gzip.close();
				bytes = baos.toByteArray();
			}
	
			// The output stream is closed here, so the caller cannot write to it after this call.
			out.write(bytes,0,bytes.length);
			out.flush();
			out.close();
			bytes = null;
		} catch(Exception ex){
			// Any failure, including runtime errors, is rethrown as an IOException that keeps only
			// the message.
			throw new IOException(ex.getMessage());
		}
	}

	private void writeModule(IDataModule rowDataModule)
	throws Exception
	{
		this.writeDataSets(rowDataModule);
	}
	
	private void writeDataSets(
			IDataModule rowDataModule
			)
	throws IOException
	{
		boolean isFirst = true;
		String ozParamSetName;
		String masterSetName;
		int count = rowDataModule.GetDataSetGrpSize();
		
		for (int i=0; i<count; i++){
			IDataSetGrp dsg = rowDataModule.GetDataSetGrp(i);
			ozParamSetName = dsg.GetDataSetName();
			masterSetName = dsg.GetMasterSetName();

			// The parameter set is passed with isParamSet true, so its values are read to keep the
			// stream aligned but produce no output. Sets with a master name are skipped in this
			// loop and are reached through their parent's recursion.
			if (PARAM_SET_NAME.equals(ozParamSetName)){
				this.writeDataSet(rowDataModule, ozParamSetName, true);
			} else if ("".equals(masterSetName)){
				// top-level data sets are separated by an end-of-record marker
				if (isFirst) {
					isFirst = false;
				} else {
					writer.write("//EOR//");
					writer.write("\n");
				}
				this.writeDataSet(rowDataModule, ozParamSetName,false);
			}
		}
	}

	/**
	 * Writes up to three header lines: names, then optional SQL type names, then optional
	 * descriptions looked up by data set name.
	 */
	private void writeHeader(IBasicField[] dataFields, IBasicField[] calcFields, String dataSetName) throws IOException{
		if (!includeFieldNames) return;
		
		// A data field is followed by a comma whenever any field comes after it in the whole row,
		// so with 2 data fields and 1 calc field the result is a,b,c.
		int totalFieldCount = dataFields.length + calcFields.length;
		for (int i=0; i<dataFields.length; i++){
			writer.write(escapeCsv(dataFields[i].GetFieldName()));			
			
			if (i < (totalFieldCount - 1)) writer.write(",");
		}
		for (int i=0; i<calcFields.length; i++){
			writer.write(calcFields[i].GetFieldName());
			
			if (i < (calcFields.length - 1)) writer.write(",");
		}
		writer.write("\n");

		if (includeFieldTypes){
			for (int i=0; i<dataFields.length; i++){
				writer.write(WebServiceUtil.sqlTypeName(dataFields[i].GetFieldType()));
				if (i < (totalFieldCount - 1)) writer.write(",");
			}
			for (int i=0; i<calcFields.length; i++){
				writer.write(WebServiceUtil.sqlTypeName(calcFields[i].GetFieldType()));
				if (i < (calcFields.length - 1)) writer.write(",");
			}
			writer.write("\n");
		}

		if (includeFieldDescs){
			// The descriptions line has one entry per parameter in the table, not one per field.
			Parameter[] params = (Parameter[])paramsByName.get(dataSetName);
			for (int i=0; i<params.length; i++){
				writer.write(escapeCsv(params[i].desc));			
				
				if (i < (params.length - 1)) writer.write(",");
			}
			writer.write("\n");
		}

	}

	/**
	 * Reads every data field and then every calc field from the shared stream in metadata order,
	 * since each value's byte length depends on its type.
	 */
	private void writeRow(IBasicField[] dataFields, IBasicField[] calcFields, boolean isParamSet) throws IOException{
		int totalFieldCount = dataFields.length + calcFields.length;
		for (int i=0; i<dataFields.length; i++){
			if (isParamSet) {
				// values are only read to advance the stream, not written
				String s = readFieldAsString(dataStream, dataFields[i].GetFieldType());
			} else {
				writer.write(escapeCsv(readFieldAsString(dataStream, dataFields[i].GetFieldType())));			
				if (i < (totalFieldCount - 1)) writer.write(",");
			}
		}
		for (int i=0; i<calcFields.length; i++){
			if (isParamSet) {
				String s = readFieldAsString(dataStream, calcFields[i].GetFieldType());
			} else {
				writer.write(escapeCsv(readFieldAsString(dataStream, calcFields[i].GetFieldType())));			
				if (i < (calcFields.length - 1)) writer.write(",");
			}
		}
		if (!isParamSet) writer.write("\n");

		
	}
	
	private void writeDataSet(
			IDataModule rowDataModule, 
			String ozDataSetName,
			boolean isParamSet
			)
	throws IOException
	{
		IDataSetGrp grp = rowDataModule.GetDataSetGrp(ozDataSetName);
		IBasicField[] dataFields = grp.GetMetaSet().GetDataFields();
		IBasicField[] calcFields = grp.GetMetaSet().GetCalcFields();
		// An empty parameter set has no bytes to consume, so it is skipped entirely.
		if (ozDataSetName.equals(PARAM_SET_NAME) && dataFields.length == 0 && calcFields.length == 0) return;
		
		if (!isParamSet){
			this.writeHeader(dataFields, calcFields, ozDataSetName);
		}
		
		int numRows = 0;
		int dataSetIndex = grp.GetSetIDIndex();

		numRows = grp.GetDataSet(dataSetIndex).GetRowCount();		

		// The stream is created only when none exists yet, so the bytes of the first set reached
		// feed every later read, including child and parameter sets.
		if (dataStream == null){
			dataStream = WebServiceUtil.createDataInputStream(
					grp.GetDataSet(dataSetIndex).GetOutputStream().GetBytes());
		}
		// After each master row, that row's child sets are read in parameter mode: their values
		// are consumed but not written.
		String[] childSetNames = WebServiceUtil.getMasterSetChildNames(rowDataModule,ozDataSetName);
		for (int i=0; i<numRows; i++){
			this.writeRow(dataFields, calcFields, isParamSet);
			
			for (int j=0; j<childSetNames.length; j++){
				this.writeDataSet(rowDataModule, childSetNames[j], true);
			}
		}
	}

	/**
	 * Decodes one value of the given java.sql.Types code and returns it as text, with an empty
	 * string for null. Null is marked by a leading boolean for most types and by a MIN_VALUE
	 * sentinel for small ints and date or time values.
	 */
	public static String readFieldAsString(OZDataInputStream in, int sqlType) throws IOException {
		StringBuffer sb;
		
	    switch (sqlType) {
        case java.sql.Types.BIT:
		{  
			boolean bool = in.readBoolean();
			return bool + "";
		}
        case java.sql.Types.TINYINT:
        case java.sql.Types.SMALLINT: {
			// Both TINYINT and SMALLINT are stored as a full int.
			int tinyInt = in.readInt();
			if (tinyInt == Integer.MIN_VALUE) {
				return ("");
			}
			return (tinyInt+"");
        }
        case java.sql.Types.BLOB:
        case java.sql.Types.LONGVARBINARY:
        case java.sql.Types.BINARY:
        case java.sql.Types.VARBINARY:
		{
			byte[] binary;
			int binary_len = in.readInt();
			// A length of zero or less means no value.
			if (binary_len <= 0){
				return "";
			}
			binary = new byte[binary_len];
			
			int readCount = 0;
			int totalReadCount = 0;
			// Partial reads are accumulated into the buffer until a read returns no bytes.
			while (0 < (readCount = in.read(binary, totalReadCount, binary_len - totalReadCount)))
			{
				totalReadCount = totalReadCount + readCount;
			}
			
			sb = new StringBuffer();
			// Binary values become a data URI with an empty media type followed by the Base64
			// text.
			sb.append("data:;base64,");
			sb.append(new String(Base64.encode(binary)));
			return sb.toString();
		}
        case java.sql.Types.CHAR:
        case java.sql.Types.LONGVARCHAR:
        case java.sql.Types.VARCHAR:
        {		
	        // A true flag marks a null string.
	        if ((in.readBoolean())){
		        return ("");
	        } else {
		        String str = in.readUTF2();
		        return (str + "");
	        }
        }
        case java.sql.Types.NUMERIC:
        case java.sql.Types.DECIMAL: {
			// Decimal values have no null flag and are stored as their text form.
			String str = in.readUTF2();
			return (str + "");
        }
        case java.sql.Types.BIGINT: {
			if (!(in.readBoolean())){
				long tinyLong = in.readLong();
				return (tinyLong+"");
			} else {
				return "";
			}
        }
        case java.sql.Types.INTEGER: {
			if (!(in.readBoolean())) {
				int tinyInt = in.readInt();
				return (tinyInt+"");
			} else {
				return "";
			}
        }
        case java.sql.Types.REAL: {
			if (!(in.readBoolean())) {
				float tinyValue  = in.readFloat();
				return (tinyValue+"");
			} else {
				return "";
			}
        }
        case java.sql.Types.FLOAT:
        case java.sql.Types.DOUBLE: {
			if (!(in.readBoolean())) {
				double tinyValue  = in.readDouble();
				return (tinyValue+"");
			} else {
				return "";
			}
        }
        case java.sql.Types.DATE:{
			// Dates, times and timestamps are written as the raw stored long, not as formatted
			// text.
			long tinyDate = in.readLong();
			if (tinyDate == Long.MIN_VALUE) {
				return ("");
			}
			return (tinyDate+"");	

        }
        case java.sql.Types.TIME:{
			long tinyTime = in.readLong();
			if (tinyTime == Long.MIN_VALUE) {
				return ("");
			}
			return (tinyTime+"");	

        }
        case java.sql.Types.TIMESTAMP: {
        	long tinyDateTime = in.readLong();
        	if (tinyDateTime == Long.MIN_VALUE) {
        		return ("");
        	}
        	return (tinyDateTime+"");	

        }
        case java.sql.Types.CLOB: {
        	if (!(in.readBoolean())) {
	        	String tinyClobString = in.readUTF2();
	        	// getBytes without an argument encodes with the platform default charset before
	        	// the Base64 step.
	        	byte[] clobBytes = tinyClobString.getBytes();
				sb = new StringBuffer();
				sb.append("data:;base64,");
				sb.append(Base64.encode(clobBytes));
				return sb.toString();
			} else {
				return ("");
			}
        }
        // Any other type code is read as a null flag followed by a string.
        default: if (!(in.readBoolean())) {
            String tinyString = in.readUTF2();
            return (tinyString+"");
     } else {
			return "";}
	    }
	}
}
