/*
 * A ParseNode subtype with no fields, passing its arguments to ParseNode.
 */
package script.client;

public class StoreBravo extends ParseNode {

 /** Constructor */
   public StoreBravo(final ScriptParser p, final int i){
     super(p, i);
   }

}
