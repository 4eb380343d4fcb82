/*
 * Builds error-message strings that start with a bracketed error code, adding module, component,
 * set name or query depending on the overload.
 */
package oz;

public class Helper {
	
	public final static String msg(int code, String module, String comp  , String source, String query) {
		StringBuffer strHelp = new StringBuffer();
		
		// E.g. msg(5, "m", "c", "s", "q") gives "[Error Code :5] m", then "[ c Set Name : s ]" and
		// "[Query : q]" on their own lines, ending in a newline.
		strHelp.append("[Error Code :" + code +"] " + module );
		strHelp.append("\n[ " + comp + " Set Name : " + source + " ]\n");
		strHelp.append("[Query : " + query + "]\n");
		
		return strHelp.toString();
	}
	
	public final static String msg(int code, String module, String compName, String name) {
		StringBuffer strHelp = new StringBuffer();
		
		strHelp.append("[Error Code :" + code +"] [" + module + "] [Component Name : " + compName + 
				"] " + name);
		
		return strHelp.toString();
	}
	
	public final static String msg(int code, String compName, String name) {
		StringBuffer strHelp = new StringBuffer();		
		
		strHelp.append("[Error Code :" + code +"] [Component Name : " + compName + "] " + name);
		
		return strHelp.toString();
	}
	
	public final static String msg(int code, String name) {
		StringBuffer strHelp = new StringBuffer();
		
		strHelp.append("[Error Code :" + code + "] " + name);
		
		return strHelp.toString();
	}
}
