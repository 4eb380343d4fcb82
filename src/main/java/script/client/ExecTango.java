/*
 * A ParseNode subtype whose constructor only forwards the parser and int.
 */
package script.client;

public class ExecTango extends ParseNode {

// Constructor
   public ExecTango(ScriptParser p, int i){
     super(p, i);
   }
 }
