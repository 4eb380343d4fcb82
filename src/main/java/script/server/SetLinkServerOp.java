/*
 * Script node keeping one public text field; its execute leaves the stack unchanged.
 */
package script.server;

public class SetLinkServerOp extends ScriptNode {
  public String text;

  public SetLinkServerOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
