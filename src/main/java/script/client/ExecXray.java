/*
 * A ParseNode subtype whose only member passes its arguments to ParseNode.
 */
package script.client;

public class ExecXray extends ParseNode {

// Constructor
   public ExecXray(ScriptParser p, int i){
     super(p, i);
   }
 }
