/*
 * Literal node that pushes Boolean false onto the parser's value stack each time it runs.
 */
package script.server;

public class FalseConst extends ScriptNode
{
    public FalseConst( ScriptParser p, int k )
    {
        super( p, k );
    }

    public void execute()
    {
        parser.stack.push( (Object)new Boolean( false ) );
    }
}
