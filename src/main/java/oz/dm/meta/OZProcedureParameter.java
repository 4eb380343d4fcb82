package oz.dm.meta;

import org.xml.sax.AttributeList;

/**
 * DBMS Procedure Parameter를 표현하이 위한 클래스
 *
 */
public class OZProcedureParameter extends OZAbstractComponent {
	/**
	 * Parameter directions
	 */
	public static final int Input = 1;
	/**
	 * Direction codes run from 1 to 4. An unparseable DIRECTION falls back to Input.
	 */
	public static final int Output = 2;
	public static final int InputOutput = 3;
	public static final int ReturnValue = 4;

	private int dataType;
	private String dataTypeName;
	private int direction;
	private boolean nullValue;
	private String value;
	/**
	 * -1 means no register index has been assigned yet.
	 */
	private int registerIndex = -1;
	private boolean validParam = false;
	private boolean selected = false;

	private OZProcedureDataSet dataSet;

	public OZProcedureParameter() {
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the dataType.
	 */
	public int getDataType() {
		return dataType;
	}

	/**
	 * @param dataType The dataType to set.
	 */
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return Returns the dataTypeName.
	 */
	public String getDataTypeName() {
		return dataTypeName;
	}

	/**
	 * @param dataTypeName The dataTypeName to set.
	 */
	public void setDataTypeName(String dataTypeName) {
		this.dataTypeName = dataTypeName;
	}

	/**
	 * @return Returns the direction.
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * @param direction The direction to set.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * @return Returns the nullValue.
	 */
	public boolean isNull() {
		return nullValue;
	}

	/**
	 * @param nullValue The nullValue to set.
	 */
	public void setIsNull(boolean nullValue) {
		this.nullValue = nullValue;
	}

	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return Returns the registerIndex.
	 */
	public int getRegisterIndex() {
		return registerIndex;
	}

	/**
	 * @param registerIndex The registerIndex to set.
	 */
	public void setRegisterIndex(int registerIndex) {
		this.registerIndex = registerIndex;
	}

	/**
	 * @return Returns the validParam.
	 */
	public boolean isValidParam() {
		return validParam;
	}

	/**
	 * @param validParam The validParam to set.
	 */
	public void setValidParam(boolean vaildParam) {
		this.validParam = vaildParam;
	}

	/**
	 * @return Returns the selected.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected The selected to set.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/*
	 * @see OZAbstractComponent#getDataModule()
	 */
	public OZDataModule getDataModule() {
		return dataSet.getDataModule();
	}

	/*
	 * @see OZAbstractComponent#setAttr(org.xml.sax.AttributeList)
	 */
	public void setAttr(AttributeList attr) {
		super.setAttr(attr);

		String strValue = attr.getValue("TYPE");
		try {
			// A missing TYPE also lands here, because parseInt(null) throws NumberFormatException.
			// The type then becomes Types.OTHER.
			setDataType(Integer.parseInt(strValue));
		} catch (Exception e) {
			cat.error("Invalid data type - " + strValue);
			setDataType(java.sql.Types.OTHER);
		}

		setDataTypeName(attr.getValue("TYPENAME"));

		strValue = attr.getValue("DIRECTION");
		try {
			setDirection(Integer.parseInt(strValue));
		} catch (Exception e) {
			cat.error("Invalid direction - " + strValue);
			setDirection(Input);
		}

		setValue(attr.getValue("VALUE"));
		// Only a case-insensitive "true" sets the flag. A missing attribute leaves it false.
		setIsNull(("true".equalsIgnoreCase(attr.getValue("ISNULL"))));
		setSelected("true".equalsIgnoreCase(attr.getValue("ISSELECTED")));
	}

	/*
	 * @see OZAbstractComponent#setParent(OZComponent)
	 */
	public void setParent(OZComponent node) {
		// A null parent is rejected. A non-null parent that is not an OZProcedureDataSet is
		// ignored and leaves dataSet unset, and getDataModule needs dataSet.
		if (null == node)
			throw new NullPointerException("Procedure parameter should be a child of procedure data set. ");

		if (node instanceof OZProcedureDataSet) {
			this.dataSet = (OZProcedureDataSet) node;
			((OZProcedureDataSet) node).addParameter(this);
		}
	}

	/*
	 * @see OZAbstractComponent#endLoading()
	 */
	public void endLoading() {
	}
}
