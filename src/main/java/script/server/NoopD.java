/*
 * A script node whose execute does nothing and does not run its children.
 */
package script.server;

public class NoopD extends ScriptNode {

    public NoopD(ScriptParser p, int id) {
        super(p, id);
    }

    public void execute() throws ScriptExecutionException {
    }
}
