package script.server;

/**
 * Node whose execute does nothing; it pushes nothing and runs no children.
 */
public class NoopC extends ScriptNode {

    public NoopC(ScriptParser token, int id) {
        super(token, id);
    }

    public void execute() throws ScriptExecutionException {
    }
}
