/*
 * Script node keeping two text fields; its execute leaves the stack unchanged.
 */
package script.server;

public class SetReportOptionOp extends ScriptNode {
  String firstText;
  String secondText;

  public SetReportOptionOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
