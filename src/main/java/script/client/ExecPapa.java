/*
 * A ParseNode subtype with only a constructor passing arguments upward.
 */
package script.client;

public class ExecPapa extends ParseNode {

 /** Constructor */
   public ExecPapa(ScriptParser p, int i){
     super(p, i);
   }
 }
