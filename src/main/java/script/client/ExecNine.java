/*
 * A ParseNode subtype adding no fields or methods to ParseNode.
 */
package script.client;

public class ExecNine extends ParseNode {
  public ExecNine(ScriptParser p, int i) {
    super(p,i);
  }
}
