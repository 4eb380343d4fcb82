/*
 * A ParseNode subtype that only forwards its constructor arguments to ParseNode.
 */
package script.client;

public class ExecNovember extends ParseNode {

// Constructor
   public ExecNovember(ScriptParser p, int i){
     super(p, i);
   }
 }
