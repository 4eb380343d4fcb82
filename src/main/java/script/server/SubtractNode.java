/*
 * Implements binary minus. It runs both child expressions, pops the right and then the left
 * operand from the parser's stack, and pushes val0 - val1. Integers, doubles and booleans mix: a
 * boolean counts as 1 or 0, and any double operand gives a Double. Int results wrap on overflow. A
 * string operand, two booleans or any other type throws a runtime ScriptExecutionException.
 */
package script.server;

public class SubtractNode extends ScriptNode
{
  public SubtractNode( ScriptParser p, int kind )
  {
    super( p, kind );
  }

  public void execute() throws ScriptExecutionException
  {
    // The left child runs first so that its value sits below the right one and is popped second.
    getChild(0).execute();
    getChild(1).execute();

    Object val1=parser.stack.pop();
    Object val0=parser.stack.pop();

    if ( val0 instanceof Integer )
    {
      // Integer on the left: 5 - true pushes Integer 4, and 5 - 2.5 is widened to Double 2.5.
      if ( val1 instanceof Integer )
        parser.stack.push( new Integer( ((Integer)val0).intValue() - ((Integer)val1).intValue() ) );
      else if ( val1 instanceof Double )
        parser.stack.push( new Double( ((Integer)val0).doubleValue() - ((Double)val1).doubleValue() ) );
      else if ( val1 instanceof Boolean )
        parser.stack.push( new Integer( ((Integer)val0).intValue() - (((Boolean)val1).booleanValue() ? 1 : 0 ) ) );
      else if ( val1 instanceof String )
        throw new ScriptExecutionException( line,column,ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":substraction with string! ", val1," - ",val0);
      else
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":substraction invalid type:", val0," - ",val1);
    }
    else if ( val0 instanceof Double )
    {
      // A Double on the left always gives a Double, e.g. 2.5 - true is 1.5.
      if ( val1 instanceof Integer )
        parser.stack.push( new Double( ((Double)val0).doubleValue() - ((Integer)val1).doubleValue() ) );
      else if ( val1 instanceof Double )
        parser.stack.push( new Double( ((Double)val0).doubleValue() - ((Double)val1).doubleValue() ) );
      else if ( val1 instanceof Boolean )
        parser.stack.push( new Double( ((Double)val0).doubleValue() - (((Boolean)val1).booleanValue() ? 1 : 0) ) );
      else if ( val1 instanceof String )
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":substraction with string! ", val1," - ",val0);
      else
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":substraction invalid type:", val0," - ",val1);
    }
    else if ( val0 instanceof Boolean )
    {
      // A boolean on the left becomes 1 or 0 first: true - 2 gives Integer -1 and true - 2.5 gives
      // Double -1.5. Two booleans are rejected.
      if ( val1 instanceof Integer )
        parser.stack.push( new Integer( (((Boolean)val0).booleanValue() ? 1 : 0) - ((Integer)val1).intValue() ) );
      else if ( val1 instanceof Double )
        parser.stack.push( new Double( (((Boolean)val0).booleanValue() ? 1.0 : 0) - ((Double)val1).doubleValue() ) );
      else if ( val1 instanceof Boolean )
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":substraction between boolean type: ", val1," - ",val0);
      else if ( val1 instanceof String )
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":substraction with string type: ", val1," - ",val0);
      else
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":substraction invalid type:", val0," - ",val1);
    }
    else if ( val0 instanceof String )
    {
      // A string on the left is rejected whatever the right operand is.
      throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                         parser.scriptName + ":substraction with string type: ", val0," - ",val1);
    }
    else
      throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                         parser.scriptName + ":substraction invalid type:", val0," - ",val1);
  }
}
