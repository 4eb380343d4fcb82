/*
 * Turns a Double into text: evaluates the number child and then a format-flag child. Flag 0 pushes
 * the plain Double.toString result, flag 1 pushes the formatDouble form, and other flags or types
 * raise a runtime script error. formatDouble removes trailing zeros and rewrites scientific
 * notation as positional digits by moving the decimal point by the exponent.
 */
package script.server;

public class StrDoubleOp extends ScriptNode {
  public StrDoubleOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    getChild(1).execute();

    Object tmpfmt = parser.stack.pop();
    Object tmpdbl = parser.stack.pop();
    if(tmpfmt instanceof Integer) {
      if(tmpdbl instanceof Double) {
        if(((Integer)tmpfmt).intValue() == 1)
          parser.stack.push(formatDouble(((Double)tmpdbl).toString()));
        else if(((Integer)tmpfmt).intValue() == 0)
          parser.stack.push(((Double)tmpdbl).toString());
        else throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
          parser.scriptName + ":strdouble: second arguement must be " +
          "0 or 1:" + tmpfmt
          );
      }
      else throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
        parser.scriptName + ":strdouble: first arguement must be Double:" +
        tmpdbl
        );
    }
    else throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
      parser.scriptName + ":strdouble: seconde arguement must be Integer:" +
      tmpfmt
      );
  }

  /**
   * Expects Double.toString style input: an optional minus, digits with one '.', and optionally
   * 'E' followed by a signed exponent.
   */
  public static String formatDouble(String num) {
    int chIndex;
    if( (chIndex = num.indexOf('E')) < 0 )
      chIndex = num.indexOf('e');

    // Without an exponent, trailing zeros are cut but one digit is kept after the point: "12.50"
    // becomes "12.5" and "100.0" stays "100.0".
    if(chIndex < 0) {
      /* double format like xxx.yyyy00000 */
      int l;
      String ret = num;
      for(l = num.length()-1;l>=0;l--) {
        if(num.charAt(l) == '0')
          ret = ret.substring(0, l);
        else if(num.charAt(l) == '.') {
          ret += "0";
          break;
        }
        else break;
      }
      return ret;
    }

    int pindex; // power index
    if(num.charAt(chIndex+1) != '+')
      pindex = Integer.parseInt(num.substring(chIndex+1));
    else
      pindex = Integer.parseInt(num.substring(chIndex+2));


    int l;
    String tmp = "";
    String tmp2 = "";
    String lastResult = "";
    // Negative exponent: the mantissa digits are written after "0." and -pindex-1 zeros, then
    // trailing zeros are dropped, so "1.5E-3" gives "0.0015" and "-1.0E-3" gives "-0.001".
    if(pindex <= 0) {
      /* double format like x.xxxxxE-3 */
      int start = (num.charAt(0) == '-') ? 1 : 0;
      tmp2 = tmp + (start == 1 ? "-0." : "0.");
      for(l=pindex+1;l<0;l++)
        tmp2 += "0";
      tmp2 += num.charAt(start);
      tmp2 += num.substring(start + 2, chIndex);
      lastResult = tmp2;
      for(l=lastResult.length()-1;l>=0;l--) {
        if(lastResult.charAt(l) == '0')
          lastResult = lastResult.substring(0, l);
        else
          break;
      }
      return lastResult;
    }
    else if(num.charAt(0) == '-') {
      // Joins the mantissa digits without the point and keeps the sign, so "1.2345E3" gives
      // "12345".
      lastResult = num.charAt(0) + "" + num.charAt(1);
      lastResult += num.substring(3, chIndex);
    } else {
      lastResult = num.charAt(0) + "";
      lastResult += num.substring(2, chIndex);
    }

    // chIndex-3 with a sign, or chIndex-2 without one, is the count of fraction digits. An
    // exponent at least that large pads with zeros, so "1.5E10" gives "15000000000". Otherwise the
    // point goes back after pindex+1 digits, or pindex+2 with the sign, so "1.2345E3" gives
    // "1234.5".
    if(num.charAt(0) == '-') {
      if(pindex - chIndex + 3 >= 0) {
        for(l=0;l<pindex - (chIndex-3);l++)
          lastResult += "0";
      }
      else {
        tmp = "";
        tmp2 = "";
        tmp = lastResult.substring(0, pindex+2);
        tmp2 = lastResult.substring(pindex+2, lastResult.length());
        lastResult = tmp + "." + tmp2;
      }
    }
    else {
      if(pindex - chIndex + 2 >= 0) {
        for(l=0;l<pindex - (chIndex-2);l++)
          lastResult += "0";
      }
      else {
        tmp = "";
        tmp2 = "";
        tmp = lastResult.substring(0, pindex+1);
        tmp2 = lastResult.substring(pindex+1, lastResult.length());
        lastResult = tmp + "." + tmp2;
      }
    }
    return lastResult;
  }
}
