/*
 * Describes one field of a data module: its format kind (data or calculated), name, type code,
 * parameter flag and, for calculated fields, an expression. Read, Write and WriteCache all use the
 * same order: fmtType, fieldType, name, parameter flag, then expr only when fmtType is CALC_FIELD.
 * Changing one of them means changing the others. PrintInfo and ToString produce plain-text and
 * <BR>-separated dumps of the same values.
 */
package oz.dm.intermediate;

import java.io.IOException;
import java.io.PrintStream;

import oz.dm.stream.DMOutputStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class IBasicField {
	public static final int DATA_FIELD =1;
	public static final int CALC_FIELD =2;


	//Field format type (data field/calc field)
	private int fmtType;
	//field name
	private String fieldName;
	//field type
	private int fieldType;
	//indicate this field is parameter field
	private boolean isParameter = false;
	//calculate expression
	private String expr;

	public void SetFmtType(int type) {
		fmtType = type;
	}

	public void SetFieldName(String name) {
		fieldName = name;
	}

	public void SetFieldType(int type) {
		fieldType = type;
	}

	public void SetIsParameter(boolean param) {
		isParameter = param;
	}

	public void SetExpr(String exp) {
		expr = exp;
	}


	public int GetFmtType() {
		return fmtType;
	}

	public String GetFieldName() {
		return fieldName;
	}

	public int GetFieldType() {
		return fieldType;
	}

	public boolean GetIsParameter() {
		return isParameter;
	}

	public String GetExpr() {
		return expr;
	}

	/**
	 * Leaves expr untouched; calculated fields need a separate SetExpr call.
	 */
	public void SetInfo (int fmt_type, String name, int type, boolean is_param) {
		fmtType = fmt_type;
		fieldName = name;
		fieldType = type;
		isParameter = is_param;
	}
		

	
	/**
	 * expr is read only for CALC_FIELD, so for other kinds it keeps whatever value it had before.
	 */
	public void Read(OZDataInputStream in) throws IOException {
		fmtType = in.readInt();
		fieldType = in.readInt();
		fieldName = in.readUTF2();
		isParameter = in.readBoolean();
		
		if (fmtType == CALC_FIELD) 
			expr = in.readUTF2();
	}
	/**
	 * Must match Read's order exactly, or later fields in the stream are misread.
	 */
	public void Write(OZDataOutputStream out) throws IOException {
		out.writeInt(fmtType);
		out.writeInt(fieldType);
		out.writeUTF2(fieldName);
		out.writeBoolean(isParameter);
		if (fmtType == CALC_FIELD) 
			out.writeUTF2(expr);
	}

	/**
	 * Uses the same layout as Write, targeting a DMOutputStream.
	 */
	public void WriteCache(DMOutputStream output) throws IOException {
		output.writeInt (fmtType );
		output.writeInt( fieldType );
		output.writeUTF2 (fieldName );
		output.writeBoolean( isParameter );

		if ( fmtType == CALC_FIELD ) {
			output.writeUTF2( expr );
		}

	}


	public void PrintInfo(PrintStream p) {
		p.println();
		p.println("<< Basic Field Info >>");
		p.println("field name : "+fieldName);
		p.println("field type : "+fieldType);
		p.println("is parameter : "+isParameter);
		p.println("expression : "+expr);
		// Any fmtType other than DATA_FIELD is printed as a calc field, including 0 when the type
		// was never set.
		if (fmtType == DATA_FIELD) 
			p.println("fmtType : data field");
		else
			p.println("fmtType : calc field");
		p.println();
	}

	/**
	 * Each value is followed by <BR>, and isParameter is shown as TRUE or FALSE; as in PrintInfo,
	 * any fmtType other than DATA_FIELD is labelled calc field.
	 */
	public String ToString() {
		String result = new String();
		result = result.concat("<< Basic Field Info >>");
		result = result.concat("<BR>");
		result = result.concat("field name: "+ fieldName + "<BR>");
		result = result.concat("field type: "+Integer.toString(fieldType) + "<BR>");
		String param="FALSE";
		
		if (isParameter) param = "TRUE";  

		result = result.concat("is parameter: "+ param + "<BR>");
		result = result.concat("expression: "+ expr + "<BR>");
		if (fmtType == DATA_FIELD) 
			result = result.concat("fmtType: data field<BR>");
		else
			result = result.concat("fmtType: calc field<BR>");
		
		result = result.concat("<BR>");

		return result;
	}
}
