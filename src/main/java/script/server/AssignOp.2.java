package script.server;

/**
 * Evaluates its child and stores the value as the parser's result.
 */
public class AssignOp extends ScriptNode {

    public AssignOp(ScriptToken token, int id) {
        super(token, id);
    }


    public void execute() throws ScriptError {
        getChild(0).execute();
        Object o = parser.stack.pop();
        if (o instanceof NullValue) {
        }
        // Any value, including a NullValue, is stored as is.
        parser.result = o;
    }


}
