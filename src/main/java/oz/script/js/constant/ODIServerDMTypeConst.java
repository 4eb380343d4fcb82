package oz.script.js.constant;

/**
 * Server-side data module object kinds, numbered apart from the client kinds.
 */
public class ODIServerDMTypeConst {

    /** Server 가 Memory ODI Object */
    public static final int DM_SERVER_USE_MEMORY    = 0x0020;
    /** Server 가 File ODI Object*/
    public static final int DM_SERVER_USE_FILE      = 0x0021;
}
