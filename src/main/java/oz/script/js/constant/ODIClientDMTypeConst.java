package oz.script.js.constant;

/**
 * Client-side data module object kinds; the three values are distinct small integers starting at
 * one.
 */
public class ODIClientDMTypeConst {

    /** Client 가 Normal ODI Object*/
    public static final int DM_CLIENT_USE_NORMAL    = 0x0001;
    /** Client 가 Memory ODI Object*/
    public static final int DM_CLIENT_USE_MEMORY    = 0x0002;
    /** Client 가 File ODI Object */
    public static final int DM_CLIENT_USE_FILE      = 0x0003;

}
