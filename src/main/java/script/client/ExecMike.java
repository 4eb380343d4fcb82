/*
 * A ParseNode subtype whose only member forwards the parser and int.
 */
package script.client;

public class ExecMike extends ParseNode {

 /** Constructor */
   public ExecMike(ScriptParser p, int i){
     super(p, i);
   }
 }
