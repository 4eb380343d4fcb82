/*
 * A ParseNode subtype that only forwards the parser and int to ParseNode.
 */
package script.client;

public class ExecZulu extends ParseNode {

// Constructor
   public ExecZulu(ScriptParser p, int i){
     super(p, i);
   }
 }
