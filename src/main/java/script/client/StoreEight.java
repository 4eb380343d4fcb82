/*
 * A ParseNode subtype owning a fresh ElementRef per instance plus a public label.
 */
package script.client;

public class StoreEight extends ParseNode {

  ElementRef ref = new ElementRef();
  public String label;

  public StoreEight(ScriptParser p, int i) {
    super(p,i);
  }

}
