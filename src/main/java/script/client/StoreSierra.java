/*
 * A ParseNode subtype with only a constructor that forwards its arguments.
 */
package script.client;

public class StoreSierra extends ParseNode {

 /** Constructor */
   public StoreSierra(ScriptParser p, int i){
     super(p, i);
   }

}
