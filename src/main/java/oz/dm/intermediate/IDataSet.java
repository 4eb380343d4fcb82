package oz.dm.intermediate;

import com.ralreto.jdbc.OZResultSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.sql.SQLException;

import oz.dm.stream.DMOutputStream;
import oz.dm.util.OZLinkedList;
import oz.dm.util.OZListIterator;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.StringUtil;

/**
 * An abstract class that defines a set of real data. A data set
 * can be of different data type. The type definition is given by
 * the metadata of a metaset. According to the type definition, a
 * data set will provide real data accordingly.
 */
public abstract class IDataSet{
	/** A null value flag. */
	public static final boolean NULL_FLAG = true;
	/** A not-null value flag. */
	public static final boolean NOT_NULL_FLAG = false;
	/** A null value mark. */
	public static final String NULL_MARK = "";
	
	/** byte array data set type. */
	public static final int BYTEARRAY_DATA_SET = 1;
	/** UTF data set type. */
	public static final int UTF_DATA_SET = 2;

	/** row count of a data set. */
	protected int rowCount = 0;
	/** record information. */
	protected OZLinkedList rInfo = null;
	
	/** output stream raw data size */
	protected int rawDataSize = 0;
	/** output stream to be filled by data raw data */
	protected DMOutputStream oStream = null;

	/** utility member for filling data. */
	private int recordIndex = 0;

	/**
	 * data set ID
	 */
	protected int setID;
	/** metadata of this data set. */
	private IMetaSet metaSet = null;
	private int startPosition = 0;
	/** flag for encoding scheme: need or need not */
	private boolean needNotEncode = true;
	/** encoding setting */
	private String encodeSet;
	/** decoding setting */
	private String decodeSet;
	
	/**
	 * Default constructor
	 */
	public IDataSet(){
	}

	/**
	 * Construct a data set with its metadata.
	 * 
	 * @param metaSet
	 *          meta data of this data set.
	 */
	public IDataSet(IMetaSet metaSet){
		this.metaSet = metaSet;
	}

	public int GetSetID(){
		return this.setID;
	}

	public void SetSetID(int id){
		this.setID = id;
	}
	
	public void SetRowCount(int count){
		rowCount = count;
		// The list is built only once; a later count change does not resize it.
		if(rowCount > 0 && rInfo==null){
			rInfo = new OZLinkedList();
			for(int i=0; i<rowCount; i++)
				rInfo.addLast(new RecordInfo());
		}
	}

	/**
	 * Set by the server program that provide data to this data set. Gives
	 * information about the records.
	 * 
	 * @param length
	 *          length (in bytes) of the next record
	 * @param pos
	 *          starting position of a record
	 */
	public void SetRecordInfo(int length, int pos){
		// Fills entries in call order through recordIndex. It needs SetRowCount first, and calls
		// beyond rowCount fail inside the list.
		if(rowCount == 0)
			return;
		( (RecordInfo) rInfo.get(recordIndex)).SetInfo(pos, length);
		recordIndex++;
	}
	
	public void SetRecordInfo(OZLinkedList list){
		this.rInfo = list;
	}

	/** Reset the current row index to be zero. */
	public void Reset(){
		// Rewinds only after every record has been filled; a partial pass keeps its position.
		if(recordIndex == rowCount)
			recordIndex = 0;
	}

	/**
	 * Get records information of the data set.
	 * 
	 * @return a linked list containing recordinformation
	 */
	public OZLinkedList GetRecordInfo(){
		return rInfo;
	}

	/**
	 * Get record count of the data set.
	 * 
	 * @return record count of the data set.
	 */
	public int GetRowCount(){
		return rowCount;
	}


	public void ReadRecords(OZDataInputStream dis) throws IOException{
		if(rInfo==null){
			rInfo = new OZLinkedList();
			for(int i=0; i<rowCount; i++)
				rInfo.addLast(new RecordInfo());
		}

		// With zero rows there is no iterator, and the loop does not run.
		OZListIterator it = rowCount > 0 ? rInfo.listIterator(0) : null;
		for(int i=0; i<rowCount; i++)
			((RecordInfo) it.next()).Read(dis);
	}

	/**
	 * Unlike the overload, this assumes rInfo already holds rowCount entries.
	 */
	public void ReadRecords(OZDataInputStream dis, int fmt) throws IOException{
		for(int i = 0; i < rowCount; i++){
			( (RecordInfo) rInfo.get(i)).Read(dis, fmt);
		}
	}

	public void ReadHeader(OZDataInputStream dis) throws IOException{
		// Field order is raw size, row count, then an id string; it must match WriteHeader.
		this.rawDataSize = dis.readInt();
		this.rowCount = dis.readInt();
		// set id string is read and discarded
		dis.readUTF2();
	}

