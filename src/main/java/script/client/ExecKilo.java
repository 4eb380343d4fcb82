/*
 * A ParseNode subtype with no state of its own beyond ParseNode's.
 */
package script.client;

 public class ExecKilo extends ParseNode {

 /** Constructor */
   public ExecKilo(ScriptParser p, int i){
     super(p, i);
   }

}
