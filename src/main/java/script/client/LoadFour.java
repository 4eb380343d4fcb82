/*
 * A ParseNode subtype whose constructor just passes the parser and int upward.
 */
package script.client;

 public class LoadFour extends ParseNode {

 /** Constructor */
   public LoadFour(ScriptParser p, int i){
     super(p, i);
   }

  }
