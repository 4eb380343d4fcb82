/*
 * Evaluates a date child and a day-count child, then pushes a new Date shifted by that many
 * calendar days; a negative count moves backwards.
 */
package script.server;

import java.util.Calendar;
import java.util.Date;

/**
 * 日付に指定した日数を加算した日付を返す
 * 
 */
public class DateAddOperator extends ScriptNode {
  
  public DateAddOperator(ScriptParser p, int id) {
    super(p, id);
  }
  
  int firstIndex = 0;
  int secondIndex = 1;
  int thirdIndex = 2;
  int fourthIndex = 3;
  
  public void execute() throws ScriptExecutionException {
    
    Object value = null;
    int index = 0;
    
    // 1th argument(date value)
    getChild(index++).execute();
    value = parser.stack.pop();
    Date dateValue = null;
    
    try {
      // A non-Date value makes this cast throw ClassCastException, which is reported as a script
      // error naming the value.
      dateValue = (Date)value;
    } catch (Exception e) {
      throw new ScriptExecutionException( 
        line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
        parser.scriptName+": dateAdd: " +
            "1th argument must be 'Date' type: " +
            "'" + value + "'" );      
    }
    
    // 2th argument (「足す日数」の指定)
    getChild(index++).execute();
    value = parser.stack.pop();
    int addDayCount = 0;
    
    try {
      addDayCount = ((Integer)value).intValue();
    } catch (Exception e) {
      throw new ScriptExecutionException( 
        line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
        parser.scriptName+": dateAdd: " +
            "2th argument must be <day amount> integer: " + 
            "'" + value + "'" );      
    }
    
    // 計算
    
    Calendar cal = new java.util.GregorianCalendar();
    cal.setTime(dateValue);
    // Calendar.add rolls over month and year boundaries, so Jan 30 plus 3 gives Feb 2, and the
    // time of day is kept.
    cal.add(Calendar.DATE,addDayCount);

    // getTime() returns a fresh Date, so the Date given as the first argument is left as it was.
    parser.stack.push(cal.getTime());
  }

}
