package script.server;

/**
 * Node whose execute does nothing; it pushes nothing and runs no children.
 */
public class NoopD extends ScriptNode {

    public NoopD(ScriptParser token, int id) {
        super(token, id);
    }

    public void execute() throws ScriptExecutionException {
    }
}
