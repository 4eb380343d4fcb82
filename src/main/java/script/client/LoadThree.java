/*
 * A ParseNode subtype with no state, only a constructor passing arguments upward.
 */
package script.client;

 public class LoadThree extends ParseNode {

 /** Constructor */
   public LoadThree(ScriptParser p, int i){
     super(p, i);
   }

 }
