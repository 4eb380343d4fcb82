/*
 * Implements the == operator. It runs both child expressions, pops their two results from the
 * parser's stack and pushes a Boolean saying whether they are equal. Numbers compare across
 * Integer and Double. Booleans, strings and Dates compare only with their own kind. A NullValue on
 * the right gives false for any of these left types, and two NullValues give true. Mismatched
 * kinds, such as an int against a string, throw a runtime ScriptExecutionException instead of
 * giving false.
 */
package script.server;

import java.util.Date;

public class EqualNode extends ScriptNode
{
  public EqualNode( ScriptParser p, int kind )
  {
    super( p, kind );
  }

  public void execute() throws ScriptExecutionException
  {
    // The left child runs before the right, so the right result ends on top of the stack and is
    // popped first into val1.
    getChild(0).execute();
    getChild(1).execute();

    Object val1=parser.stack.pop();
    Object val0=parser.stack.pop();

    // test == with operands of int type
    if ( val0 instanceof Integer )
    {
      // Mixed Integer and Double operands are compared as doubles, so 2 == 2.0 pushes true.
      if ( val1 instanceof Integer )
        parser.stack.push( new Boolean( ((Integer)val0).intValue() == ((Integer)val1).intValue() ) );
      else if ( val1 instanceof Double )
        parser.stack.push( new Boolean( ((Integer)val0).doubleValue() == ((Double)val1).doubleValue() ) );
      else if ( val1 instanceof NullValue )
        parser.stack.push( new Boolean( false ) );
      else
      {
        // Boolean, String, Date and any other non-numeric, non-null right value end up here.
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":equality test is not allowed between int and 'boolean,string,Date': ",
                           val0, " == ", val1 );
      }
    }
    else if ( val0 instanceof Double )
    {
      if ( val1 instanceof Integer )
        parser.stack.push( new Boolean( ((Double)val0).doubleValue() == ((Integer)val1).doubleValue() ) );
      else if ( val1 instanceof Double )
        parser.stack.push( new Boolean( ((Double)val0).doubleValue() == ((Double)val1).doubleValue() ) );
      else if ( val1 instanceof NullValue )
        parser.stack.push( new Boolean( false ) );
      else
      {
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":equality test is not allowed between double and 'boolean,string,Date': ",
                           val0, " == ", val1 );
      }
    }
    else if ( val0 instanceof Boolean )
    {
      // Booleans are compared by their values, so two separate Boolean objects holding true test
      // equal.
      if ( val1 instanceof Boolean )
        parser.stack.push( new Boolean( ((Boolean)val0).booleanValue() == ((Boolean)val1).booleanValue() ) );
      else if ( val1 instanceof NullValue )
        parser.stack.push( new Boolean( false ) );
      else
      {
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":equality test is not allowed between boolean and non-boolean",
                           val0, " == ", val1 );
      }
    }
    else if ( val0 instanceof String )
    {
      // Strings are compared by content with equals, and case matters: "a" == "A" is false.
      if ( val1 instanceof String )
        parser.stack.push( new Boolean( ((String)val0).equals((String)val1) ));
      else if ( val1 instanceof NullValue )
        parser.stack.push( new Boolean( false ) );
      else
        {
          throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                             parser.scriptName + ":equality test is not allowed between string and non-string",
                             val0, " == ", val1 );
        }
      }
    else if ( val0 instanceof Date )
    {
      // Date equality uses Date.equals, which compares the millisecond times.
      if ( val1 instanceof Date )
        parser.stack.push( new Boolean( ((Date)val0).equals(val1) ));
      else if ( val1 instanceof NullValue )
        parser.stack.push( new Boolean( false ) );
      else
        {
          throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                             parser.scriptName + ":equality test is not allowed between Date and non-Date",
                             val0, " == ", val1 );
        }
      }
    else if ( val0 instanceof NullValue  )
    {
      // A NullValue equals only another NullValue. Against any other value it gives false rather
      // than throwing.
      if ( val1 instanceof NullValue )
        parser.stack.push( new Boolean( true ) );
      else
        parser.stack.push( new Boolean( false ) );
    }
    else
    {
      // A left value of any other type throws, even when the right side is NullValue.
      throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                         parser.scriptName + ":equality invalid type: ",
                         val0, " == ", val1 );
    }
  }
}
