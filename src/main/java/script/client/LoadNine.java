/*
 * A ParseNode subtype with no members beyond a forwarding constructor.
 */
package script.client;

 public class LoadNine extends ParseNode {

 /** Constructor */
   public LoadNine(ScriptParser p, int i){
     super(p, i);
   }

  }
