/*
 * Literal node that pushes a new NullValue, which typed assignment and the arithmetic operators
 * reject.
 */
package script.server;

public class NullConst extends ScriptNode
{
    public NullConst( ScriptParser p, int k )
    {
        super( p, k );
    }

    public void execute()
    {
        parser.stack.push( new NullValue() );
    }
}
