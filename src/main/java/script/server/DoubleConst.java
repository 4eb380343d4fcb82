/*
 * Literal node that pushes its value field onto the parser stack, boxed as a new Double, each time
 * it runs.
 */
package script.server;

public class DoubleConst extends ScriptNode
{
    double value;
	
	public DoubleConst( ScriptParser p, int k )
	{
		super( p, k );
	}

    public void execute()
    {
        parser.stack.push( (Object)new Double( value ) );
    }
}
