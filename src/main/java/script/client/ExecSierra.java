/*
 * A ParseNode subtype with no members beyond a pass-through constructor.
 */
package script.client;

public class ExecSierra extends ParseNode {

// Constructor
   public ExecSierra(ScriptParser p, int i){
     super(p, i);
   }

 }
