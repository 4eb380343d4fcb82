/*
 * Implements script inequality: both children are evaluated onto the parser stack, their two
 * results are popped and a Boolean is pushed. Integers and Doubles compare numerically with each
 * other, while Booleans, Strings and Dates compare only with their own type. A NullValue on either
 * side is unequal to any non-null value. Pairs not handled raise a runtime
 * ScriptExecutionException.
 */
package script.server;

import java.util.Date;

/**
 * Not Equal-to operator (!=)
 * 
 */
public class NotEqualsOperator extends ScriptNode {

    public NotEqualsOperator(ScriptParser p, int id) {
        super(p, id);
    }

    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
        getChild(1).execute();

        Object arg2 = parser.stack.pop();
        Object arg1 = parser.stack.pop();

        // Each branch below is chosen first by the left operand's type, then by the right's.
        if (arg1 instanceof Integer) {
            if (arg2 instanceof Integer) {
                parser.stack.push(new Boolean(((Integer) arg1).intValue() != ((Integer) arg2).intValue()));
                return;
            } else if (arg2 instanceof Double) {
                // The Integer is widened to double, so 2 != 2.0 yields false.
                parser.stack.push(new Boolean(((Integer) arg1).doubleValue() != ((Double) arg2).doubleValue()));
                return;
            } else if (arg2 instanceof Boolean) {
                throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                        parser.scriptName + ":equality test between int and boolean: ", arg2, " != ", arg1);
            } else if (arg2 instanceof String) {
                throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                        parser.scriptName + ":equality test between int and string: ", arg2, " != ", arg1);
            } else if (arg2 instanceof NullValue) {
                // A NullValue never equals a number, so the result is true.
                parser.stack.push(new Boolean(true));
                return;
            }
        } else if (arg1 instanceof Double) {
            if (arg2 instanceof Integer) {
                parser.stack.push(new Boolean(((Double) arg1).doubleValue() != ((Integer) arg2).doubleValue()));
                return;
            } else if (arg2 instanceof Double) {
                parser.stack.push(new Boolean(((Double) arg1).doubleValue() != ((Double) arg2).doubleValue()));
                return;
            } else if (arg2 instanceof Boolean) {
                throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                        parser.scriptName + ":equality test between double and booean: ", arg2, " != ", arg1);
            } else if (arg2 instanceof String) {
                throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                        parser.scriptName + ":equality test between double and string: ", arg2, " != ", arg1);
            } else if (arg2 instanceof NullValue) {
                parser.stack.push(new Boolean(true));
                return;
            }
        } else if (arg1 instanceof Boolean) {
            if (arg2 instanceof Boolean) {
                parser.stack.push(new Boolean(((Boolean) arg1).booleanValue() != ((Boolean) arg2).booleanValue()));
                return;
            } else if (arg2 instanceof NullValue) {
                parser.stack.push(new Boolean(true));
                return;
            } else {
                throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME, parser.scriptName
                        + ":equality test between boolean and non-boolean", arg2, " != ", arg1);
            }
        } else if (arg1 instanceof String) {
            if (arg2 instanceof String) {
                // compareTo returns 0 only for identical character sequences, so the test is
                // case-sensitive: 'a' != 'A' yields true.
                parser.stack.push(new Boolean(((String) arg1).compareTo((String) arg2) != 0));
                return;
            } else if (arg2 instanceof NullValue) {
                parser.stack.push(new Boolean(true));
                return;
            } else {
                throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME, parser.scriptName
                        + ":equality test between string and non-string", arg2, " != ", arg1);
            }
        } else if (arg1 instanceof Date) {
            if (arg2 instanceof Date) {
                // Compared through equals on arg1, not by object identity.
                parser.stack.push(new Boolean(!((Date) arg1).equals(arg2)));
                return;
            } else if (arg2 instanceof NullValue) {
                parser.stack.push(new Boolean(true));
                return;
            } else {
                throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME, parser.scriptName
                        + ":equality test is not allowed between Date and non-Date", arg2, " != ", arg1);
            }
        } else if (arg1 instanceof NullValue) {
            // Two NullValues count as equal, giving false; a NullValue against any other value
            // gives true.
            if (arg2 instanceof NullValue)
                parser.stack.push(new Boolean(false));
            else
                parser.stack.push(new Boolean(true));
            return;
        }
        // Reached when arg1 is of a type not handled above, or when an Integer or Double is paired
        // with a right operand no branch handles, such as a Date.
        throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME, parser.scriptName
                + ":equality test invalid type:", arg1, " != ", arg2);
    }
}
