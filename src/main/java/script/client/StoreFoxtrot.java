/*
 * A ParseNode subtype whose constructor only passes its arguments upward.
 */
package script.client;

public class StoreFoxtrot extends ParseNode {

 /** Constructor */
   public StoreFoxtrot(ScriptParser p, int i){
     super(p, i);
   }

}
