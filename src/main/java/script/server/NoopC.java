package script.server;

/**
 * Node whose execute does nothing; it pushes nothing and runs no children.
 */
public class NoopC extends ScriptNode {

    public NoopC(ScriptToken token, int id) {
        super(token, id);
    }

    public void execute() throws ScriptError {
    }
}
