/*
 * A ParseNode subtype adding nothing; it only forwards its constructor arguments.
 */
package script.client;

public class ExecEight extends ParseNode {
  public ExecEight(ScriptParser p, int i) {
    super(p,i);
  }
}
