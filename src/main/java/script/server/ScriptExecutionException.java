/*
 * Carries a script error's line, column and kind. The full message text is built once, in the
 * constructor, and getMessage returns it.
 */
package script.server;

public class ScriptExecutionException extends Exception  {
    int line;
    int column;
    /**
     * kind holds one of the ERROR_KIND constants below; it is stored but not written into the
     * message.
     */
    int kind;
    String text;
    String message;
    Object detailA;
    Object culprit;
    Object detailB;
    public static final int ERROR_KIND_LEXICAL = 0;
    public static final int ERROR_KIND_GRAMMAR = 1;
    public static final int ERROR_KIND_RUNTIME = 2;

    public ScriptExecutionException() {
        // No position is known here, so line and column keep 0 and the message reads Error[L0,C0]:
        // Unknown error.
        kind = ERROR_KIND_LEXICAL;
        text = "Unknown error";
        buildMessage(text);
    }

    public ScriptExecutionException(int line, int column, int kind, String text) {
        this.line = line;
        this.column = column;
        this.kind = kind;
        this.text = text;
        buildMessage(this.text);
    }

    public ScriptExecutionException(int line, int column, int kind, String text,
                       Object culprit, Object detailA, Object detailB) {
        this.line = line;
        this.column = column;
        this.kind = kind;
        this.text = text;
        this.culprit = culprit;
        this.detailA = detailA;
        this.detailB = detailB;
        buildMessage(this.text, this.culprit, this.detailA, this.detailB);
    }

    /**
     * Returns the text built by buildMessage, because no message is passed up to Exception.
     */
    public String getMessage() {
        return message;
    }

    public void buildMessage(String et) {
        message = "Error[L" + line + ",C" + column +
                                     "]: " + et;
    }

    /**
     * Appends the culprit and details after an opening bracket; a String culprit is quoted. E.g.
     * culprit "a", detailA " ^ " and Integer detailB 2 give text["a"  ^ 2] after the position
     * prefix.
     */
    public void buildMessage(String text, Object culprit, Object detailA, Object detailB) {
        message = "Error[L" + line + ",C" + column +
                                     "]: " + text + "[";
        if (culprit instanceof String) {
            message = message + "\"" + culprit + "\" ";
        } else if (culprit != null) {
            message = message + culprit;
        }
        if (detailA != null) {
            message = message + detailA;
        }
        if (detailB instanceof String) {
            message = message + " \"" + detailB + "\"'";
        } else if (detailB != null) {
            message = message + detailB + "]";
        }
    }
}
