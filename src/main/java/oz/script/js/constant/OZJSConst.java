/*
 * Groups integer codes for the host server type (1 to 3) and the fetch mode (16 concurrent, 17
 * batch).
 */
package oz.script.js.constant;

public class OZJSConst {

	public static final int    TYPE_DAEMON              = 1;
    public static final int    TYPE_SERVLET             = 2;
    public static final int    TYPE_DOTNET             = 3;


    public static final int    FETCH_CONCURRENT                      = 16;
    public static final int    FETCH_BATCH                           = 17;

}
