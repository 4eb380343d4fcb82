package oz.dm.intermediate;

/**
 * One field value of the row a data set is writing: the field's name, its SQL type and its value.
 */
public class RowData {
	public String tag;
	public int dataType;
	public Object value;

	public RowData(String tag, int dataType, Object value) {
		Set(tag, dataType, value);
	}

	/**
	 * Both the constructor and callers go through here, so one instance can be filled again in
	 * place for another field.
	 */
	public void Set(String tag, int dataType, Object value) {
		this.tag = tag;
		this.dataType = dataType;
		this.value = value;
	}
}
