/*
 * Runs both child expressions, which leave their results on the shared parser stack, then replaces
 * those two results with their bitwise AND; only two Integer operands are accepted, anything else
 * is a runtime error.
 */
package script.server;

public class BitwiseAndOperator extends ScriptNode {
    public BitwiseAndOperator(ScriptParser p, int id) {
        super(p, id);
    }

    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
        getChild(1).execute();

        // Popped in reverse order, because the right operand was pushed last.
        Object arg2 = parser.stack.pop();
        Object arg1 = parser.stack.pop();

        if (arg1 instanceof Integer && arg2 instanceof Integer)
            parser.stack.push(new Integer(((Integer) arg1).intValue() & ((Integer) arg2).intValue()));
        else {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME, parser.scriptName
                    + ":Bitwise AND must got integer argument", arg1, " & ", arg2);
        }
    }
}
