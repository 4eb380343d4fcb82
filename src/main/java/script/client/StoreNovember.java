/*
 * A ParseNode subtype adding nothing beyond passing its arguments upward.
 */
package script.client;

public class StoreNovember extends ParseNode {

 /** Constructor */
   public StoreNovember(ScriptParser p, int i){
     super(p, i);
   }
 }
