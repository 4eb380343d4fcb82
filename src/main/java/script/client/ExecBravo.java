/*
 * A ParseNode subtype with no members of its own beyond its constructor.
 */
package script.client;

public class ExecBravo extends ParseNode {
  public ExecBravo(ScriptParser p, int i) {
    super(p,i);
  }
}