	public void WriteRecords(OZDataOutputStream out, int fmt)
			throws IOException{
		int ptr = 0;
		OZListIterator it = rowCount > 0 ? rInfo.listIterator(0) : null;
		for(int i=0; i<rowCount; i++)
			ptr += ((RecordInfo) it.next()).Write(out, ptr, fmt);
	}
	
	public void WriteHeader(OZDataOutputStream out) throws IOException{
		// Takes the stream size only while the stored size is still 0, and keeps it for later
		// calls.
		this.rawDataSize = rawDataSize==0?(oStream==null?0:oStream.size()):rawDataSize;
		out.writeInt(this.rawDataSize);
		out.writeInt(this.rowCount);
		// set id is stored as an empty string
		out.writeUTF2("");
	}
	
    public void WriteCacheHeader(DMOutputStream out) throws IOException{
        this.rawDataSize = rawDataSize==0?(oStream==null?0:oStream.size()):rawDataSize;
        out.writeInt(this.rawDataSize);
        out.writeInt(this.rowCount);
        // set id is stored as an empty string
        out.writeUTF2("");
    }

	public void WriteDM(byte[] ori, int offset, int len) throws IOException{
		this.oStream.write(ori, offset, len);
	}

	public void WriteData(OZDataOutputStream out, DMOutputStream cacdata) throws IOException{
		RecordInfo record = null;
		byte[] b = null;
		for(int i=0; i<rowCount; i++){
            record = (RecordInfo) rInfo.get(i);
            // Copies each record's bytes from the cache at its recorded position and length, in
            // row order.
            b = cacdata.GetBytes(record.GetPos(), record.GetLength());
            out.write(b, 0, b.length);
		}
	}

	public void SetRawDataSize(int size){
		this.rawDataSize = size;
	}

	public int GetRawDataSize(){
		return this.rawDataSize;
	}
	
	public DMOutputStream GetOutputStream()throws IOException{
		oStream.flush();
		return this.oStream;
	}
	
	public void SetOutputStream(DMOutputStream oStream){
		this.oStream = oStream;
	}
	
	/**
	 * close output stream
	 */
	public void Close()throws IOException{
		if(oStream!=null){
			oStream.close();
			oStream = null;
		}
	}
	//----------------- set data method
	/**
	 * Get the type of this data set.
	 * 
	 * @return the type of this data set
	 */
	public abstract int GetDataSetType();
	/**
	 *  
	 * @return the data protocol name
	 */
	public abstract String GetProtocolName();
	
	public void SetStartPosition(){
		this.startPosition = this.oStream.size();
	}
	
	public abstract Object fillData(Object odata, String colName, int type)
			throws SQLException, IOException;
	public abstract Object fillData(OZResultSet rs, String colName, int type)
			throws SQLException, IOException;
	public abstract Object fillDataRealTime(DMOutputStream oStream, OZResultSet rs, String colName, int type)
						throws SQLException, IOException;
	public abstract Object fillDataRealTime(DMOutputStream oStream, Object odata, String colName, int type)
						throws SQLException, IOException;
	public abstract void fillDataForShadowORG(byte[] ori, int offset, int len)throws IOException;

	/**
	 * switch to next record
	 */
	public void next(){
		// Each record spans from the previous mark to the current stream size. For example, a mark
		// of 10 and a size of 25 give pos 10 and length 15, and the mark moves to 25.
		if(rInfo==null)
			rInfo = new OZLinkedList();
		
		this.rowCount++;
		int ptr = this.oStream.size();
		RecordInfo r = new RecordInfo();
		r.SetInfo(this.startPosition, ptr-this.startPosition);
		rInfo.addLast(r);
		this.startPosition = ptr;
	}
	
	public void nextRealTime(){
		rowCount++;
	}
	public void endup(){
	}
	protected void DumpStream(DMOutputStream out, long streamLength, InputStream iStream)
			throws IOException{
		byte[] buffer = new byte[4 * 1024];

		// Writes a 4-byte length followed by the bytes; a null stream or zero length is written as
		// length 0 with no data.
		if ( (iStream == null) || (streamLength == 0))
			out.writeInt(0);
		else{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int bytesRead = 0;
			while( (bytesRead=iStream.read(buffer))!=-1 ){
				bos.write(buffer, 0, bytesRead);
			}
			out.writeInt(bos.size());
			out.write(bos.toByteArray(), 0, bos.size());
			try{
				iStream.close();
			}catch(Exception e){
			}
			bos.close();
		}
	}
	
	protected void DumpReader(String rawData)throws IOException{
		// An empty string is written as the null flag, so it reads back the same as null.
		if(rawData==null || rawData.length()==0)
			oStream.writeBoolean(NULL_FLAG);
		else{
			oStream.writeBoolean(NOT_NULL_FLAG);
			oStream.writeUTF2(encode(rawData));
		}
	}
	
