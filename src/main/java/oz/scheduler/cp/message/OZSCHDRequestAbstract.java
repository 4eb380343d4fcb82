/*
 * Holds the header shared by all scheduler request messages, and helpers that encode property maps
 * and length-prefixed character strings. The header is a version and a class name, carried over an
 * OZDataInputStream or OZDataOutputStream. Subclasses call super.read or super.write first, so the
 * header comes before their own fields. Each subclass also implements fetchMessage to act on the
 * request and write a reply. readMe wraps read so that an IOException surfaces as a
 * SchedulerException with code 20701000.
 */
package oz.scheduler.cp.message;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;

public abstract class OZSCHDRequestAbstract {
	/**
	 * The id and password default to empty strings and are not part of the header that read and
	 * write handle here.
	 */
	private String id = "";
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	private String password = "";
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	private String className = "";
	public String getClassName() {
		return className;
	}	
	public void setClassName(String className){
		this.className = className;
	}	
	
	private int version = 0;
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}

	public void read(OZDataInputStream in) throws IOException{
		setVersion(in.readInt());
		setClassName(in.readString());
	}
	public void readMe(OZDataInputStream in) throws oz.scheduler.SchedulerException{
		try {
			read(in);		
		} catch (IOException ex) {
			throw new oz.scheduler.SchedulerException(20701000, ex.getMessage());
		}	
	}
	public void write(OZDataOutputStream out) throws IOException{
		out.writeInt(getVersion());
		out.writeString(getClassName());

		out.writeInt(getVersion());
		out.writeString(getClassName());
	}

	public abstract void fetchMessage(OZDataOutputStream out)
		throws oz.scheduler.SchedulerException, IOException;

	/**
	 * Scans the declared fields of IMessageConst for an int field whose value equals functionType
	 * and returns "value : fieldName"; for example, a field holding 27 gives "27 : " followed by
	 * its name. With no match, or if reflection throws, it returns the bare number as text.
	 */
	public static String getTypeName(int functionType){
		Field[] allFields = IMessageConst.class.getDeclaredFields();
		try{
			for(int i=0; i<allFields.length; i++){
				Class cls = allFields[i].getType();
				if(cls.getName().equalsIgnoreCase("int")){
					int val = allFields[i].getInt(IMessageConst.class);
					if(val == functionType){
						return functionType + " : " + allFields[i].getName();
					}
				}
			}			
		}catch(Exception ex){
		}
		return functionType + "";
	}
	
	public void writeProperties(OZDataOutputStream oz,oz.util.SortProperties map) throws IOException{
		Vector keyArray = map.propertyNames();
		Vector data = new Vector();
		// readProperties reads this count first to know how many key and value pairs follow.
		oz.writeInt(map.size());
		String _key = "";
		String _value = "";
		for(int i=0; i<keyArray.size(); i++){
			_key = (String)keyArray.elementAt(i);
			_value = map.getProperty(_key, "");
			oz.writeString(_key);
			oz.writeString(_value);
		}
	}
	public oz.util.SortProperties readProperties(OZDataInputStream oz) throws IOException{
		// A count of zero or less leaves the loop unrun and yields an empty map.
		int size = oz.readInt();
		oz.util.SortProperties map = new oz.util.SortProperties();
		String _key = "";
		String _value = "";
		for(int i=0; i<size; i++){
			_key = oz.readString();
			_value = oz.readString();
			map.setProperty(_key,  _value);
		}
		return map;
	}
	
	/**
	 * Reads an int length, then two bytes per character with the high byte first, so the bytes
	 * 0x00 0x41 give 'A'. A negative value from either read throws EOFException.
	 */
	public String setFileName(OZDataInputStream oz) throws IOException{
		int len = oz.readInt();
		char[] buffer = new char[len];
		for (int i = 0; i < len; i++) {			
			int ch1 = oz.read();
			int ch2 = oz.read();
			if ((ch1 | ch2) < 0) {
				throw new EOFException();
			}
			buffer[i] = (char)((ch1 << 8) + (ch2 << 0));
		}
		String fileName = new String(buffer,0,len);
		return fileName;
	}
}
