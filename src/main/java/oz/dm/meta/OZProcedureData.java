package oz.dm.meta;

/**
 * Holds one named procedure value. isNull takes precedence over data: OZProcedureResultSet checks
 * the flag before it reads the value.
 */
public class OZProcedureData {
	private Object data;
	private boolean nullValue;
	private String name;
	private int type;

	/**
	 * @return Returns the data.
	 */
	public Object getData() {
		return data;
	}

	/**
	 * @param data
	 *            The data to set.
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * @return Returns the nullValue.
	 */
	public boolean isNull() {
		return nullValue;
	}

	/**
	 * @param nullValue
	 *            The nullValue to set.
	 */
	public void setNull(boolean nullValue) {
		this.nullValue = nullValue;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
