package oz.dm.meta;

import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.framework.cp.io.OZDataOutputStream;

/**
 *          FieldType : 컬럼의 데이터 형
 *                            <br>
 *          type : 설계기에서 정의된 필드의 타입.
 */

public interface OZField {

	/**
	 * Values returned by getType.
	 */
	int DATA = 1;
	int CALCULEATED = 2;

	/**
	 * OZ Field의 type을 반환한다. 1. DATA field 2. CALCULATED field
	 */
	public int getType();

	/**
	 * OZ Field의 name를 반환한다.
	 */
	public String getFieldName();

	/**
	 * OZ Field의 Field type을 반환한다.
	 */
	public int getFieldType();

	/**
	 * OZ Field의 값이 NULL일 때 true를 반환한다.
	 */
	public boolean isNull();

	/**
	 * 해당 필드가 Parameterable한지에 대한 정보를 갖는다.
	 */
	public boolean isParametable();

	/***************************************************************************
	 * def : 모든 데이터필드에서 String을 뽑아낸다.
	 **************************************************************************/
	public String getString() throws OZBindException;

	/**
	 * HttpSession으로부터 값을 가져온다.
	 * 
	 * @exception OZBindException */
	public String getStringFromSession() throws OZBindException;

	/**
	 * Session counterparts of the typed getters below. Like getStringFromSession, they read the
	 * value from the HttpSession.
	 */
	public Date getDateFromSession() throws OZBindException;

	public Time getTimeFromSession() throws OZBindException;

	public Timestamp getTimestampFromSession() throws OZBindException;

	public byte getByteFromSession() throws OZBindException;

	public short getShortFromSession() throws OZBindException;

	public int getIntFromSession() throws OZBindException;

	public long getLongFromSession() throws OZBindException;

	public float getFloatFromSession() throws OZBindException;

	public double getDoubleFromSession() throws OZBindException;

	public boolean getBooleanFromSession() throws OZBindException;

	/**
	 * Typed reads of the field value. Every conversion failure is reported as OZBindException.
	 */
	public Date getDate() throws OZBindException;

	public Time getTime() throws OZBindException;

	public Timestamp getTimestamp() throws OZBindException;

	public byte getByte() throws OZBindException;

	public short getShort() throws OZBindException;

	public int getInt() throws OZBindException;

	public long getLong() throws OZBindException;

	public float getFloat() throws OZBindException;

	public double getDouble() throws OZBindException;

	public boolean getBoolean() throws OZBindException;

	/**
	 * SAX attribute list the field was set up from.
	 */
	AttributeList getAttr();
	
	public void setAttr(AttributeList attr);
	
	public void setInclude(String include);

	/**
	 * OZ Field 를 stream에 write한다.
	 */
	public void write(OZDataOutputStream ozdo) throws IOException;

	public void setName(String newname);

	public void setType(int newtype);

	public void setValue(Object obj);

}
