/*
 * A ParseNode subtype adding nothing to ParseNode apart from its constructor.
 */
package script.client;

public class ExecQuebec extends ParseNode {

 /** Constructor */
   public ExecQuebec(ScriptParser p, int i){
     super(p, i);
   }

 }
