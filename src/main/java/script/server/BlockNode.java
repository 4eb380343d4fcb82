package script.server;

/**
 * BlockNode is a node for the code section which contains set of one or more statements. this node's execution will execute each child statement by
 * order.
 */
public class BlockNode extends ScriptNode
{
  public BlockNode( ScriptParser p, int kind )
  {
    super( p, kind );
  }

  /**
   * Runs each child in order; the first exception stops the rest.
   */
  public void execute() throws ScriptExecutionException
  {
    int len=getChildCount();

    for ( int i=0; i<len; i++ )
      getChild(i).execute();
  }
}
