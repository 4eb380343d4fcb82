/*
 * A ParseNode subtype with a text string field, null until assigned.
 */
package script.client;

public
class LoadZero extends ParseNode
{

  String text;

   /**
   * Constructor
   */
   public LoadZero(ScriptParser p, int i) {
    super(p, i);
   }

}
