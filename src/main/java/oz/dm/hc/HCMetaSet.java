/*
 * Holds the two field arrays that describe a set's layout, data fields and calculated fields, and
 * reads and writes them. Read decodes two count-prefixed field lists, choosing a field class per
 * SQL type: protocol "ByteArraySet" gets the per-type classes of createCalcField, any other
 * protocol the smaller set in createDataField. Write emits each count and asks each field to write
 * itself, writing a count of 0 for a null array. PrintInfo and ToString render the arrays for
 * debugging.
 */
package oz.dm.hc;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.Types;
import java.util.ArrayList;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class HCMetaSet
{
	/**
	 * Both arrays stay null until set or read; Write and PrintInfo treat null as absent.
	 */
	private BasicField[] dataFields = null;
	private BasicField[] calcFields = null;

	public HCMetaSet()
	{
	}

	/**
	 * 
	 * @param out
	 */
	public void SetDataFields(BasicField[] out)
	{
		dataFields = out;
	}

	/**
	 * 
	 * @param out
	 */
	public void SetCalcFields(BasicField[] out)
	{
		calcFields = out;
	}

	public BasicField[] GetDataFields()
	{
		return dataFields;
	}

	public BasicField[] GetCalcFields()
	{
		return calcFields;
	}

	/**
	 * 
	 * @param sefo
	 * @param SQLType
	 * @return
	 */
	private BasicField createDataField(int sefo, int SQLType)
	{
		// Every numeric and date/time type shares BasicStringField2 here, binary types get
		// BasicBinaryField, and every other type, listed or not, gets BasicStringField.
		switch(SQLType)
		{
			case Types.REAL:

			case Types.BIT:
			case Types.BIGINT:
			case Types.SMALLINT:
			case Types.TINYINT:

			case Types.INTEGER:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.DECIMAL:
			case Types.NUMERIC:

			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return new BasicStringField2(sefo, SQLType);

			case Types.BINARY:
			case Types.BLOB:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				return new BasicBinaryField(sefo, SQLType);

			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return new BasicStringField(sefo, SQLType);

			default:
				return new BasicStringField(sefo, SQLType);
		}
	}

	/**
	 * 
	 * @param sefo
	 * @param SQLType
	 * @return
	 */
	private BasicField createCalcField(int sefo, int SQLType)
	{
		// Gives most types their own class: TINYINT and SMALLINT both get BasicSmallField and REAL
		// gets BasicFloatField, while DECIMAL and NUMERIC stay BasicStringField2 as in
		// createDataField; unknown types fall back to BasicStringField.
		switch(SQLType)
		{
			case Types.BIT:
				return new BasicBooleanField(sefo, SQLType);

			case Types.TINYINT:
				return new BasicSmallField(sefo, SQLType);

			case Types.BIGINT:
				return new BasicLongField(sefo, SQLType);

			case Types.INTEGER:
				return new BasicIntField(sefo, SQLType);

			case Types.DOUBLE:
			case Types.FLOAT:
				return new BasicDoubleField(sefo, SQLType);

			case Types.DECIMAL:
			case Types.NUMERIC:
				return new BasicStringField2(sefo, SQLType);

			case Types.REAL:
				return new BasicFloatField(sefo, SQLType);

			case Types.SMALLINT:
				return new BasicSmallField(sefo, SQLType);

			case Types.DATE:
				return new BasicDateField(sefo, SQLType);

			case Types.TIME:
				return new BasicTimeField(sefo, SQLType);

			case Types.TIMESTAMP:
				return new BasicTimestampField(sefo, SQLType);

			case Types.BINARY:
			case Types.BLOB:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				return new BasicBinaryField(sefo, SQLType);

			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return new BasicStringField(sefo, SQLType);

			default:
				return new BasicStringField(sefo, SQLType);
		}
	}

	/**
	 * 
	 * @param in
	 * @param gatheringFlag
	 * @return
	 * @throws IOException
	 */
	private BasicField readField(
		OZDataInputStream in,
		int gatheringFlag)
		throws IOException
	{
		// Each field entry is an int sefo, an int SQL type code, a UTF2 name and a parameter flag,
		// read in that order.
		int sefo = in.readInt();
		int SQLType = in.readInt();
		String name = in.readUTF2();
		boolean isParam = in.readBoolean();
		
		
		// A sefo of 2 carries one more UTF2 string, the expression, and yields an
		// HCCalculatedField whatever the gathering flag.
		if (sefo == 2) 
		{
			String expression = in.readUTF2();
			
			HCCalculatedField ccf = new HCCalculatedField(SQLType);
			ccf.setExpression(expression);
			ccf.setFieldName(name);
			ccf.setIsParameter(isParam);
			
			return ccf;
			
		}
		
		
		BasicField tempField = null;
		// Flag 2 (any protocol but ByteArraySet) selects createDataField; any other flag selects
		// createCalcField.
		if ( gatheringFlag == 2 )
		{
			tempField = createDataField(sefo, SQLType);
		}
		else
		{		
			tempField = createCalcField(sefo, SQLType);
		}
		tempField.setFieldName(name);
		tempField.setIsParameter(isParam);
		return tempField;
	}

	/**
	 * Reads a field count followed by that many fields.
	 * @param in
	 * @param gatheringFlag
	 * @return
	 * @throws IOException
	 */
	private BasicField[] readFields(
		OZDataInputStream in,
		int gatheringFlag)
		throws IOException
	{
		int size = in.readInt();
		// A negative count is rejected; a count of 0 yields an empty array, never null.
		if(size < 0)
			throw new IOException("invalid field count: " + size);

		ArrayList fields = new ArrayList();
		for(int i = 0; i < size; i++)
		{
			fields.add(readField(in, gatheringFlag));
		}
		return (BasicField[])fields.toArray(new BasicField[fields.size()]);
	}

	/**
	 * Read Meta Data
	 * @param in
	 * @param protocolName
	 * @throws IOException
	 */
	public void Read(OZDataInputStream in, String protocolName)
		throws IOException
	{
		// Data fields are read before calc fields, the order Write emits them, and both lists use
		// the same gathering flag; protocolName must not be null since equals is called on it.
		int gatheringFlag = 2;

		if(protocolName.equals("ByteArraySet"))
		{
			gatheringFlag = 1;
		}
		
		// read data field
		dataFields = readFields(in, gatheringFlag);
		
		// read calc field
		calcFields = readFields(in, gatheringFlag);
	}

	/**
	 * Write Meta Data
	 * @param out
	 * @throws IOException
	 */
	public void Write(OZDataOutputStream out) throws IOException
	{

		if(dataFields != null)
		{
			out.writeInt(dataFields.length);

			for(int i = 0; i < dataFields.length; i++)
				dataFields[i].Write(out);
		}
		else
		{
			// A null array is written as count 0, so after a round trip through Read it comes back
			// as an empty array rather than null.
			out.writeInt(0);
		}

		if(calcFields != null)
		{
			out.writeInt(calcFields.length);

			for(int i = 0; i < calcFields.length; i++)
				calcFields[i].Write(out);
		}
		else
		{
			out.writeInt(0);
		}
	}

	/**
	 * Print Meta Data
	 * @param ps
	 */
	public void PrintInfo(PrintStream ps)
	{
		ps.println();
		ps.println("<< Meta Data Info >>");

		// A null array prints neither its heading nor any fields.
		if(dataFields != null)
		{
			ps.println("<< data field info >>");

			for(int i = 0; i < dataFields.length; i++)
				dataFields[i].PrintInfo(ps);
		}

		if(calcFields != null)
		{
			ps.println("<< calc field info >>");

			for(int i = 0; i < calcFields.length; i++)
				calcFields[i].PrintInfo(ps);
		}
		ps.println();
	}

	/**
	 * Returns only an HTML-style heading string with <BR> breaks, adding a section heading for
	 * each non-null array.
	 */
	public String ToString()
	{

		String temp = new String();
		temp = temp.concat("<< Meta Data Info >><BR>");

		if(dataFields != null)
		{
			temp = temp.concat("<< data field info >><BR>");

			for(int i = 0; i < dataFields.length; i++)
			{
			}
		}

		if(calcFields != null)
		{
			temp = temp.concat("<< calc field info >><BR>");

			for(int i = 0; i < calcFields.length; i++)
			{
			}
		}
		temp = temp.concat("<BR>");

		return temp;
	}
}
