/*
 * A ParseNode subtype adding no state; ParseNode does all construction.
 */
package script.client;

public class ExecOscar extends ParseNode {

// Constructor
   public ExecOscar(ScriptParser p, int i){
     super(p, i);
   }
 }
