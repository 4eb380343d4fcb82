/*
 * A ParseNode subtype adding no state or behavior beyond ParseNode's.
 */
package script.client;

public class ExecYankee extends ParseNode {

// Constructor
   public ExecYankee(ScriptParser p, int i){
     super(p, i);
   }
 }
