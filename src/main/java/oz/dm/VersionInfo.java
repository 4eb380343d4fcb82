/*
 * Release and form version strings plus a mutable streaming version, which SetStreaming replaces
 * process-wide through the static field.
 */
package oz.dm;

public class VersionInfo {
  public static final  String RELEASE  = "3.0.2003.07.24";
  public static final  String FORM     = "3.0";

  public static        int    STREAMING=2040;
  public static final  int   [] versionArr={2030,2040};

  public static void   SetStreaming(int v){
        VersionInfo.STREAMING = v;
  }
}
