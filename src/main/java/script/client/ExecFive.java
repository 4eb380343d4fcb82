/*
 * A ParseNode subtype with no fields, forwarding the parser and int to ParseNode.
 */
package script.client;

public class ExecFive extends ParseNode {
  public ExecFive(ScriptParser p, int i) {
    super(p,i);
  }
}
