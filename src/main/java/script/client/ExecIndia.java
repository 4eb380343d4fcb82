/*
 * A ParseNode subtype with no extra members, passing its arguments to ParseNode.
 */
package script.client;

public class ExecIndia extends ParseNode {
  public ExecIndia(ScriptParser p, int i) {
    super(p,i);
  }
}
