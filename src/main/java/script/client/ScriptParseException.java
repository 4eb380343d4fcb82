package script.client;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ScriptParseException extends Exception
{

   /**
    * When this flag is set, getMessage returns customMessage ahead of every other case.
    */
   private boolean useCustomMessage = false;
   private String customMessage;

   /**
    * Creates an exception describing a parse error with the fields
    * "currentToken", "expectedTokenSequences" and "tokenImage" set.
    * The flag "specialConstructor" is set to true to indicate that
    * this constructor was used to create this object.
    */
   public ScriptParseException(ScriptToken currentTokenVal,
                              int[][] expectedTokenSequencesVal,
                              String[] tokenImageVal
                             )
   {
      // The message is built lazily by getMessage from the token fields.
      super("");
      specialConstructor = true;
      currentToken = currentTokenVal;
      expectedTokenSequences = expectedTokenSequencesVal;
      tokenImage = tokenImageVal;
   }

   /**
    * Constructing the exception in this manner makes the exception
    * behave in the normal way - i.e., as documented in the class "Throwable".
    */

   public ScriptParseException() {
      super();
      specialConstructor = false;
   }

   /**
    * Creates an exception whose message is the given customMessage.
    */
   public ScriptParseException(String customMessage, ScriptToken currentTokenVal) {
      // currentToken may be a placeholder token with -1 positions.
      super(customMessage);
      specialConstructor = false;
      useCustomMessage = true;
      currentToken = currentTokenVal;
      this.customMessage = customMessage;
   }

   /**
    * This is the last token that has been consumed successfully.  If
    * this object has been created due to a parse error, the token
    * following this token will (therefore) be the first error token.
    */
   public ScriptToken currentToken;

   /**
    * Each entry in this array is an array of ints.  Each array
    * of ints represents a sequence of tokens (by their ordinal
    * values) that is expected at this point of the parse.
    */
   public int[][] expectedTokenSequences;

   /**
    * Token images used to describe the expected tokens.
    */
   public String[] tokenImage;

   /**
    * This variable determines which constructor was used to create
    * this object and thereby affects the semantics of the
    * "getMessage" method (see below).
    */
   protected boolean specialConstructor;

   /**
    * Returns the custom message if one was given.  Otherwise, if this
    * object was not created due to a parse error, it simply calls
    * super.getMessage(); else it uses "currentToken" and
    * "expectedTokenSequences" to generate a parse error message.
    */
   public String getMessage() {
      if (useCustomMessage)
      {
         return customMessage;
      }
      else if (!specialConstructor) {
         return super.getMessage();
      }
      String expected = "";
      int maxSize = 0;
      for (int i = 0; i < expectedTokenSequences.length; i++) {
         if (maxSize < expectedTokenSequences[i].length) {
            maxSize = expectedTokenSequences[i].length;
         }
         for (int j = 0; j < expectedTokenSequences[i].length; j++) {
            expected += tokenImage[expectedTokenSequences[i][j]] + " ";
         }
         // A sequence not ending in EOF (0) may continue, so "..." is appended.
         if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
            expected += "...";
         }
         expected += eol + "    ";
      }
      String retval = "Encountered \"";
      // The first error token follows the last consumed token; at most maxSize tokens are shown,
      // stopping early at EOF.
      ScriptToken tok = currentToken.next;
      for (int i = 0; i < maxSize; i++) {
         if (i != 0) retval += " ";
         if (tok.kind == 0) {
            retval += tokenImage[0];
            break;
         }
         retval += tok.image;
         tok = tok.next; 
      }
      // The position is taken from currentToken.next, so that token must be non-null.
      retval += "\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn;
      retval += "." + eol;
      if (expectedTokenSequences.length == 1) {
         retval += "Was expecting:" + eol + "    ";
      } else {
         retval += "Was expecting one of:" + eol + "    ";
      }
      retval += expected;
      return retval;
   }

   /**
    * The end of line string for this machine.
    */
   protected String eol = System.getProperty("line.separator", "\n");
 
}
