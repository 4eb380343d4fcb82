/*
 * Holds the metadata of one dataset field: its name, encoded name, java.sql.Types code, parameter
 * flag, include and update query, filled from an XML attribute list in setAttr. setParent casts
 * the parent to OZDataSet and registers the field with it; getName and getDataModule then go
 * through that dataset, so they need setParent to have run first. Typed value access is left
 * abstract for subclasses, and the FromSession getters forward to those same getters. write sends
 * a header code chosen by getType, then a NAME/TYPE attribute list.
 */
package oz.dm.meta;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.intermediate.IBasicField;
import oz.framework.cp.io.OZDataOutputStream;
import script.server.ScriptCompiler;
import oz.util.OZAttributeList;

/**
 * OZField를 구현하고 있다. 분류 대력게는 아래와 같다.
 * - OZDataSet 에 속하고 OZFieldImpl에 포함.
 *
 * @see oz.dm.meta.OZFieldImpl
 */
public abstract class OZAbstractField implements OZComponent, OZField {
    /**
     * 필드가 속해 있는 OZDataSet
     */
    protected OZDataSet dataSet;
    /**
     * 필드 명을 가진다.
     */
    protected String fldName;
    /**
     * 필드가 일반 필드일 경우에만 사용
     * DataSet에 들어 있는 field 중에 DB에서 값을 가져올 수 있는 기본 필드 의 경우가 해당 된다.
     * Blob, Clob 의 경우도 일단 DB에서 값을 읽을수 있기 테이므로 true 가 된다.
     */
    protected boolean isParameter = false;
    /**
     * Stays the empty string unless setInclude is called or setAttr finds an INCLUDE attribute, so
     * getInclude does not return null on a fresh field.
     */
    protected String include = "";
    protected OZAttributeList backupAttributeList = null;
    protected String updateQueryString = "";

    /**
     * To support include feature
     */
    public String getInclude() {
        return include;
    }

    public void setInclude(String _inc) {
        include = _inc;
    }

    /**
     * 필드에 대한 update query를 리턴한다.
     */
    public String getUpdateQuery() {
        return updateQueryString;
    }

    protected Object value;

    /**
     * 필드값을 설정 한다.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * 객체 생성자.
     */
    protected OZAbstractField() {
    }

    protected int fldType;

    public final void setFieldType(int fType) {
        fldType = fType;
    }

    /**
     * 필드명을 설정한다.
     */
    public final void setFieldName(String fName) {
        fldName = fName;
        // Setting the plain name also resets the encoded name to it, so any value from
        // setEncodingFieldName is lost; call setEncodingFieldName after this, not before.
        encFldName = fldName;
    }

    /**
     * 인코딩이 적용된 필드명을 설정한다.
     */
    public final void setEncodingFieldName(String fieldName) {
        encFldName = fieldName;
    }

    /**
     * 필드의 인코딩이 적용된 필드명 반환
     */
    public final String getEncFieldName() {
        return encFldName;
    }


    /**
     * 새로운 방식의 기본적인 객체 생성(화면 출력용)
     */
    public IBasicField getBCField() {
        IBasicField _field = new IBasicField();
        // The first argument comes from the subclass's getType, so the basic field reflects the
        // concrete field kind along with name, SQL type code and parameter flag.
        _field.SetInfo(getType(), getFieldName(), getFieldType(), getIsParameter());
        return _field;
    }

    /**
     * 필드명을 구한다.
     */
    public final String getFieldName() {
        return fldName;
    }

    /**
     * 필드의 타입을 구한다.
     *
     * @return 필드의 타입
     */
    public final int getFieldType() {
        return fldType;
    }

    /**
     * this fieldType is parametable or not
     */
    public final boolean isParametable() {
        // Only the fifteen codes listed before the first return give true; every other value,
        // including the listed BLOB, CLOB and LONGVARCHAR codes and any code not named at all,
        // reaches the default and gives false. For example Types.VARCHAR yields true and
        // Types.LONGVARCHAR yields false.
        switch (fldType) {
            case java.sql.Types.BIGINT:
            case java.sql.Types.BIT:
            case java.sql.Types.CHAR:
            case java.sql.Types.DECIMAL:
            case java.sql.Types.DOUBLE:
            case java.sql.Types.FLOAT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.NUMERIC:
            case java.sql.Types.REAL:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:
            case java.sql.Types.DATE:
            case java.sql.Types.TIME:
            case java.sql.Types.TIMESTAMP:
            case java.sql.Types.VARCHAR:
                return true;
            //Not Parametable Types
            case java.sql.Types.ARRAY:
            case java.sql.Types.BINARY:
            case java.sql.Types.BLOB:
            case java.sql.Types.CLOB:
            case java.sql.Types.DISTINCT:
            case java.sql.Types.JAVA_OBJECT:
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.STRUCT:
            case java.sql.Types.VARBINARY:
            default:
                return false;
        }
    }

    /**
     * 필드의 풀이름을 구한다.
     * 즉, dataSetName.fieldName
     */
    public final String getName() {
        // Throws NullPointerException if setParent has not set dataSet yet; for a dataset named
        // emp and field id the result is emp.id.
        return dataSet.getName() + "." + getFieldName();
    }

    private final String updateQueryKey = "UPDATE_FIELD_QUERY";

    private String getEncodedAttribute(final AttributeList attributeList, String key) {
        // A missing key gives the empty string, not null, so updateQueryString is never null after
        // setAttr; present values are passed through ScriptCompiler.decodeEscapes.
        String _value = attributeList.getValue(key);
        if (_value == null)
            return "";
        else
            return ScriptCompiler.decodeEscapes(_value);
    }

