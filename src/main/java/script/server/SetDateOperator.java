/*
 * Pushes a copy of a date with one field replaced. calendarField, set outside execute, names the
 * field; the first child gives the date and the second the new integer value. Months are given as
 * 1 to 12 and shifted to Date's 0-based months, years are given in full and stored relative to
 * 1900, and day of week cannot be set. The Date setters work in the JVM default time zone.
 */
package script.server;

import java.util.Date;

public class SetDateOperator extends ScriptNode {
  
  public SetDateOperator(ScriptParser p, int id) {
    super(p, id);
  }

  /**
   * Holds a java.util.Calendar field constant; the default -1 matches no case below, so the date
   * is pushed unchanged.
   */
  public int calendarField = -1;
  
  public void execute() throws ScriptExecutionException {
    
    Object value = null;
    int index=0;
    
    getChild(index++).execute();
    value = parser.stack.pop();
    Date datetimeValue = null;
    
    try {
      // The cast fails on non-Date values and the copy on a null value; the setters below change
      // the copy, so the Date the script holds stays as it was.
      datetimeValue = new Date(((Date)value).getTime());
    } catch (Exception e) {
      throw new ScriptExecutionException( 
        line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
        parser.scriptName+": setDate: 1th argument must be 'Date' type: '" + value + "'" );      
    }
    
    getChild(index++).execute();
    value = parser.stack.pop();
    int intValue = 0;
    
    try {
      intValue = ((Integer)value).intValue();
    } catch (Exception e) {
      throw new ScriptExecutionException( 
        line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
        parser.scriptName+": setDate: 3th argument must be 'int' type: '" + value + "'" );      
    }
    

    // months are given as 1..12, Date expects 0..11
    if (this.calendarField == java.util.Calendar.MONTH) {
        // Values outside 1..12 are rejected here before any setter runs, so a month of 13 is an
        // error rather than a roll-over.
        switch( intValue ) {
          case 1: { intValue = 0 ; break; }
          case 2: { intValue = 1 ; break; }
          case 3: { intValue = 2 ; break; }
          case 4: { intValue = 3 ; break; }
          case 5: { intValue = 4 ; break; }
          case 6: { intValue = 5 ; break; }
          case 7: { intValue = 6 ; break; }
          case 8: { intValue = 7 ; break; }
          case 9: { intValue = 8 ; break; }
          case 10: { intValue = 9 ; break; }
          case 11: { intValue = 10 ; break; }
          case 12: { intValue = 11 ; break; }
          default: {
            throw new ScriptExecutionException( 
              line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
              parser.scriptName+": setDate: illigal month(1..12) value '" + value + "'" );      
          }
      }
    }

    switch (this.calendarField) {
      // Date stores years as an offset from 1900, so a full year Y is stored as Y - 1900.
      case java.util.Calendar.YEAR: datetimeValue.setYear(intValue - 1900); break;
      case java.util.Calendar.MONTH: datetimeValue.setMonth(intValue); break;
      // Other fields are not range-checked, and Date normalizes out-of-range values, so day 32 of
      // January becomes February 1.
      case java.util.Calendar.DATE: datetimeValue.setDate(intValue); break;
      case java.util.Calendar.DAY_OF_WEEK: {
        throw new ScriptExecutionException( 
            line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
            parser.scriptName+": setDate: to set day_of_week is not allowed '" + value + "'" );        
      }
      case java.util.Calendar.HOUR_OF_DAY: datetimeValue.setHours(intValue); break;
      case java.util.Calendar.MINUTE: datetimeValue.setMinutes(intValue); break;
      case java.util.Calendar.SECOND: datetimeValue.setSeconds(intValue); break;

    }
    
    parser.stack.push(new Date(datetimeValue.getTime()) );

  }

}
