/*
 * Holds the string IDs under which the built-in JavaScript objects are identified, one constant
 * per object.
 */
package oz.script.js.constant;

/**
 * JavaScript BuiltIn Object ID
 */
public class OZJSBuiltInObjectConst {
    public final static String DBCONNECTION    = "OZDBConnection";
    public final static String REPOSITORY      = "OZRepository";
    public final static String BINARY          = "OZBinary";
    public final static String MAIL            = "OZMail";
}
