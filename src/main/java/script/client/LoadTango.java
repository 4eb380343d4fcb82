/*
 * A ParseNode subtype with a public text string, null until something sets it.
 */
package script.client;

 public class LoadTango extends ParseNode {

 public String text;

 /** Constructor */
   public LoadTango(ScriptParser p, int i){
     super(p, i);
   }

 }
