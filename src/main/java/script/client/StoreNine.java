/*
 * A ParseNode subtype with a public text string, null until assigned.
 */
package script.client;

public
class StoreNine extends ParseNode
{
  public StoreNine(ScriptParser p, int i){
    super(p, i);
  }

  public String text;
}
