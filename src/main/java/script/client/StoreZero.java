/*
 * A ParseNode subtype with no state, forwarding its arguments to ParseNode.
 */
package script.client;

public
class StoreZero extends ParseNode
{
   public StoreZero(ScriptParser p, int i) {
    super(p, i);
   }

}
