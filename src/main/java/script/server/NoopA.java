/*
 * A script node whose execute does nothing and does not run its children.
 */
package script.server;

public class NoopA extends ScriptNode {

    public NoopA(ScriptParser p, int id) {
        super(p, id);
    }

    public void execute() throws ScriptExecutionException {
    }
}
