/*
 * A ParseNode subtype whose constructor just hands the parser and int upward.
 */
package script.client;

public class ExecRomeo extends ParseNode
{

// Constructor
   public ExecRomeo(ScriptParser p, int i){
     super(p, i);
   }
}
