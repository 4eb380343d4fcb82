/*
 * A ParseNode subtype adding nothing beyond its pass-through constructor.
 */
package script.client;

public class StoreFive extends ParseNode {

  public StoreFive(ScriptParser p, int i) {
     super(p, i);
  }

}