    /**
     * @param attributeList ODI 정보로부터 가져온 Attribute
     * @see oz.dm.meta.OZComponent#setAttr(org.xml.sax.AttributeList)
     */
    public void setAttr(AttributeList attributeList) {
        fldName = attributeList.getValue("NAME");
	    encFldName = fldName;
        // parseInt throws NumberFormatException when TYPE is absent or not an integer; by then
        // fldName and encFldName are already set, but include, the backup list and the update
        // query are not.
        fldType = Integer.parseInt(attributeList.getValue("TYPE"));

        String tempInclude = attributeList.getValue("INCLUDE");
        if (tempInclude != null) {
            include = tempInclude;
        }

        // fall back to FIELDNAME when NAME is absent
        if (fldName == null) {
            // The stored copy drops FIELDNAME and puts the name under NAME, so getAttr always
            // exposes the field name under NAME whichever key the source used.
            fldName = attributeList.getValue("FIELDNAME");
	        encFldName = fldName;
            backupAttributeList = new OZAttributeList(attributeList);
            backupAttributeList.remove("FIELDNAME");
            backupAttributeList.put("NAME", fldName);
        } else {
            backupAttributeList = new OZAttributeList(attributeList);
        }

        // Read from the original list, not the backup copy, so the FIELDNAME rename above does not
        // affect it.
        updateQueryString = getEncodedAttribute(attributeList, updateQueryKey);
    }

    public AttributeList getAttr() {
        return backupAttributeList;
    }

    /**
     * 필드의 부모를 설정한다.
     */
    public final void setParent(OZComponent parent) {
        // A parent that is not an OZDataSet makes the cast throw ClassCastException before
        // addField runs, so nothing is registered.
        dataSet = (OZDataSet) parent;
        dataSet.addField(this);
    }

    public final OZDataModule getDataModule() {
        // Delegates through the owning dataset, so this also needs setParent first.
        return dataSet.getDataModule();
    }

    /**
     * 정보 가 완전 히 설정되었을때 추가적인 작업을 하기 위해서.
     */
    public void endLoading() {
    }

    /**
     * isParameter 를 설정
     */
    public final void setIsParameter(boolean isparameter) {
        isParameter = isparameter;
    }

    /**
     * isParameter 를 리턴
     */
    public final boolean getIsParameter() {
        return isParameter;
    }

    /**
     * Print all fields information about this Object
     */
    public void PrintInfo(PrintStream infoStream) {
        infoStream.println("<<OZAbstractField Info>>");
        infoStream.println("field name : " + fldName);
        infoStream.println("field type : " + fldType);
        infoStream.println("is parameter : " + isParameter);
        if (dataSet != null) {
        }
        infoStream.println("<</OZAbstractField Info>>");
        infoStream.println();
    }

    /**
     * 필드값 데이터 인터페이스 클래스 ID 값 을 반환한다.
     */
    public int getODI_ClassID() {
        return 0;
    }

    /**
     * JavaScript class ID 값 을 반환한다.
     */
    public int getJavaScriptEventID() {
        return 0;
    }

    /**
     * Follows fldName whenever the name is set by setFieldName or setAttr; setName changes only
     * fldName and leaves this value alone.
     */
    protected String encFldName;


    private OZAttributeList toAttributeList() {
        OZAttributeList attrList = new OZAttributeList();
        // Only the name and type are kept here, so write does not carry include, the update query
        // or any other attribute from setAttr.
        attrList.put("NAME", fldName);
        attrList.put("TYPE", fldType + "");

        return attrList;
    }

    public final void write(OZDataOutputStream outputStream) throws IOException {
        // The header integer depends on the subclass type: getType returning 1 writes 301, any
        // other value writes 303; the attribute list follows right after.
        outputStream.writeInt(getType() == 1 ? 301 : 303);
        toAttributeList().write(outputStream);
    }

    public abstract void _write(PrintStream _println);

    public abstract boolean getBoolean() throws OZBindException;

    public abstract double getDouble() throws OZBindException;

    public abstract float getFloat() throws OZBindException;

    public abstract long getLong() throws OZBindException;

    public abstract int getInt() throws OZBindException;

    public abstract short getShort() throws OZBindException;

    public abstract byte getByte() throws OZBindException;

    public abstract Timestamp getTimestamp() throws OZBindException;

    public abstract Time getTime() throws OZBindException;

    public abstract java.sql.Date getDate() throws OZBindException;

    public abstract String getString() throws OZBindException;


    public abstract boolean isNull();

    public final void setName(String fName) {
        // Unlike setFieldName, this leaves encFldName unchanged, so the two names can differ
        // afterwards.
        fldName = fName;
    }

    public final void setType(int fType) {
        // Same effect as setFieldType; both assign fldType with no check against the codes handled
        // in isParametable.
        fldType = fType;
    }


    public abstract int getType();

    public String getStringFromSession() throws OZBindException {
        // Each FromSession getter defaults to its plain getter, so a subclass that does not
        // override them returns the same value through both paths.
        return getString();
    }

    public java.sql.Date getDateFromSession() throws OZBindException {
        return getDate();
    }

    public Time getTimeFromSession() throws OZBindException {
        return getTime();
    }

    public Timestamp getTimestampFromSession() throws OZBindException {
        return getTimestamp();
    }

    public byte getByteFromSession() throws OZBindException {
        return getByte();
    }

    public short getShortFromSession() throws OZBindException {
        return getShort();
    }

    public int getIntFromSession() throws OZBindException {
        return getInt();
    }

    public long getLongFromSession() throws OZBindException {
        return getLong();
    }

    public float getFloatFromSession() throws OZBindException {
        return getFloat();
    }

    public double getDoubleFromSession() throws OZBindException {
        return getDouble();
    }

    public boolean getBooleanFromSession() throws OZBindException {
        return getBoolean();
    }

}
