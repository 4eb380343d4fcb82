/*
 * A ScriptValueNode subtype with a text field, built from a node type or from a parser and an int.
 */
package script.client;

public class ExecAlpha extends ScriptValueNode{

  String text;

  public ExecAlpha (int nodeType){
    super(nodeType);
  }

  public ExecAlpha(ScriptParser p, int i) {
    super(p,i);
  }
}
