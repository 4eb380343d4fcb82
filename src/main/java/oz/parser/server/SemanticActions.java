/*
 * Evaluates expressions while an LR parser reduces them. Each reduction number picks one case,
 * which reads the values of the symbols just reduced from the semantic stack, computes a result
 * and returns it as a new ParseSymbol spanning those symbols. Values pass between reductions
 * mostly as text, so the arithmetic, comparison and function cases parse numbers with
 * Double.valueOf and turn results back into strings by concatenation. Comparison cases produce
 * Boolean values, which the conditional cases consume. The data table feeds the GETDATA function
 * and has to be filled by the caller first, and the accepting reduction stops the parser so the
 * final value comes back at once.
 */
package oz.parser.server;

import java.util.Hashtable;
import java.util.Stack;

import oz.parser.runtime.BaseParser;
import oz.parser.runtime.ParseSymbol;

/**
 * Every case returns a ParseSymbol whose first constructor argument is a fixed id shared by cases
 * that yield the same kind of value: 3 for each arithmetic, grouping and literal case, 2 for each
 * conditional and function case, and 4 for each comparison.
 */
class SemanticActions
{
	// Values returned by GETDATA, keyed by "<first argument>.<second argument>".
	public Hashtable data;

	// The parent parser object.
	private ServerParser parser = null;

	// Constructor
	SemanticActions(ServerParser parser)
	{
		this.parser = parser;
	}


