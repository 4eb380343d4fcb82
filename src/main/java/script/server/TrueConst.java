/*
 * Literal node that pushes Boolean true onto the parser's value stack each time it runs.
 */
package script.server;

public class TrueConst extends ScriptNode
{
    public TrueConst( ScriptParser p, int k )
    {
        super( p, k );
    }

    public void execute()
    {
        parser.stack.push( (Object)new Boolean( true ) );
    }
}
