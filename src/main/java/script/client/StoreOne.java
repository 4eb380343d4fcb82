/*
 * A ParseNode subtype with no fields, only a forwarding constructor.
 */
package script.client;

public
class StoreOne extends ParseNode {

public StoreOne(ScriptParser p, int i) {
    super(p, i);
  }
}
