/*
 * A ParseNode subtype adding nothing; construction is entirely ParseNode's.
 */
package script.client;

 public class LoadTwo extends ParseNode {

 /** Constructor */
   public LoadTwo(ScriptParser p, int i){
     super(p, i);
   }

 }
