/*
 * A ParseNode subtype adding a double ratio field, 0.0 until assigned.
 */
package script.client;

public class ExecFoxtrot extends ParseNode {
  double ratio;

  public ExecFoxtrot(ScriptParser p, int i) {
    super(p,i);
  }
}
