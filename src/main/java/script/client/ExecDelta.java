/*
 * A ParseNode subtype that also implements ScriptTokenImages and adds no members.
 */
package script.client;

public class ExecDelta extends ParseNode
implements ScriptTokenImages {
  public ExecDelta(ScriptParser p, int i) {
    super(p,i);
  }
}
