/*
 * A ParseNode subtype whose only member forwards the parser and int.
 */
package script.client;

public class StoreDelta extends ParseNode {

 /** Constructor */
   public StoreDelta(ScriptParser p, int i){
     super(p, i);
   }

}
