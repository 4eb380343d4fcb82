/*
 * Describes one field by a kind code, a field type and a name, with an expression carried only for
 * kind 2, and writes or reads that description on an OZ data stream. send and read use the same
 * order: type, field type, name, then the expression when type is 2.
 */
package oz.dm.binded;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class BCBasicField {
	private int type;
	private String fieldName;
	private int fieldType;
	private String expression;
	/**
	 * Leaves type and field type at 0 and name and expression null.
	 */
	public BCBasicField() {  }
	public BCBasicField(int type, String fieldName, int fieldType)
	{
		this.type = type;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}


	public final int getType() { return type; }
	public final int getFieldType() { return fieldType; }
	public final String getFieldName() { return fieldName; }

	public final void setFieldType(int ft) { this.fieldType = ft; }
	public final void setFieldName(String fn)
	{
		this.fieldName = fn;
	}
	public final void setExpression(String exp) { this.expression = exp; }
	public final String getExpression() { return expression; }

	public final void send(OZDataOutputStream dataWriter) throws IOException
	{
		dataWriter.writeInt(getType());
		dataWriter.writeInt(getFieldType());
		dataWriter.writeUTF2(getFieldName());
		// type 2 also carries an expression
		if(getType() == 2) {
			dataWriter.writeUTF2(getExpression());
		}
	}

	public static final BCBasicField read(OZDataInputStream dataReader) throws IOException
	{
		int type = dataReader.readInt();
		int ft = dataReader.readInt();
		String fn = dataReader.readUTF2();
		BCBasicField bf = new BCBasicField(type, fn, ft);
		if(type == 2) {
			bf.setExpression(dataReader.readUTF2());
		}
		return bf;
	}
}
