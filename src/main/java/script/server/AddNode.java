/*
 * Implements the binary + operator of the script interpreter. It runs its two child nodes, takes
 * the two values they leave on the parser's shared stack, and pushes one sum whose type depends on
 * the operand types. Integers, doubles and booleans mix numerically: a boolean counts as 1 or 0,
 * and any double operand makes the result a Double. Two strings are concatenated. Every other
 * pairing, including boolean plus boolean and a string with a non-string, throws a runtime
 * ScriptExecutionException carrying this node's line, column and the script name.
 */
package script.server;

public class AddNode extends ScriptNode
{
  public AddNode( ScriptParser p, int kind )
  {
    super( p, kind );
  }

  public void execute() throws ScriptExecutionException
  {
    // The left child runs first, so its value lies below the right one on the stack; each child is
    // expected to leave exactly one value there.
    getChild(0).execute();
    getChild(1).execute();

    // Values come off in reverse order: the first pop is the right operand and the second is the
    // left, so val0 + val1 keeps the source order.
    Object val1=parser.stack.pop();
    Object val0=parser.stack.pop();

    // Integer plus Integer stays an int and wraps on overflow, e.g. 2147483647 + 1 gives
    // -2147483648; Integer plus Boolean adds 0 or 1, so 3 + true pushes Integer 4.
    if ( val0 instanceof Integer )
    {
      if ( val1 instanceof Integer )
        parser.stack.push( new Integer( ((Integer)val0).intValue() + ((Integer)val1).intValue() ) );
      else if ( val1 instanceof Double )
        parser.stack.push( new Double( ((Integer)val0).doubleValue() + ((Double)val1).doubleValue() ) );
      else if ( val1 instanceof Boolean )
        parser.stack.push( new Integer( ((Integer)val0).intValue() + (((Boolean)val1).booleanValue() ? 1 : 0) ) );
      else if ( val1 instanceof String )
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":string addtion with nonstring type: ",
                           val0," + ",val1 );
      else
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":addition invalid type: ",
                           val0," + ",val1 );
    }
    else if ( val0 instanceof Double )
    {
      // A Double on the left always gives a Double, e.g. 1.5 + 2 pushes 3.5 and 1.5 + true pushes
      // 2.5.
      if ( val1 instanceof Integer )
        parser.stack.push( new Double( ((Double)val0).doubleValue() + ((Integer)val1).doubleValue() ) );
      else if ( val1 instanceof Double )
        parser.stack.push( new Double( ((Double)val0).doubleValue() + ((Double)val1).doubleValue() ) );
      else if ( val1 instanceof Boolean )
        parser.stack.push( new Double( ((Double)val0).doubleValue() + (((Boolean)val1).booleanValue() ? 1 : 0) ) );
      else if ( val1 instanceof String )
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":string addition with nonstring type: ",
                           val0," + ",val1 );
      else
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":addition invalid type: ",
                           val0," + ",val1 );
    }
    else if ( val0 instanceof Boolean )
    {
      // A boolean on the left still mixes with numbers, so true + 2 pushes Integer 3, but two
      // booleans are rejected rather than summed.
      if ( val1 instanceof Integer )
        parser.stack.push( new Integer( (((Boolean)val0).booleanValue() ? 1 : 0) + ((Integer)val1).intValue() ) );
      else if ( val1 instanceof Double )
        parser.stack.push( new Double( (((Boolean)val0).booleanValue() ? 1 : 0) + ((Double)val1).doubleValue() ) );
      else if ( val1 instanceof Boolean )
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":addition between boolean type: ",val0," + ",val1);
      else if ( val1 instanceof String )
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":string addition with nonstring type: ",
                           val0," + ",val1 );
      else
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":addition invalid type: ",
                           val0," + ",val1 );
    }
    else if ( val0 instanceof String )
    {
      // Strings join only other strings: "ab" + "c" pushes "abc", while "ab" + 1 throws instead of
      // converting the number.
      if ( val1 instanceof String )
        parser.stack.push( new String( ((String)val0) + ((String)val1) ) );
      else
        throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                           parser.scriptName + ":string addition with nonstring type: ",
                           val0," + ",val1 );
    }
    else
      throw new ScriptExecutionException( line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                         parser.scriptName + ":addition invalid type: ",
                         val0," + ",val1 );
  }
}
