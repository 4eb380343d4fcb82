/*
 * A ParseNode subtype whose constructor just forwards the parser and int.
 */
package script.client;

public class StorePapa extends ParseNode {

 /** Constructor */
   public StorePapa(ScriptParser p, int i){
     super(p, i);
   }

}
