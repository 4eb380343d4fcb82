/*
 * A ParseNode subtype adding no members beyond its forwarding constructor.
 */
package script.client;

 public class LoadEight extends ParseNode {

 /** Constructor */
   public LoadEight(ScriptParser p, int i){
     super(p, i);
   }

  }
