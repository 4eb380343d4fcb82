package script.server;

public class ScriptParseException extends Exception {

    /**
     * Creates an exception with the fields "currentToken",
     * "expectedTokenSequences", and "tokenImage" set.  The boolean flag "hasTokenInfo" is also set to true to indicate that
     * this constructor was used to create this object. This constructor calls its super class with the empty string; the
     * message is built by getMessage.
     */
    public ScriptParseException(Token currentTokenVal, int[][] expectedTokenSequencesVal, String[] tokenImageVal) {
        // The message is left empty here because getMessage builds it from the token fields.
        super("");
        hasTokenInfo = true;
        currentToken = currentTokenVal;
        expectedTokenSequences = expectedTokenSequencesVal;
        tokenImage = tokenImageVal;
    }

    /**
     * Constructing the exception in this
     * manner makes the exception behave in the normal way - i.e., as
     * documented in the class "Throwable".  The fields "currentToken",
     * "expectedTokenSequences", and "tokenImage" do not contain
     * relevant information.
     */

    public ScriptParseException() {
        hasTokenInfo = false;
    }

    private boolean hasCustomMessage = false;

    private String customMessage;

    /**
     * A custom message takes precedence in getMessage over both the token-based and the standard
     * message.
     */
    public ScriptParseException(String _customMessage, Token errorToken) {
        super(_customMessage);

        hasTokenInfo = false;
        hasCustomMessage = true;
        currentToken = errorToken;
        customMessage = _customMessage;
    }

    protected boolean hasTokenInfo;

    public Token currentToken; //  This is the last token that has been consumed successfully.  If this object has been created due to a parse
                               //  error, the token followng this token will (therefore) be the first error token.

    public int[][] expectedTokenSequences; //  Each entry in this array is an array of integers.  Each array of integers represents a sequence of
                                         //  tokens (by their ordinal values) that is expected at this point of the parse.      

    public String[] tokenImage; //  This is a reference to the "tokenImage" array of the parser within which the parse error occurred.

    /**
     * This method has the standard behavior when this object has been
     * created using the standard constructors.  Otherwise, it uses
     * "currentToken" and "expectedTokenSequences" to generate a parse
     * error message and returns it.
     */
    public String getMessage() {
        // The custom message check comes first, so a custom exception never builds the token-based
        // text.
        if (hasCustomMessage)
            return customMessage;

        if (!hasTokenInfo) {
            return super.getMessage();
        } else {
            String expected = "";
            int maxSize = 0;
            for (int i = 0; i < expectedTokenSequences.length; i++) {
                // maxSize is the longest expected sequence and limits how many tokens after
                // currentToken are echoed as the encountered text.
                if (maxSize < expectedTokenSequences[i].length) {
                    maxSize = expectedTokenSequences[i].length;
                }
                for (int j = 0; j < expectedTokenSequences[i].length; j++) {
                    expected += tokenImage[expectedTokenSequences[i][j]] + " ";
                }
                // A sequence that does not end in token kind 0 (end of input) is only a prefix, so
                // it gets a trailing "...".
                if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
                    expected += "...";
                }
                expected += lineSeparator + "    ";
            }
            String retval = "Encountered \"";
            // The error begins at the token after the last one consumed, so its position is
            // reported, not currentToken's.
            Token tok = currentToken.next;
            for (int i = 0; i < maxSize; i++) {
                if (i != 0)
                    retval += " ";
                // Kind 0 marks end of input; its image is printed and the echo stops, since no
                // tokens follow it.
                if (tok.kind == 0) {
                    retval += tokenImage[0];
                    break;
                }
                retval += addEscapes(tok.image);
                tok = tok.next;
            }
            retval += "\" at line " + currentToken.next.line + ", column " + currentToken.next.column;
            retval += "." + lineSeparator;
            if (expectedTokenSequences.length == 1) {
                retval += "Was expecting:" + lineSeparator + "    ";
            } else {
                retval += "Was expecting one of:" + lineSeparator + "    ";
            }
            retval += expected;
            return retval;
        }
    }

    /**
     * The end of line string for this machine.
     */
    protected String lineSeparator = System.getProperty("line.separator", "\n");

    /**
     * Used to convert raw characters to their escaped version when these raw version cannot be used as part of an ASCII string literal.
     */
    protected String addEscapes(String str) {
        // Each character becomes a Java-style escape when it cannot appear literally in an ASCII
        // string literal.
        StringBuffer retval = new StringBuffer();
        char ch;
        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i))
            {
            // NUL characters are dropped rather than escaped.
            case 0:
                continue;
            case '\b':
                retval.append("\\b");
                continue;
            case '\t':
                retval.append("\\t");
                continue;
            case '\n':
                retval.append("\\n");
                continue;
            case '\f':
                retval.append("\\f");
                continue;
            case '\r':
                retval.append("\\r");
                continue;
            case '\"':
                retval.append("\\\"");
                continue;
            case '\'':
                retval.append("\\\'");
                continue;
            case '\\':
                retval.append("\\\\");
                continue;
            default:
                if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                    String s = "0000" + Integer.toString(ch, 16);
                    retval.append("\\u" + s.substring(s.length() - 4, s.length()));
                } else {
                    retval.append(ch);
                }
                continue;
            }
        }
        return retval.toString();
    }
}
