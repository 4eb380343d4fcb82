/*
 * A ParseNode subtype with no fields or methods of its own.
 */
package script.client;

public class ExecThree extends ParseNode {
  public ExecThree(ScriptParser p, int i) {
    super(p,i);
  }
}
