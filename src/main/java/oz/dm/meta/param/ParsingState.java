/*
 * Finite state machine that checks the token order of a parameter template: text, or a delimiter,
 * a body and a delimiter, repeated and ended by EOF. nextState moves state on one input symbol and
 * returns the new state. A bad transition sets ERROR and stores a message in errorMessage. ERROR
 * and END_PARSING are final, so any later call fails.
 */
package oz.dm.meta.param;

/** 
 * State machine used by ParameterParser.
 * Input symbols are "TOKEN_EOF", "TOKEN_DELIM", "TOKEN_NOT_DELIM"
 */
final class ParsingState {

  public static final int END_PARSING = 5;
  public static final int ERROR = -1;
  public static final int CONST = 4;
  // closing delimiter of a function read
  public static final int END_FUNCTION = 2;
  // function body read
  public static final int START_FUNCTION = 3;
  // opening delimiter read
  public static final int START_PARSING = 1;
  /**
   * Initial state, and the one a new instance starts in; it accepts text, a delimiter or EOF.
   */
  public static final int OZ_DUMMY_STATE = 0;
  public String errorMessage;
  private int previousState = 0;
  public int state = 0;

  public ParsingState() {
  }

  /**
   * For 'a#b.c#': NOT_DELIM gives CONST, DELIM gives START_PARSING, NOT_DELIM gives
   * START_FUNCTION, DELIM gives END_FUNCTION and EOF gives END_PARSING. Two delimiters in a row,
   * or two text tokens in a row, lead to ERROR.
   */
  int nextState(int nextToken) {
    switch (state) {
      case ERROR :
        return fail(ERROR, "Internal Error. Already error occured");
      case OZ_DUMMY_STATE :
       	switch (nextToken) {
          case ParameterParser.TOKEN_EOF :
            return setState(END_PARSING);
          case ParameterParser.TOKEN_DELIM :
            return setState(START_PARSING);
          case ParameterParser.TOKEN_NOT_DELIM :
            return setState(CONST);
        } 
      case CONST :
        switch (nextToken) {
          case ParameterParser.TOKEN_EOF :
            return setState(END_PARSING);
          case ParameterParser.TOKEN_DELIM :
            return setState(START_PARSING);
          case ParameterParser.TOKEN_NOT_DELIM :
            return fail(ERROR, "Internal error. Continues two constant token.");
        } 
      case START_PARSING :
        switch (nextToken) {
          case ParameterParser.TOKEN_EOF :
            return fail(ERROR, "Unexpected end. Function body required");
          case ParameterParser.TOKEN_DELIM :
            return fail(ERROR, "Continues two delimeter token.");
          case ParameterParser.TOKEN_NOT_DELIM :
            return setState(START_FUNCTION);
        } 
      case START_FUNCTION :
        switch (nextToken) {
          case ParameterParser.TOKEN_EOF :
            return fail(ERROR, "Unexpected end. Function closer required");
          case ParameterParser.TOKEN_DELIM :
            return setState(END_FUNCTION);
          case ParameterParser.TOKEN_NOT_DELIM :
            return fail(ERROR, "Internal error. Continues two constant token");
        } 
      case END_FUNCTION :
        switch (nextToken) {
          case ParameterParser.TOKEN_EOF :
            return setState(END_PARSING);
          case ParameterParser.TOKEN_DELIM :
            return setState(START_PARSING);
          case ParameterParser.TOKEN_NOT_DELIM :
            return setState(CONST);
        } 
        // Lets a symbol not matched above reach the fail call at the end.
        break;
      case END_PARSING :
        return fail(ERROR, "Internal Error. Already SUCCESS ");
      default :
        return fail(ERROR, "Internal Error. NOT support token or state");
    } 

    return fail(ERROR, "Internal Error. Already error occured");
  } 

  /**
   * Keeps the old state in previousState before switching.
   */
  private int setState(int newState) {
    previousState = state;
    state = newState;
    return newState;
  } 

  /**
   * The message is stored before the state changes, so errorMessage is always set whenever state
   * is ERROR.
   */
  private int fail(int state, String errorMessage) {
    this.errorMessage = errorMessage;
    return setState(state);
  } 
}
