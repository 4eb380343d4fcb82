/*
 * A ParseNode subtype that adds no fields or methods to ParseNode.
 */
package script.client;

 public class LoadSix extends ParseNode {

 /** Constructor */
   public LoadSix(ScriptParser p, int i){
     super(p, i);
   }

  }
