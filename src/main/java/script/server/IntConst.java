/*
 * Literal node that pushes its int value field onto the parser stack, boxed as a new Integer.
 */
package script.server;

public class IntConst extends ScriptNode
{
    int value;
	
	public IntConst( ScriptParser p, int k )
	{
		super( p, k );
	}

    public void execute()
    {
		parser.stack.push( (Object)new Integer( value ) );
	}
}
