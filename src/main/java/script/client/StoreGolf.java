/*
 * A ParseNode subtype with no members beyond a forwarding constructor.
 */
package script.client;

public class StoreGolf extends ParseNode {

 /** Constructor */
   public StoreGolf(ScriptParser p, int i){
     super(p, i);
   }

}
