/*
 * Computes one calendar field of a date moved by a number of days. Four integer children give the
 * year, the month (1 to 12), the day of month and a day offset; each is evaluated and popped in
 * turn. The date is set on a GregorianCalendar and moved with add on DATE, so month and year carry
 * over. The field chosen by fieldName is then pushed as an Integer.
 */
package script.server;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateRollOp extends ScriptNode {
  public DateRollOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  /**
   * Positions of the year, month, day and day-offset arguments in tmpint, matching the child
   * order.
   */
  int argyear = 0;
  int argmonth = 1;
  int argdate = 2;
  int argroll = 3;
  public String fieldName;

  public void execute() throws ScriptExecutionException {
    Object tmppop;
    int[] tmpint = new int[4];
    int i;
    for(i=0;i<4;i++) {
      getChild(i).execute();
      tmppop = parser.stack.pop();
      try {
        // A non-Integer value fails the cast and a null value fails on intValue; both land in the
        // catch, which reports the zero-based argument index.
        tmpint[i] = ((Integer)tmppop).intValue();
      }
      catch(Exception _ex) {
        throw new ScriptExecutionException(super.line, super.column, ScriptExecutionException.ERROR_KIND_RUNTIME,
          parser.scriptName + ": dateRollAndGet: " + i + 
          "th argument must be integer: '" + tmppop + "'");
      }
    }

    Calendar tmpcal = new GregorianCalendar();
    // script months are 1-based, Calendar months are 0-based
    switch(tmpint[argmonth]) {
      case 1:
        tmpint[argmonth] = 0;
        break;
      case 2:
        tmpint[argmonth] = 1;
        break;
      case 3:
        tmpint[argmonth] = 2;
        break;
      case 4:
        tmpint[argmonth] = 3;
        break;
      case 5:
        tmpint[argmonth] = 4;
        break;
      case 6:
        tmpint[argmonth] = 5;
        break;
      case 7:
        tmpint[argmonth] = 6;
        break;
      case 8:
        tmpint[argmonth] = 7;
        break;
      case 9:
        tmpint[argmonth] = 8;
        break;
      case 10:
        tmpint[argmonth] = 9;
        break;
      case 11:
        tmpint[argmonth] = 10;
        break;
      case 12:
        tmpint[argmonth] = 11;
        break;
    }
    // Months outside 1..12 skip the switch and reach the calendar unchanged, where the default
    // lenient calendar reads them as 0-based and carries any excess into the year.
    tmpcal.set(tmpint[argyear], tmpint[argmonth], tmpint[argdate]);
    // add on DATE rolls across month and year ends: month 12, day 31 and offset 1 give day 1 of
    // month 1 of the next year, so 't' yields 1 and 'r' yields the year plus one.
    tmpcal.add(Calendar.DATE, tmpint[argroll]);
    int result = 0;
    // A three-character field name yields the day of month. The fourth character picks another field,
    // and unknown letters yield 0.
    if(fieldName.length() == 3)
      result = tmpcal.get(Calendar.DATE);
    else switch(fieldName.charAt(3)) {
    case 't':
      // Maps the 0-based Calendar month back to the script's 1..12 range.
      switch(tmpcal.get(Calendar.MONTH)) {
        default:
          break;

        case 0:
          result = 1;
          break;

        case 1:
          result = 2;
          break;

        case 2:
          result = 3;
          break;

        case 3:
          result = 4;
          break;

        case 4:
          result = 5;
          break;

        case 5:
          result = 6;
          break;

        case 6:
          result = 7;
          break;

        case 7:
          result = 8;
          break;

        case 8:
          result = 9;
          break;

        case 9:
          result = 10;
          break;

        case 10:
          result = 11;
          break;

        case 11:
          result = 12;
          break;
      }

      break;

    case 'o':
      // DAY_OF_WEEK counts from Calendar.SUNDAY, which is 1, to Calendar.SATURDAY, which is 7.
      result = tmpcal.get(Calendar.DAY_OF_WEEK);
      break;

    case 'r':
      result = tmpcal.get(Calendar.YEAR);
      break;

    default:
      break;
    }
    parser.stack.push(new Integer(result));
  }
}
