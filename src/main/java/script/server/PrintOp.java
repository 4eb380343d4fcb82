/*
 * Writes each child's value to standard output in order with no separator and a newline after the
 * last; null prints as "null".
 */
package script.server;

public class PrintOp extends ScriptNode
  implements ScriptOperation
{
  public PrintOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    int i;
    Object tmppop = null;
    // Assumes at least one child: the loop stops with i at the last index.
    for(i=0;i<children.length-1;i++) {
      getChild(i).execute();
      tmppop = parser.stack.pop();
      System.out.print(tmppop);
    }

    getChild(i).execute();
    tmppop = parser.stack.pop();
    System.out.println(tmppop);
  }
}
