/*
 * A ParseNode subtype carrying a public text string, initially null.
 */
package script.client;

 public class LoadUniform extends ParseNode {

 public String text;

 /** Constructor */
   public LoadUniform(ScriptParser p, int i){
     super(p, i);
   }

 }
