/*
 * A ParseNode subtype with no state of its own beyond ParseNode's.
 */
package script.client;

 public class LoadFive extends ParseNode {

 /** Constructor */
   public LoadFive(ScriptParser p, int i){
     super(p, i);
   }

  }