	// Code for each production.
	public final ParseSymbol reduce(
		int					actionNumber,
		BaseParser		lrParser,
		Stack				semanticStack,
		int					semanticStackTopIndex
	) throws Exception
	{
		// The semantic stack holds one ParseSymbol per symbol of the production being reduced,
		// with the rightmost at semanticStackTopIndex, so a case reads element top minus k for the
		// symbol k places from the right. Each result takes its left position from the leftmost
		// symbol and its right position from the rightmost. A wrong offset reads a symbol of some
		// other production or throws ClassCastException on the cast.
		switch (actionNumber)
		{
			case 0 : 
				{



        // The value that is kept sits one below the top, and the top element contributes only its
        // right position to the span.
        String a_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-1)).value;


        Object tempFinal = a_val;
        ParseSymbol returnToken =
          new ParseSymbol(
            0,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-1)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        // This is the accepting reduction. Parsing is stopped here so the finished value is
        // returned before the parser reads anything else.
        lrParser.stopParsing();

        return returnToken;
      }
			case 1 : 
				{



        // The single child's String is passed through unchanged; the cast throws
        // ClassCastException if that child holds a Double or Boolean instead.
        String a_val = ((String)((ParseSymbol) 
            semanticStack.elementAt( 
               semanticStackTopIndex-0)).value).toString();


        Object tempFinal = a_val;
        ParseSymbol returnToken =
          new ParseSymbol(
            1,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);
        return returnToken;        
      }
			case 2 : 
				{

        // No child value is read. Both positions come from the right end of the top symbol, which
        // gives an empty span, and the value is null.
        ParseSymbol returnToken =
          new ParseSymbol(
            1, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            null);

        return returnToken;
      }
			case 3 : 
				{



        // Operands sit at top-2 and top. The operator symbol at top-1 is not read because the case
        // number already fixes the operation.
        String s1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;



        String r1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        // The named constants are checked before Double.valueOf because, apart from NaN, it
        // rejects these names. Multiplying the starting 1 by the constant yields that constant, so
        // MAX_VALUE gives 1 * Double.MAX_VALUE. Any other non-numeric text makes Double.valueOf
        // throw NumberFormatException out of reduce.
        double l = 1, r = 1;

        if (s1_val.equals("NaN")) l = l * Double.NaN;
        else if (s1_val.equals("POSITIVE_INFINITY")) 
          l = l * Double.POSITIVE_INFINITY;
        else if (s1_val.equals("NEGATIVE_INFINITY"))
          l = l * Double.NEGATIVE_INFINITY;
        else if (s1_val.equals("MAX_VALUE"))
          l = l * Double.MAX_VALUE;
        else if (s1_val.equals("MIN_VALUE"))
          l = l * Double.MIN_VALUE;
        else l = Double.valueOf(s1_val).doubleValue();

        if (r1_val.equals("NaN")) r = r * Double.NaN;
        else if (r1_val.equals("POSITIVE_INFINITY")) 
          r = r * Double.POSITIVE_INFINITY;
        else if (r1_val.equals("NEGATIVE_INFINITY"))
          r = r * Double.NEGATIVE_INFINITY;
        else if (r1_val.equals("MAX_VALUE"))
          r = r * Double.MAX_VALUE;
        else if (r1_val.equals("MIN_VALUE"))
          r = r * Double.MIN_VALUE;
        else r = Double.valueOf(r1_val).doubleValue();

        double ans = 0;

        // The result is rendered by concatenation, so "2" + "3" yields "5.0". An overflow such as
        // MAX_VALUE + MAX_VALUE yields "Infinity", which a later Double.valueOf parses back
        // without error.
        ans = l + r;
 
        Object tempFinal = ans + "";
        ParseSymbol returnToken =
          new ParseSymbol(
            3, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			case 4 : 
				{



        String s1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;



        String r1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        double l = 1, r = 1;

        if (s1_val.equals("NaN")) l = l * Double.NaN;
        else if (s1_val.equals("POSITIVE_INFINITY")) 
          l = l * Double.POSITIVE_INFINITY;
        else if (s1_val.equals("NEGATIVE_INFINITY"))
          l = l * Double.NEGATIVE_INFINITY;
        else if (s1_val.equals("MAX_VALUE"))
          l = l * Double.MAX_VALUE;
        else if (s1_val.equals("MIN_VALUE"))
          l = l * Double.MIN_VALUE;
        else l = Double.valueOf(s1_val).doubleValue();

        if (r1_val.equals("NaN")) r = r * Double.NaN;
        else if (r1_val.equals("POSITIVE_INFINITY")) 
          r = r * Double.POSITIVE_INFINITY;
        else if (r1_val.equals("NEGATIVE_INFINITY"))
          r = r * Double.NEGATIVE_INFINITY;
        else if (r1_val.equals("MAX_VALUE"))
          r = r * Double.MAX_VALUE;
        else if (r1_val.equals("MIN_VALUE"))
          r = r * Double.MIN_VALUE;
        else r = Double.valueOf(r1_val).doubleValue();

        double ans = 0;

        // Operands are handled as in addition; for example NEGATIVE_INFINITY - "1" leaves
        // "-Infinity".
        ans = l - r;
 
        Object tempFinal = ans + "";
        ParseSymbol returnToken =
          new ParseSymbol(
            3, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			case 5 : 
				{



        String s1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;



        String r1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        double l = 1, r = 1;

        if (s1_val.equals("NaN")) l = l * Double.NaN;
        else if (s1_val.equals("POSITIVE_INFINITY")) 
          l = l * Double.POSITIVE_INFINITY;
        else if (s1_val.equals("NEGATIVE_INFINITY"))
          l = l * Double.NEGATIVE_INFINITY;
        else if (s1_val.equals("MAX_VALUE"))
          l = l * Double.MAX_VALUE;
        else if (s1_val.equals("MIN_VALUE"))
          l = l * Double.MIN_VALUE;
        else l = Double.valueOf(s1_val).doubleValue();

        if (r1_val.equals("NaN")) r = r * Double.NaN;
        else if (r1_val.equals("POSITIVE_INFINITY")) 
          r = r * Double.POSITIVE_INFINITY;
        else if (r1_val.equals("NEGATIVE_INFINITY"))
          r = r * Double.NEGATIVE_INFINITY;
        else if (r1_val.equals("MAX_VALUE"))
          r = r * Double.MAX_VALUE;
        else if (r1_val.equals("MIN_VALUE"))
          r = r * Double.MIN_VALUE;
        else r = Double.valueOf(r1_val).doubleValue();

        double ans = 0;

        // Operands are handled as in addition; MAX_VALUE * "2" overflows to "Infinity" instead of
        // throwing.
        ans = l * r;
 
        Object tempFinal = ans + "";
        ParseSymbol returnToken =
          new ParseSymbol(
            3, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			case 6 : 
				{



        String s1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;



        String r1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        double l = 1, r = 1;

        if (s1_val.equals("NaN")) l = l * Double.NaN;
        else if (s1_val.equals("POSITIVE_INFINITY")) 
          l = l * Double.POSITIVE_INFINITY;
        else if (s1_val.equals("NEGATIVE_INFINITY"))
          l = l * Double.NEGATIVE_INFINITY;
        else if (s1_val.equals("MAX_VALUE"))
          l = l * Double.MAX_VALUE;
        else if (s1_val.equals("MIN_VALUE"))
          l = l * Double.MIN_VALUE;
        else l = Double.valueOf(s1_val).doubleValue();

        if (r1_val.equals("NaN")) r = r * Double.NaN;
        else if (r1_val.equals("POSITIVE_INFINITY")) 
          r = r * Double.POSITIVE_INFINITY;
        else if (r1_val.equals("NEGATIVE_INFINITY"))
          r = r * Double.NEGATIVE_INFINITY;
        else if (r1_val.equals("MAX_VALUE"))
          r = r * Double.MAX_VALUE;
        else if (r1_val.equals("MIN_VALUE"))
          r = r * Double.MIN_VALUE;
        else r = Double.valueOf(r1_val).doubleValue();

        double ans = 0;

        // Division by zero does not throw here: "1" / "0" gives "Infinity" and "0" / "0" gives
        // "NaN".
        ans = l / r;
 
        Object tempFinal = ans + "";
        ParseSymbol returnToken =
          new ParseSymbol(
            3, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			case 7 : 
				{



        // Three-symbol production whose middle symbol carries the value. The value is copied
        // unchanged and the span is widened to the two outer symbols.
        String r1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-1)).value;


        Object tempFinal = r1_val;
        ParseSymbol returnToken =
          new ParseSymbol(
            3, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			case 8 : 
				{



        // Same handling as the previous case, but for a different production; both yield id 3.
        String r1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-1)).value;


        Object tempFinal = r1_val;
        ParseSymbol returnToken =
          new ParseSymbol(
            3, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			case 9 : 
				{



        // The operand is at top, and the symbol at top-1 only provides the left position.
        String r1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        double ans = 0; 

        // Only text that Double.valueOf accepts works here, so a named constant such as MAX_VALUE
        // throws NumberFormatException. Subtracting from 0 turns "5" into "-5.0" and "-0" into
        // "0.0" rather than "-0.0".
        ans = 0 - Double.valueOf(r1_val).doubleValue();
        String asStr = ans + "";

        Object tempFinal = asStr;
        ParseSymbol returnToken =
          new ParseSymbol(
            3, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-1)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			case 10 : 
				{



        // This symbol's value is a Double rather than text, so it is converted here; 7 becomes
        // "7.0". The println writes every value reduced by this case to standard output.
        Double num_val = (Double)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        String asStr = num_val + "";

        Object tempFinal = asStr;
        System.out.println("Num: " + num_val);
        ParseSymbol returnToken =
          new ParseSymbol(
            3, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			case 11 : 
				{



        // A text value is passed through unchanged and echoed to standard output.
        String num_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        String asStr = num_val;

        Object tempFinal = asStr;
        System.out.println("TEXT: " + num_val);
        ParseSymbol returnToken =
          new ParseSymbol(
            3, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			case 12 : 
				{



        // Single-symbol pass-through that produces id 3.
        String r1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        Object tempFinal = r1_val;
        ParseSymbol returnToken =
          new ParseSymbol(
            3, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			case 13 : 
				{



        // Single-symbol pass-through that produces id 3, like the previous case.
        String r1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        Object tempFinal = r1_val;
        ParseSymbol returnToken =
          new ParseSymbol(
            3, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			case 14 : 
				{



        // Nine symbols: the Boolean condition at top-6, the value used when it is true at top-3
        // and the fallback at top, with the span starting at top-8. Both branch values are already
        // on the stack, so both were computed before this choice, and an error in either branch
        // has already been raised.
        Boolean if_val = (Boolean)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-6)).value;



        String then_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-3)).value;



        String els_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        String ans = null;
 
        // Unboxing throws NullPointerException if the condition symbol carries no value.
        if (if_val.booleanValue()) ans = then_val;
        else ans = els_val;
                  
        ParseSymbol returnToken =
          new ParseSymbol(
            2, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-8)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 15 : 
				{



        // Five symbols, with the Boolean condition at top-2 and the value at top.
        Boolean if_val = (Boolean)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;



        String then_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        String ans = null;
 
        // A false condition gives the four-letter text "null", not a null reference, so string
        // functions applied later still receive a String.
        if (if_val.booleanValue()) ans = then_val;
        else ans = "null";
                  
        ParseSymbol returnToken =
          new ParseSymbol(
            2, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-4)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 16 : 
				{



        // The function name is at top-2, followed by two symbols whose values are not read. Only
        // RANDOM is recognized, giving a number in [0, 1) as text; any other name leaves the value
        // null.
        String fun = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;


        String ans = null;
 
        if (fun.equals("RANDOM"))
          ans = Math.random() + ""; 
        
        ParseSymbol returnToken =
          new ParseSymbol(
            2, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 17 : 
				{



        // The name is at top-3 and the single argument at top-1. Names not listed below leave the
        // value null.
        String fun = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-3)).value;


        String s1 = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-1)).value;


        String ans = null;
 
        // Numeric functions parse the argument with Double.valueOf and throw NumberFormatException
        // on non-numbers. ROUND yields a long, so "2.5" gives "3" without a decimal part, while
        // RINT rounds half to even and keeps the decimal, giving "2.0". SQRT of "-1" gives "NaN".
        if (fun.equals("STRLEN"))
          ans = s1.length() + ""; 
        else if (fun.equals("TRIM"))
          ans = s1.trim();
        else if (fun.equals("UPPERCASE"))
          ans = s1.toUpperCase();
        else if (fun.equals("LOWERCASE"))
          ans = s1.toLowerCase();
        else if (fun.equals("ABS"))
          ans = Math.abs(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("SIN"))
          ans = Math.sin(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("COS"))
          ans = Math.cos(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("ROUND"))
          ans = Math.round(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("SQRT"))
          ans = Math.sqrt(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("TAN"))
          ans = Math.tan(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("RINT"))
          ans = Math.rint(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("EXP"))
          ans = Math.exp(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("LOG"))
          ans = Math.log(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("FLOOR"))
          ans = Math.floor(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("CEIL"))
          ans = Math.ceil(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("ACOS"))
          ans = Math.acos(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("ASIN"))
          ans = Math.asin(Double.valueOf(s1).doubleValue()) + "";
        else if (fun.equals("ATAN"))
          ans = Math.atan(Double.valueOf(s1).doubleValue()) + "";
        
        ParseSymbol returnToken =
          new ParseSymbol(
            2, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-3)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 18 : 
				{



        // The name is at top-5, the first argument at top-3 and the second at top-1. Unlike the
        // one- and three-argument cases, an unknown name produces a message string instead of
        // null.
        String fun = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-5)).value;


        String s1 = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-3)).value;


        String s2 = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-1)).value;


        String ans = null;

        // INDEXOF searches only for the first character of s2, and an empty s2 throws. LEFT and
        // RIGHT parse s2 and truncate it toward zero, so LEFT("hello","2.9") gives "he" and
        // RIGHT("hello","2") gives "lo". Counts outside the string's length throw
        // StringIndexOutOfBoundsException.
        if (fun.equals("GETDATA"))
        {
          // The lookup key joins both arguments with a dot, so GETDATA("user","name") reads key
          // "user.name". The data field must be assigned before such a reduction because this
          // class never creates it, and a missing key gives a null value.
          String idx = s1 + "." + s2;
          ans = (String) data.get(idx);
        }
        else if (fun.equals("INDEXOF"))
          ans = s1.indexOf(s2.charAt(0)) + "";
        else if (fun.equals("CAT"))
          ans = s1 + s2;
        else if (fun.equals("LEFT"))
          ans = s1.substring(0, Double.valueOf(s2).intValue());
        else if (fun.equals("RIGHT"))
          ans = s1.substring(s1.length() - 
            Double.valueOf(s2).intValue());
        else if (fun.equals("MAX"))
          ans = Math.max(Double.valueOf(s1).doubleValue(),
            Double.valueOf(s2).doubleValue()) + "";
        else if (fun.equals("MIN"))
          ans = Math.min(Double.valueOf(s1).doubleValue(),
            Double.valueOf(s2).doubleValue()) + "";
        else if (fun.equals("POW"))
          ans = Math.pow(Double.valueOf(s1).doubleValue(),
            Double.valueOf(s2).doubleValue()) + "";
        else
          ans = fun + "is not a function";

        ParseSymbol returnToken =
          new ParseSymbol(
            2, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-5)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 19 : 
				{



        // The name is at top-7 and the arguments at top-5, top-3 and top-1. Names other than
        // SUBSTR and REPLACE leave the value null.
        String fun = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-7)).value;


        String s1 = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-5)).value;


        String s2 = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-3)).value;


        String s3 = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-1)).value;


        String ans = null;

        if (fun.equals("SUBSTR"))
        {
          // The second and third arguments are start and length, not start and end:
          // SUBSTR("hello","1","3") takes indices 1 up to 4 and gives "ell". Fractional numbers
          // are truncated, and a range past the end throws StringIndexOutOfBoundsException.
          ans = s1.substring(Double.valueOf(s2).intValue(),
            (Double.valueOf(s2).intValue() + 
             Double.valueOf(s3).intValue()));
        }
        else if (fun.equals("REPLACE"))
        {
          // Only the first character of s2 and of s3 is used, and every occurrence in s1 is
          // replaced. An empty s2 or s3 throws StringIndexOutOfBoundsException.
          ans = s1.replace(s2.charAt(0), s3.charAt(0));
        }

        ParseSymbol returnToken =
          new ParseSymbol(
            2, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-7)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 20 : 
				{



        String s1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;



        String s2_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        Boolean ans = null;

        // Compare numerically; fall back to string comparison when not numbers.
        try 
        {
          // Numeric equality means "1" equals "1.0". "NaN" does not equal "NaN", because the text
          // parses and NaN == NaN is false. "abc" makes Double.valueOf throw, and the catch then
          // compares the raw text.
          if (Double.valueOf(s1_val).doubleValue() ==
            Double.valueOf(s2_val).doubleValue()) 
          {
            ans = new Boolean(true);
          }
          else ans = new Boolean(false);
        }
        catch (Exception e)
        {
          if (s1_val.equals(s2_val))
            ans = new Boolean(true);
          else ans = new Boolean(false);
        }
        
        ParseSymbol returnToken =
          new ParseSymbol(
            4, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 21 : 
				{



        String s1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;



        String s2_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        Boolean ans = null;

        try 
        {
          // Inverse of the equality case with the same numbers-first, then-text rule, so "NaN"
          // compared with "NaN" counts as different.
          if (Double.valueOf(s1_val).doubleValue() ==
            Double.valueOf(s2_val).doubleValue()) 
          {
            ans = new Boolean(false);
          }
          else ans = new Boolean(true);
        }
        catch (Exception e)
        {
          if (s1_val.equals(s2_val))
            ans = new Boolean(false);
          else ans = new Boolean(true);
        }
        
        ParseSymbol returnToken =
          new ParseSymbol(
            4, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 22 : 
				{



        String s1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;



        String s2_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        Boolean ans = null;

        // The Double objects are unboxed for the less-than test. There is no text fallback, so a
        // non-numeric operand throws NumberFormatException out of reduce.
        if (Double.valueOf(s1_val) < 
          Double.valueOf(s2_val)) 
          ans = new Boolean(true);
        else ans = new Boolean(false);

        ParseSymbol returnToken =
          new ParseSymbol(
            4, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 23 : 
				{



        String s1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;



        String s2_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        Boolean ans = null;

        // Less-or-equal is tested as less-than, then equality, so with a NaN operand both tests
        // fail and the result is false.
        if (Double.valueOf(s1_val) < 
          Double.valueOf(s2_val)) 
          ans = new Boolean(true);
        else if (Double.valueOf(s1_val).doubleValue() == 
                 Double.valueOf(s2_val).doubleValue())
          ans = new Boolean(true);
        else ans = new Boolean(false);

        ParseSymbol returnToken =
          new ParseSymbol(
            4, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 24 : 
				{



        String s1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;



        String s2_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        Boolean ans = null;

        // Same rules as less-than with the comparison reversed, including the
        // NumberFormatException on non-numeric text.
        if (Double.valueOf(s1_val) > 
          Double.valueOf(s2_val)) 
          ans = new Boolean(true);
        else ans = new Boolean(false);

        ParseSymbol returnToken =
          new ParseSymbol(
            4, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 25 : 
				{



        String s1_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).value;



        String s2_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        Boolean ans = null;

        // Greater-or-equal is built the same way as less-or-equal, so a NaN operand also yields
        // false here.
        if (Double.valueOf(s1_val) > 
          Double.valueOf(s2_val)) 
          ans = new Boolean(true);
        else if (Double.valueOf(s1_val).doubleValue() == 
                 Double.valueOf(s2_val).doubleValue())
          ans = new Boolean(true);
        else ans = new Boolean(false);

        ParseSymbol returnToken =
          new ParseSymbol(
            4, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-2)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            ans);

        return returnToken;
      }
			case 26 : 
				{



        // Passes a single String through as id 5, the only case that produces that id.
        String str_val = (String)((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).value;


        Object tempFinal = str_val;
        ParseSymbol returnToken =
          new ParseSymbol(
            5, 
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).left,
            ((ParseSymbol) semanticStack.elementAt( 
               semanticStackTopIndex-0)).right,
            tempFinal);

        return returnToken;
      }
			default :
				// An action number outside 0 to 26 has no case and reaches the caller as this
				// exception.
				throw new Exception(
					"Invalid action number found in internal parse table");
		}
	}
}
