/*
 * Pushes the signed number of calendar days between two dates: positive when the second argument
 * is later than the first, negative otherwise. It steps the earlier date forward one day at a time
 * until its year, month and day of month match the later one, so the time of day is ignored.
 */
package script.server;

import java.util.Calendar;
import java.util.Date;

/**
 * 日時の差分（単位：日）を取得する
 * 
 */
public class DateIntervalOperator extends ScriptNode {
  
  public DateIntervalOperator(ScriptParser p, int id) {
    super(p, id);
  }
  
  int firstIndex = 0;
  int secondIndex = 1;
  int thirdIndex = 2;
  
  public void execute() throws ScriptExecutionException {
    
    Object value = null;

    int index = 0;

    //
    // get first argument: Date object
    //
    getChild(index++).execute();
    value = parser.stack.pop();
    Date dateValue = null;
    
    try {
      dateValue = (Date)value;
    } catch (Exception e) {
      throw new ScriptExecutionException( 
        line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
        parser.scriptName+": dateInterval: 1th argument must be 'Date' type: '" + value + "'" );      
    }
    
    //
    // get second argument: Date object
    //
    getChild(index++).execute();
    value = parser.stack.pop();
    Date datetimeValue = null;
    
    try {
      datetimeValue = (Date)value;
    } catch (Exception e) {
      throw new ScriptExecutionException( 
        line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
        parser.scriptName+": dateInterval: 2th argument must be 'Date' type: '" + value + "'" );      
    }
    
    // count days from the earlier date up to the later one
    
    Calendar greaterCalendar = new java.util.GregorianCalendar();
    Calendar smallerCalendar = new java.util.GregorianCalendar();
    int multiplier = 1;
    
    // Equal instants take the else branch, but the loop then runs zero times, so the result is
    // still 0.
    if (datetimeValue.after(dateValue)) {
      multiplier = 1;
      greaterCalendar.setTime(datetimeValue);
      smallerCalendar.setTime(dateValue);
    } else {
      multiplier = -1;
      greaterCalendar.setTime(dateValue);
      smallerCalendar.setTime(datetimeValue);
    }
    
    int counter = 0;
    // From Jan 30 23:00 to Feb 1 01:00 the loop steps twice and pushes 2; swapping the arguments
    // pushes -2. The work grows with the number of days.
    while( ( greaterCalendar.get(Calendar.YEAR) != smallerCalendar.get(Calendar.YEAR) ) 
        || ( greaterCalendar.get(Calendar.MONTH) != smallerCalendar.get(Calendar.MONTH) ) 
        || ( greaterCalendar.get(Calendar.DATE) != smallerCalendar.get(Calendar.DATE) ) 
        ) {
      smallerCalendar.add(Calendar.DATE,1);
      counter++;
    }
    
    parser.stack.push(new Integer(counter * multiplier));
    
  }

}