    protected void DumpReader(DMOutputStream out, long streamLength, Reader iStream)
            throws IOException{
		char[] buffer = new char[4 * 1024];

		// Writes a flag, then the encoded text only when the flag is not null.
		if ( (iStream == null) || (streamLength == 0))
			out.writeBoolean(NULL_FLAG);
		else{
			StringBuffer bos = new StringBuffer();
			int bytesRead = 0;
			while( (bytesRead=iStream.read(buffer))!=-1 ){
				bos.append(buffer, 0, bytesRead);
			}
			iStream.close();
			out.writeBoolean(NOT_NULL_FLAG);
			out.writeUTF2(encode(bos.toString()));
		}
	}
	public IMetaSet GetMetaSet(){
		return this.metaSet;
	}

	public void SetMetaSet(IMetaSet metaSet){
		this.metaSet = metaSet;
	}
	
	//------ row data set
	protected RowData[] rowValues;
	public void SetRowData(String tg, int dt, Object o, int len, int index){
		if(rowValues==null)
			rowValues = new RowData[len];
		if(rowValues[index]==null)
			rowValues[index] = new RowData(tg, dt, o);
		else
			rowValues[index].Set(tg, dt, o);
	}
	public Object GetRowDataValue(int index){
		return rowValues[index].value;
	}
	/**
	 * data print out for debug use
	 * @param out
	 */
	public void PrintInfo(PrintStream out)
	{
		out.println();
		out.println("<< Abstract Data Set Info >>");

		out.println("row count : " + this.rowCount);
		out.println("index     : " + this.recordIndex);
		out.println("raw data size : " + (oStream==null?rawDataSize:oStream.size()));

		RecordInfo tmp = null;
		for (int i = 0; rInfo!=null && i < this.rowCount; i++){
			tmp = (RecordInfo) rInfo.get(i);
		}
		out.println();
	}

	/**
	 * data print out for debug use
	 */

	public String ToString(){
		String s = (new String())
				.concat("<< Abstract Data Set Info >><BR>")
				.concat("row count : " + Integer.toString(this.rowCount))
				.concat("<BR>")
				.concat("index : " + Integer.toString(this.recordIndex))
				.concat("<BR>")
				.concat("raw data size : " + Integer.toString(oStream==null?rawDataSize:oStream.size()))
				.concat("<BR>");

		RecordInfo tmp = null;
		for (int i = 0; rInfo !=null && i < this.rowCount; i++){
			tmp = (RecordInfo) rInfo.get(i);
			s = s.concat(tmp.ToString());
		}
		return s;
	}
	
	/**---------- encoding ---------**/
	public String encode(String src) {
		if(src==null){
			return null;
		}
		if(needNotEncode)
			return src;
		else{
			return StringUtil.convertEncoding(src, encodeSet, decodeSet);
		}
	}
	public void setEncodeSet(String encodeSet) {
		this.encodeSet = encodeSet;
		updateNeedNotEncode();
	}
	public void setDecodeSet(String decodeSet) {
		this.decodeSet = decodeSet;
		updateNeedNotEncode();
	}
	public boolean getNeedNotEncode() {
		return needNotEncode;
	}
	public void setNeedNotEncode(boolean b) {
		needNotEncode = b;
	}
	private void updateNeedNotEncode() {
		// Conversion happens only when both charsets are set and they differ.
		if (encodeSet == null) {
			needNotEncode = true;
		}
		else if (decodeSet == null) {
			needNotEncode = true;
		}
		else {
			if (decodeSet.equals(encodeSet)) {
				needNotEncode = true;
			}
			else {
				needNotEncode = false;
			}
		}
	}
	public abstract String encode2(String src);
	/**
	 * display mode for the leading zero of decimal values
	 */
	private int numericDecimalDisplayZero = 0;
	public void setNumericDeciamlDisplayZero(int displayZero){
		this.numericDecimalDisplayZero = displayZero;
	}
	public int getNumericDeciamlDisplayZero(){
		return this.numericDecimalDisplayZero;
	}
	/**
	 * Adds (1) or removes (2) the leading zero of a decimal value
	 * @throws IOException
	 */
	public String getNumericDecimalValue(String value) throws IOException {

		int flag = getNumericDeciamlDisplayZero();
		switch (flag) {
			case 0:
				return value;
			case 1: {
				if (value.startsWith(".")) {
					return "0" + value;
				}
				else if (value.startsWith("-.")) {
					// For example "-.5" becomes "-0.5", and with mode 2, "-0.5" becomes "-.5".
					return "-0"+value.substring(1);
				}
				else {
					return value;
				}
			}
			case 2: {
				if (value.startsWith("0.")){
					return value.substring(1);
				}
				else if (value.startsWith("-0.")) {
					return "-"+value.substring(2);
				}
				else {
					return value;
				}
			}
			default: {
				return value;
			}
		}
	}
}
