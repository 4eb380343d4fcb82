/*
 * A ParseNode subtype with no fields, forwarding its arguments to ParseNode.
 */
package script.client;

public class StoreJuliet extends ParseNode {

 /** Constructor */
   public StoreJuliet(ScriptParser p, int i){
     super(p, i);
   }

}
