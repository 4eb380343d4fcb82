package script.server;

public class BlockNode extends ScriptNode
{
  public BlockNode( ScriptParser p, int kind )
  {
    super( p, kind );
  }

  /**
   * Runs each child in order; the first exception stops the rest.
   */
  public void execute() throws ScriptException
  {
    int len=getChildCount();

    for ( int i=0; i<len; i++ )
      getChild(i).execute();
  }
}
