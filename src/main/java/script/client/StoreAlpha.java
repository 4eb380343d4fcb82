/*
 * A ParseNode subtype adding no members beyond a forwarding constructor.
 */
package script.client;

public
class StoreAlpha extends ParseNode
{
  public StoreAlpha(final ScriptParser p, final int i){
    super(p, i);
  }
}
