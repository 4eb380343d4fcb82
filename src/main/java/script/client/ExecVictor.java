/*
 * A ParseNode subtype adding no members beyond passing its arguments upward.
 */
package script.client;

public class ExecVictor extends ParseNode {

// Constructor
   public ExecVictor(ScriptParser p, int i){
     super(p, i);
   }
 }
