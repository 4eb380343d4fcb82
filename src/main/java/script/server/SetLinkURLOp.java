/*
 * Script node keeping one public text field; its execute leaves the stack unchanged.
 */
package script.server;

public class SetLinkURLOp extends ScriptNode {
  public String text;

  public SetLinkURLOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
