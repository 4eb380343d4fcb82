/*
 * A ParseNode subtype with no fields, forwarding the parser and int.
 */
package script.client;

public class ExecWhiskey extends ParseNode {

// Constructor
   public ExecWhiskey(ScriptParser p, int i){
     super(p, i);
   }
 }
