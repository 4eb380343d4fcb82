/*
 * Holds a list of data set groups, an address and raw-data streams, and serialises them as
 * address, header and records. WriteShell writes the address, the headers of non-hidden groups,
 * then the raw body length. ReadCachedData with format 3 reads those parts back in the same order,
 * storing the body length in bodySize. SetOutputStream hands the shared rawData stream to every
 * data set. The WriteRTCache methods append to rawData, or to rawRTData once SetConcurrentFlag has
 * been called, unless rtNotCaching is set.
 */
package oz.dm.intermediate;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.dm.Address;
import oz.dm.stream.DMOutputStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * data module is a intermediate data format for transferring data between server and client. 
 * The server part will provide data, meta data and other necessary data to client program.
 */
public abstract class IDataModule implements IIO{

	static protected OZLog cat=OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +".IDataModule");
	/**
	 *server type
	 */
	public static final int SERVER_BASE = 16;
	/**server type. basic data module*/
	public static final int SERVER_BASIC = 17;
	/**server type. file data module*/
	public static final int SERVER_FILE = 19;
	
	/**
	 * raw data collector
	 */	
	protected DMOutputStream rawData = null;
	/** real time raw data collector, when data module works on concurrent-enabled way, 
		real time data will be stored to this stream */
	protected DMOutputStream rawRTData = null;
	/**
		hidden set streams keyed by file name
	 */
	protected Hashtable m_hiddenSetStream = new Hashtable();
	
	/**
	 * data set group list
	 */	
	protected Vector dataSetGrpList = null;
	/** body size */
	protected int bodySize = 0;
	/** raw address of the data module */
	protected Address address = null;
	// flag enabling concurrent running
	protected boolean concurrentFlag = false;

	/**
	 * Starts with an empty group list and a fresh Address, so GetAddress and ReadAddress work
	 * before any SetAddress call.
	 */
	public IDataModule() throws IOException{
		dataSetGrpList = new Vector();
		if (dataSetGrpList == null)
			throw new IOException("out of memory");
		
		address = new Address();
		if (address == null)
			throw new IOException("out of memory");
	}
	/**
	 * @return size of data as in the module 
	 */
	public int GetBodySize(){
		// A non-zero bodySize, as set by ReadCachedData format 3, wins. While it is 0 the current
		// size of rawData is used, or 0 when there is no rawData. For example, bodySize 0 with 120
		// bytes in rawData gives 120.
		return bodySize==0?(rawData==null?0:rawData.size()):bodySize;
	}

	/**
	 * Add a new Data Set Group
	 */
	public void AddDataSetGrp(IDataSetGrp dataSetGrp){
		this.dataSetGrpList.addElement(dataSetGrp);
	}

	/**
	* Get a data set group by array index
	* @param index
	* @return IDataSetGrp
	*/
	public IDataSetGrp GetDataSetGrp(int index){
		// Only the upper bound is checked, so an index past the end gives null. A negative index
		// reaches Vector.elementAt, which throws ArrayIndexOutOfBoundsException.
		if (index>=dataSetGrpList.size())
			return null;
		return (IDataSetGrp) dataSetGrpList.elementAt(index);
	}

	/**
	* Get a data set group by group name
	* @param name data set group/dataset name
	* @return IDataSetGrp
	*/
	public IDataSetGrp GetDataSetGrp(String name){
		IDataSetGrp tmp = null;
		// Linear search that returns the first group whose GetDataSetName equals name, so a later
		// group with the same name is never returned here.
		for(int i=0; i < dataSetGrpList.size(); i++){
			tmp = (IDataSetGrp) dataSetGrpList.elementAt(i);
			if (tmp.GetDataSetName().equals(name))
				return tmp;
		}
		return null;
	}

	/**
	 * @return size of Data Set Group
	 */
	public int GetDataSetGrpSize(){
		return this.dataSetGrpList.size();
	}

	/**
	 * Get in-memory size of data as in the module
	 */
	public int GetSize(){
		// Sums GetRawDataSize over every data set of every group. This reflects the sizes recorded
		// in the sets, not the rawData stream length that GetBodySize reports.
		int len = 0;
		IDataSetGrp tmpgrp = null;
		IDataSet tmpset = null;
		for(int i=0; i < dataSetGrpList.size(); i++){
			tmpgrp = (IDataSetGrp) dataSetGrpList.elementAt(i);
			for(int j = 0; j < tmpgrp.GetDataSetSize(); j++){
				tmpset = tmpgrp.GetDataSet(j);
				len += tmpset.GetRawDataSize();
			}
		}
		return len;
	}

	public void SetAddress(String prefix, int version,
							String tag, int notHiddenListCount){
		address.SetAddress(prefix, version, tag, notHiddenListCount);
	}

	public Address GetAddress(){
		return this.address;
	}

	public void ReadAddress(OZDataInputStream in) throws IOException{
		this.address.Read(in);
	}

	/**
	 * Reads a group count followed by that many group headers. Each new group is appended to the
	 * existing list rather than replacing it, and a count of 0 adds nothing.
	 */
	public void ReadHeader(OZDataInputStream dis) throws IOException{
		int size = dis.readInt();
		IDataSetGrp tmpgrp = null;
		for(int i=0; i < size; i++){
			tmpgrp = new IDataSetGrp();
			tmpgrp.ReadHeader(dis);
			this.dataSetGrpList.addElement(tmpgrp);
		}
	}

	public void ReadRecords(OZDataInputStream dis, int setid) throws IOException{
		IDataSetGrp tmpgrp=null;
		// setid is ignored. Each group reads its own records in list order, so the input must hold
		// records in the same group order that ReadHeader built.
		for(int i = 0; i < this.dataSetGrpList.size(); i++){
			tmpgrp = ((IDataSetGrp) dataSetGrpList.elementAt(i));
			tmpgrp.ReadRecords(dis);
		}
	}

	public void WriteAddress(OZDataOutputStream out) throws IOException{
		this.address.Write(out);
	}

	/**
	 * The count is computed in a first pass so that it matches the number of headers written in
	 * the second; hidden groups are left out of both. For example, three groups with the middle
	 * one hidden write 2 and then two headers.
	 */
	public void WriteHeader(OZDataOutputStream out) throws IOException{
		int size = this.dataSetGrpList.size();
		IDataSetGrp tmpgrp = null;
		int ii = 0;
		for (int i = 0; i < size; i++) {
			tmpgrp = ((IDataSetGrp) this.dataSetGrpList.elementAt(i));
			if (!tmpgrp.GetHidden())
				ii++;
		}
		out.writeInt(ii);
		for (int i = 0; i < size; i++) {
			tmpgrp = ((IDataSetGrp) this.dataSetGrpList.elementAt(i));
			if (!tmpgrp.GetHidden())
				tmpgrp.WriteHeader(out);
		}
	}

	public void WriteHeader(OZDataOutputStream out, String dsgName, int fmt)
		throws IOException{
		// Always writes a count of 1, then only the named group's header in format fmt. An unknown
		// name makes GetDataSetGrp return null, giving a NullPointerException after the count has
		// been written.
		out.writeInt(1);
		
		IDataSetGrp idsg = this.GetDataSetGrp(dsgName);
		idsg.WriteHeader(out, fmt);
	}

	public void WriteRecords(OZDataOutputStream out) throws IOException{
		int size = this.dataSetGrpList.size();
		IDataSetGrp tmpgrp=null;
		
		// Skips hidden groups as WriteHeader does, so a reader sees records only for the headers
		// it received.
		for (int i = 0; i < size; i++) {
			tmpgrp = ((IDataSetGrp) dataSetGrpList.elementAt(i));
			if(!tmpgrp.GetHidden())
				tmpgrp.WriteRecords(out);
		}
	}

	/**
	 * Writes the module outline without the body: the address, the visible headers, then rawData's
	 * length (0 when absent), which a format 3 reader stores as bodySize.
	 */
	public void WriteShell(OZDataOutputStream out) throws IOException{
		WriteAddress(out);
		WriteHeader(out);
		out.writeInt(this.rawData == null ? 0 : this.rawData.size());
	}
	public abstract DMOutputStream GetOutputStream(boolean hidden, String setName);
	public DMOutputStream GetRTOutputStream(){
		return this.rawRTData;
	}
	/**
	 * get the raw data outputstream in shadow module
	 */
	public abstract DMOutputStream GetShadowSourceStream(String setName) throws IOException;
	public abstract void cleanShadowSourceStream(String setName);
	/**
	 * set data output stream to all IDataSet object
	 */
	public void SetOutputStream(){
		// A missing rawData is only logged. The loop still runs and gives every data set a null
		// stream.
		if (rawData == null)
			cat.error("[SetOutputStream]: raw data is null");
		
		IDataSetGrp tmpDataSetGrp = null;
		IDataSet tmpds = null;
		for(int i = 0; i < dataSetGrpList.size(); i++){
			tmpDataSetGrp = (IDataSetGrp) dataSetGrpList.elementAt(i);
			for(int j = 0; j< tmpDataSetGrp.GetDataSetSize(); j++){
				tmpds = tmpDataSetGrp.GetDataSet(j);
				tmpds.SetOutputStream(rawData);
			}
		}
	}
	OZDataInputStream cachedDataStream=null;
	public void SetCachedDataStream(OZDataInputStream dis){
		this.cachedDataStream=dis;
	}

	public void FillUp(){
		IDataSetGrp tmpDataSetGrp = null;
		IDataSet tmpds = null;
		for(int i = 0; i< dataSetGrpList.size(); i++){
			tmpDataSetGrp =(IDataSetGrp) dataSetGrpList.elementAt(i);
		
			// Each group takes the protocol name of its first data set; a group with no data sets
			// gets "ByteArraySet".
			if (tmpDataSetGrp.GetDataSetSize()>0){
				tmpds = tmpDataSetGrp.GetDataSet(0);
				tmpDataSetGrp.SetProtocolName(tmpds.GetProtocolName());
			}
			else{
				tmpDataSetGrp.SetProtocolName("ByteArraySet");
			}
		}
	}
	/**
	 * close hidden IDataSet and delete tmp file
	 */
	public void CleanUpHiddenSet(){
		// Closes each hidden-set stream and deletes the file named by its key. A close failure is
		// logged and the delete is still attempted, and a failed delete is only logged. Entries
		// stay in the table afterwards.
		Enumeration keys = this.m_hiddenSetStream.keys();
		String fileName = null;
		DMOutputStream ds = null;
		while (keys.hasMoreElements()) {
			fileName = (String) keys.nextElement();
			ds=(DMOutputStream) this.m_hiddenSetStream.get(fileName);
			try {
				ds.close();
			} catch (Exception e) {
				cat.debug("Can't close " + fileName,e);
			}
			File f = new File(fileName);
			if (f.exists()) {
				if (!f.delete()) {
					cat.debug("Fail to delete " + fileName);
				}
			}
		}
	}
	public void CleanUp()throws IOException{
	}
	abstract public int GetType();

	abstract public void Read(String fileName) throws IOException;
	abstract public void Read(FileInputStream fs) throws IOException;
	abstract public void Write(FileOutputStream fs) throws IOException;
	abstract public void Read(OZDataInputStream dis) throws IOException;
	abstract public void Write(OZDataOutputStream dos) throws IOException;
	abstract public void Write(OZDataOutputStream dos, String name, int mode) throws IOException;
	abstract public void Write(byte[] b,int offset)throws IOException;
		
	abstract public void Close() throws IOException;
	abstract public void SetOutputStream(DMOutputStream oStream);
	/**
	 * write RT HEADER data address to raw data
	 */
	public void WriteRTCacheAddress() throws IOException{
		// Every WriteRTCache method follows this pattern: it does nothing when rtNotCaching is
		// set, otherwise it writes to rawData, or to rawRTData after SetConcurrentFlag. The chosen
		// stream must already be assigned.
		if(rtNotCaching)
			return;
		if( !this.concurrentFlag )
			this.address.WriteRTCache(this.rawData);
		else
			this.address.WriteRTCache(this.rawRTData);
	}
	public void WriteRTCacheInt(int i) throws IOException{
		if(rtNotCaching)
			return;
		if( !this.concurrentFlag )
			this.rawData.writeInt(i);
		else
			this.rawRTData.writeInt(i);
	}
	
	public void WriteRTCacheUTF(String str) throws IOException{
		if(rtNotCaching)
			return;
		if( !this.concurrentFlag )
			this.rawData.writeUTF2(str);
		else
			this.rawRTData.writeUTF2(str);
	}
	public void WriteRTCacheShort(short s)throws IOException{
		if(rtNotCaching)
			return;
		if( !this.concurrentFlag )
			this.rawData.writeShort(s);
		else
			this.rawRTData.writeShort(s);
	}
	public void WriteRTCacheByte(byte bb) throws IOException{
		if(rtNotCaching)
			return;
		if( !this.concurrentFlag )
			this.rawData.writeByte(bb);
		else
			this.rawRTData.writeByte(bb);
	}
	public void WriteRTCache(byte[] b, int offset, int len ) throws IOException{
		if(rtNotCaching)
			return;
		if( !this.concurrentFlag )
			this.rawData.write(b, offset, len);
		else
			this.rawRTData.write(b, offset, len);
	}
	public void WriteCachedDataToOutputStream(OZDataOutputStream out)throws IOException{
		throw new IOException("unsupported");
	}
	public void WriteCachedData(OZDataOutputStream out, int fmt)throws IOException {
		throw new IOException("unsupported");
	}
	public void ReadCachedData(OZDataInputStream in, int fmt)throws IOException {
		// Format 1 defers to the subclass Read. Format 3 reads address, header, body size and
		// records in the order WriteShell and the record writers produce them. Any other format
		// reads nothing.
		if(fmt==1){
			this.Read(in);
		}
		else if (fmt==3){
			ReadAddress(in);
			ReadHeader(in);
			bodySize = in.readInt();
			ReadRecords(in, 3);
		}
	}
	/**
	 * Session IDs are appended in call order with duplicates kept, and the getter returns the same
	 * Vector, not a copy.
	 */
	Vector  dbSessionIDList = new Vector();
	public void addDBSessionID(String s){
		this.dbSessionIDList.addElement(s);
	}
	public Vector getDBSessionIDList(){
		return this.dbSessionIDList;
	}
	
	/** while this flag set to true, RT data will not be written */
	private boolean rtNotCaching=false;
	public void SetRTNotCaching(boolean b){
		this.rtNotCaching = b;
	}
	public boolean GetRTNotCaching(){
		return this.rtNotCaching;
	}
	
	/**
	 * Switches WriteRTCache output to rawRTData for the rest of the object's life, since no method
	 * here clears the flag.
	 */
	public void SetConcurrentFlag() throws IOException{
		this.concurrentFlag=true;
	}
	
	//---------------------------- data print out for debug use
	public void PrintInfo(PrintStream out){
		out.println();
		out.println("<< Data Module Info >>");
		out.println("raw data(body) size : " + this.GetBodySize());
		this.address.PrintInfo(out);
		
		out.println("data set group count: " + this.dataSetGrpList.size());
		IDataSetGrp tmpgrp;
		for(int i = 0; i < dataSetGrpList.size(); i++){
			tmpgrp = (IDataSetGrp) dataSetGrpList.elementAt(i);
			tmpgrp.PrintInfo(out);
		}
		out.println();
	}

	public String ToString(){
		// Unlike PrintInfo, this uses the bodySize field directly, so it shows 0 until a size has
		// been read. Group details are not included.
		String s = (new String())
			.concat("<< Data Module Info>><BR>")
			.concat("raw data(body) size: " + Integer.toString(this.bodySize))
			.concat("<BR>")
			.concat(this.address.ToString())
			.concat("data set group count: " + Integer.toString(this.dataSetGrpList.size()))
			.concat("<BR>");

		IDataSetGrp tmpgrp;
		for(int i = 0; i < dataSetGrpList.size(); i++){
			tmpgrp = (IDataSetGrp) dataSetGrpList.elementAt(i);
		}
		s= s.concat("<BR>");
		return s;
	}
	
	/**
	 * stream read/write
	 */
	abstract public void WriteBody(OZDataOutputStream dos)throws IOException;
	abstract public void ReadBody(OZDataInputStream dis)throws IOException;
}
