/*
 * Pops a numeric value from the evaluated child and pushes it formatted with the DecimalFormat
 * pattern in the public pattern field; a non-number or a missing pattern raises a runtime script
 * error.
 */
package script.server;

import java.text.DecimalFormat;
import java.text.Format;

public class FormatNumberOperator extends ScriptNode {
  
  public FormatNumberOperator(ScriptParser p, int id) {
    super(p, id);
  }

  public String pattern = null;
  
  public void execute() throws ScriptExecutionException {
    
    Object value = null;
    int index=0;
    
    getChild(index++).execute();
    value = parser.stack.pop();
    
    if (!(value instanceof Number)) {
      throw new ScriptExecutionException( 
        line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
        parser.scriptName+": formatNumber: 1th argument must be 'double' or 'int' type: '" + value + "'" );      
    }
    
    
    if (this.pattern != null) {
      Format df = new DecimalFormat(this.pattern);

      // Doubles are formatted as double, and every other Number is cast to Integer; in an English
      // default locale, pattern "#,##0.00" turns 1234.5 into "1,234.50".
      if (value instanceof Double) {
        parser.stack.push(new String(df.format(((Double)value).doubleValue())) );
      } else {
        parser.stack.push(new String(df.format(((Integer)value).intValue())) );
      } 
    } else {
      throw new ScriptExecutionException( 
          line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
          parser.scriptName+": formatNumber: 2nd argument must be 'string' type: '" + value + "'" );        
    }


    
  }

}
