/*
 * Holds one named parameter as plain public fields. The type defaults to `Types.VARCHAR` and the
 * description to empty. The no-argument constructor gives empty name and value.
 */
package oz.dm;

import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Types;

/**
* available parameters Set(Name - Value set).<br>
 */
public class Parameter implements java.io.Serializable {
    static final long serialVersionUID = 4353921262927782000L;
    public String   name;
    public String   value;
    public String   fxItemName;
    public boolean  isFxParameter;
	public int 	    type = Types.VARCHAR;
	public String 	desc = "";
	public String   frameworkURL;
    public String   paramcharSet;


	public Parameter() {
		this("", "");
	}

	public Parameter(String n, String v){
		name = n;
		value = v;
	}

	public Parameter(String n, String v, int t, String d){
		name = n;
		value = v;
		type = t;
		desc = d;
	}

	/**
	 * For a=1, b=2 this gives " 2{a = 1, b = 2} ": the last comma becomes `}` and a trailing space
	 * remains. An empty array gives " 0{}".
	 */
	public static final String toString(Parameter[] params) {
		StringBuffer sb = new StringBuffer(params.length * 20);
		sb.append(' ').append(params.length).append('{');
		for (int i=0; i<params.length; ++i) {
			sb.append(params[i].name).append(" = ").append(params[i].value).append(", ");
		}
		if(params.length != 0){
			sb.setCharAt(sb.length()-2,'}');
		}else{
			sb.append('}');
		}
		return sb.toString();
	}

	public void PrintInfo(PrintStream out)
    {
        out.println("<< parameter info >>");
        out.println("param name: " + this.name);
        out.println("param value: " + this.value);
        out.println();
    }
}
