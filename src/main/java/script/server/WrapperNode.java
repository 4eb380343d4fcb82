/*
 * Runs only its first child; whatever that child pushes on the parser stack is the result.
 */
package script.server;

public class WrapperNode extends ScriptNode {

    public WrapperNode(ScriptParser p, int id) {
        super(p, id);
    }

    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
    }
}
