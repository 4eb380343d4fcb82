/*
 * Implements the < operator. It runs both child expressions, pops their results from the parser's
 * stack with the right operand first, and pushes a Boolean for left < right. Integer and Double
 * are the only comparable types, and mixed pairs are widened to double. Everything else throws a
 * runtime ScriptExecutionException.
 */
package script.server;

public class LessThanNode extends ScriptNode
{
  public LessThanNode( ScriptParser p, int kind )
  {
    super( p, kind );
  }

  public void execute() throws ScriptExecutionException
  {
    // Left runs before right, so the right value is on top and is popped first into val1.
    getChild(0).execute();
    getChild(1).execute();

    Object val1=parser.stack.pop();
    Object val0=parser.stack.pop();

    if ( val0 instanceof Integer )
    {
      // Each successful branch returns at once. An unlisted right type after a numeric left value
      // falls through to the general error at the end.
      if ( val1 instanceof Integer )
      {
        parser.stack.push( new Boolean( ((Integer)val0).intValue() < ((Integer)val1).intValue() ) );
        return;
      }
      else if ( val1 instanceof Double )
      {
        // Mixed operands are compared as doubles, so 2 < 2.5 pushes true.
        parser.stack.push( new Boolean( ((Integer)val0).doubleValue() < ((Double)val1).doubleValue() ) );
        return;
      }
      else if ( val1 instanceof Boolean )
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":size comarison between int and boolean: ",
                           val1," < ",val0 );
      else if ( val1 instanceof String )
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":size comarison between int and string: ",
                           val1," < ",val0 );
    }
    else if ( val0 instanceof Double )
    {
      if ( val1 instanceof Integer )
      {
        parser.stack.push( new Boolean( ((Double)val0).doubleValue() < ((Integer)val1).doubleValue() ) );
        return;
      }
      else if ( val1 instanceof Double )
      {
        parser.stack.push( new Boolean( ((Double)val0).doubleValue() < ((Double)val1).doubleValue() ) );
        return;
      }
      else if ( val1 instanceof Boolean )
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":size comarison between double and booean: ",
                           val1," < ",val0 );
      else if ( val1 instanceof String )
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":size comarison between double and string: ",
                           val1," < ",val0 );
    }
    else if ( val0 instanceof Boolean )
    {
      // A boolean or string on the left is rejected, whatever the right operand is.
      throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                         parser.scriptName + ":boolean is not size comparable: ",
                         val1," < ",val0 );
    }
    else if ( val0 instanceof String )
    {
      throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                         parser.scriptName + ":string is not size comparable: ",
                         val1," < ",val0 );
    }
    // Covers any other left type, and numeric left values whose right value matched no branch
    // above.
    throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                       parser.scriptName + ": illigal size comparison: ",
                       val1," < ",val0 );
  }
}
