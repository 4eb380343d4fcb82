/*
 * A ParseNode subtype with only a forwarding constructor and no state.
 */
package script.client;

public class ExecUniform extends ParseNode {

 /** Constructor */
   public ExecUniform(ScriptParser p, int i){
     super(p, i);
   }
 }
