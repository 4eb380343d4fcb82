/*
 * Parses the string from the evaluated child into a Date and pushes it, using the public pattern
 * and time zone fields set outside execute. Any exception thrown while building the formatter or
 * parsing is wrapped in a runtime script error that carries its text.
 */
package script.server;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class ParseDateOperator extends ScriptNode {
  
  public ParseDateOperator(ScriptParser p, int id) {
    super(p, id);
  }

  public String pattern = null;
  public String timeZoneId = null;
  
  public void execute() throws ScriptExecutionException {
    
    Object value = null;
    int index=0;
    
    getChild(index++).execute();
    value = parser.stack.pop();
    String dateValue = null;
    
    try {
      // A non-String value makes this cast throw ClassCastException, which is reported as a script
      // error.
      dateValue = (String)value;
    } catch (Exception e) {
      throw new ScriptExecutionException( 
        line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
        parser.scriptName+": parseDate: 1th argument must be String: '" + value + "'" );      
    }
    
    try {

      SimpleDateFormat df = null;
  
      if (this.pattern != null) {
        df = new SimpleDateFormat(this.pattern);
      } else {
        // Without a pattern, SimpleDateFormat uses the default pattern of the default locale.
        df = new SimpleDateFormat();
      }

      ParsePosition pp = new ParsePosition(0);
      
      if (this.timeZoneId != null) {
        df.setTimeZone(TimeZoneLookup.findTimeZone(this.timeZoneId)); 
      }

      // With a ParsePosition, parse starts at index 0 and returns null instead of throwing when
      // the text does not match, so a null can be pushed.
      parser.stack.push(df.parse(dateValue, pp));
      
    } catch (Exception e) {
      throw new ScriptExecutionException( 
          line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
          parser.scriptName+": parseDate: " + e );      
    }      
    
  }

}
