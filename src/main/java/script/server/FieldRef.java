/*
 * Pushes the current value of a data field onto the parser stack. With no dataset selected on the
 * parser, the field is found by table and field name in the parser's data module and read from the
 * session. Otherwise it comes from the selected dataset. Either way, the raw string and the
 * field's type code go through FieldReference.convertFieldValue. Two static helpers split a dotted
 * name and test a combined name against a list of targets.
 */
package script.server;

import oz.dm.OZBindException;
import oz.dm.hc.HCField;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;

/**
*   "field"
*/
public class FieldRef extends ScriptNode
{
	String fullName;
	String sourceName;
	String tableName;
	String fieldName;
	boolean resolved;
	int fieldType;
	
	public FieldRef(ScriptParser p,int i){super(p,i);}
	
	public void execute() throws ScriptExecutionException
	{
		String v = null;
		if(super.parser.dataSet == null) {
			// tableName and fieldName must be set before execute runs; a missing table or field is
			// reported with error kind 3.
			OZDataSet dataSet = super.parser.dataModule.getDataSet(tableName);
			if(dataSet == null) {
				throw new ScriptExecutionException(super.line, super.column, 3,"unknown table or table is null: " + tableName);
			}
			OZField ozf = dataSet.getField(fieldName);
			if(ozf == null) {
				throw new ScriptExecutionException(super.line, super.column, 3,"unknown field or field is null[OZField]: " + fieldName);
			}
			try {
				// fieldType is stored on the node as a side effect and overwritten on every run.
				fieldType = ozf.getFieldType();
				v = ozf.getStringFromSession();
			}catch(OZBindException ex) {
				// Binding failures surface as script errors that keep the library's message.
				throw new ScriptExecutionException(super.line, super.column, 3,ex.getMessage());
			}
			super.parser.stack.push(FieldReference.convertFieldValue(super.parser.scriptName,fieldName,v,fieldType,super.line,super.column, null, ozf));
			
		} else {
			// This check cannot fire here, since this branch runs only when dataSet is not null.
			if(super.parser.dataSet == null) {
				throw new ScriptExecutionException(super.line, super.column, 3,"HCDataSet is null. you must select a dataset: ");
			}
			HCField hcf = super.parser.dataSet.getField(fieldName);	// HCDataSet
			if(hcf == null) {
				throw new ScriptExecutionException(super.line, super.column, 3,"unknown field of field is null[HCField]: " + fieldName);
			}
			fieldType = hcf.getFieldType();
			v = hcf.getString();
			// The converter receives whichever source field was used, the dataset field here and
			// the session field in the other branch, with the other argument null.
			super.parser.stack.push(FieldReference.convertFieldValue(super.parser.scriptName,fieldName,v,fieldType,super.line,super.column, hcf, null));
		}
	}
	
	/**
	 * Splits at the first dot found from index 1 on, so a leading dot is not a separator: "T.F"
	 * gives {"T","F"}, "a.b.c" gives {"a","b.c"}, ".x" and "x" give {null,".x"} and {null,"x"}.
	 */
	public static String[] splitName(String name)
	{
		String[] tmp = new String[2];
		int n;
		if ((n = name.indexOf(".",1)) > 0){
			tmp[0] = name.substring(0,n);
			tmp[1] = name.substring(n+1,name.length());
		}else{
			tmp[0] = null;
			tmp[1] = name;
		}
		return tmp;
	}
	
	/**
	 * A null target list matches everything. Null name parts become empty and are joined with no
	 * separator, so source "S", table "T" and field "F" match only the target "STF". An empty list
	 * returns false.
	 */
	static boolean matchesAny(String[] targets,String sourceName ,String tableName,String fieldName)
	{
		int i;
		String individualName;
		if (targets==null) return true;
		if (sourceName==null) sourceName = "";
		if (tableName==null) tableName = "";
		if (fieldName==null) fieldName = "";
		individualName = sourceName + tableName+ fieldName;
		
		boolean hit = false;
		for (i=0;i < targets.length;i++)
		{
			if (targets[i].equals(individualName))
			{ hit = true; break;}
		}
		return hit;
	}

}
