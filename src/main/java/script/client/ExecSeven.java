/*
 * A ParseNode subtype with no fields, passing its arguments straight through.
 */
package script.client;

public class ExecSeven extends ParseNode {
  public ExecSeven(ScriptParser p, int i) {
    super(p,i);
  }
}
