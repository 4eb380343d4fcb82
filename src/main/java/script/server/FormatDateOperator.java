/*
 * Pops a date from the evaluated child and pushes it as text, formatted with the pattern and
 * optional time zone in the public fields, which are set outside execute.
 */
package script.server;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatDateOperator extends ScriptNode {
  
  public FormatDateOperator(ScriptParser p, int id) {
    super(p, id);
  }

  /**
   * When the pattern is null the result is Date.toString() in the JVM default time zone, and
   * timeZoneId is used only when a pattern is set.
   */
  public String pattern = null;
  public String timeZoneId = null;
  
  public void execute() throws ScriptExecutionException {
    
    Object value = null;
    int index=0;
    
    getChild(index++).execute();
    value = parser.stack.pop();
    Date dateValue = null;
    
    try {
      dateValue = (Date)value;
    } catch (Exception e) {
      throw new ScriptExecutionException( 
        line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
        parser.scriptName+": formatDate: 1th argument must be 'Date' type: '" + value + "'" );      
    }
    
    if (this.pattern != null) {
      SimpleDateFormat df = new SimpleDateFormat(this.pattern);
      
      if (this.timeZoneId != null) {
        df.setTimeZone(TimeZoneLookup.findTimeZone(this.timeZoneId)); 
      }

      parser.stack.push(new String(df.format(dateValue)) );
    } else {
      parser.stack.push(new String(dateValue.toString()) );
    }


    
  }

}
