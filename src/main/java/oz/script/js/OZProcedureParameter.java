/*
 * Rhino host object that mirrors a stored-procedure parameter for scripts. Each jsGet_/jsSet_ pair
 * exposes one public field as a script property, following Rhino's ScriptableObject naming
 * convention. One constructor copies an oz.dm.meta.OZProcedureParameter into this script object,
 * and getClone copies the fields back out into a new model object.
 */
package oz.script.js;

import ozs.org.mozilla.javascript.ScriptableObject;

public class OZProcedureParameter extends ScriptableObject
{
  public String Name;
  public int DataType;
  public String DataTypeName;
  public int Direction;
  public boolean IsNull;
  public boolean Selected;
  public String Value;

  public String getClassName()
  {
    // This is the class name scripts see for the object.
    return "OZProcedureParameter";
  }

	/**
	 * Copies every field when given another OZProcedureParameter. Any other argument leaves the
	 * defaults: null strings, 0 for the ints and false for the flags.
	 */
	public void jsConstructor(Object obj)
	{
		if(obj instanceof OZProcedureParameter)
		{
			Name = ((OZProcedureParameter)obj).Name;
			DataType = ((OZProcedureParameter)obj).DataType;
			DataTypeName = ((OZProcedureParameter)obj).DataTypeName;
			Direction = ((OZProcedureParameter)obj).Direction;
			IsNull = ((OZProcedureParameter)obj).IsNull;
			Selected = ((OZProcedureParameter)obj).Selected;
			Value = ((OZProcedureParameter)obj).Value;
		}
	}

	public String jsGet_Name() { return Name; }
	public void jsSet_Name(String value) { Name = value; }

	public int jsGet_DataType() { return DataType; }
	public void jsSet_DataType(int value) { DataType = value; }

	public String jsGet_DataTypeName() { return DataTypeName; }
	public void jsSet_DataTypeName(String value) { DataTypeName = value; }

	public int jsGet_Direction() { return Direction; }
	public void jsSet_Direction(int value) { Direction = value; }

	public boolean jsGet_IsNull() { return IsNull; }
	public void jsSet_IsNull(boolean value) { IsNull = value; }

	public boolean jsGet_Selected() { return Selected; }
	public void jsSet_Selected(boolean value) { Selected = value; }

	public String jsGet_Value() { return Value; }
	public void jsSet_Value(String value) { Value = value; }

  /**
   * Rhino's defineClass requires a public no-argument constructor.
   */
  public OZProcedureParameter()
  {
  }
  public OZProcedureParameter(oz.dm.meta.OZProcedureParameter p)
  {
    Name = p.getName();
    DataType = p.getDataType();
    DataTypeName = p.getDataTypeName();
    Direction = p.getDirection();
    IsNull = p.isNull();

    Selected = p.isSelected();
    Value = p.getValue();
  }
  /**
   * Builds a fresh model object on each call. The String fields are shared with it rather than
   * copied character by character.
   */
  public oz.dm.meta.OZProcedureParameter getClone()
  {
    oz.dm.meta.OZProcedureParameter p = new oz.dm.meta.OZProcedureParameter();
    p.setName(Name);
    p.setDataType(DataType);
    p.setDataTypeName(DataTypeName);
    p.setDirection(Direction);
    p.setIsNull(IsNull);
    p.setSelected(Selected);
    p.setValue(Value);
    return p;
  }
}
