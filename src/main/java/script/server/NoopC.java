/*
 * A script node whose execute does nothing and does not run its children.
 */
package script.server;

public class NoopC extends ScriptNode {

    public NoopC(ScriptParser p, int id) {
        super(p, id);
    }

    public void execute() throws ScriptExecutionException {
    }
}
