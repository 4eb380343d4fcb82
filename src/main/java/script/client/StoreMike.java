/*
 * A ParseNode subtype with no members besides its forwarding constructor.
 */
package script.client;

public class StoreMike extends ParseNode {

 /** Constructor */
   public StoreMike(ScriptParser p, int i){
     super(p, i);
   }

}
