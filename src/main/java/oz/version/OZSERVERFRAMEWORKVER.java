/*
 * Supplies the server framework's version strings through static getters; getLogVer's value is the
 * prefix of logger names elsewhere, such as the XML configuration and parser loggers.
 */
package oz.version;

public class OZSERVERFRAMEWORKVER {
   public static String LOG_VERSION     = "oz60";
   public static String MAJOR_VERSION   = "6.0.0101";
   public static String MINOR_VERSION   = "20141217 13:05.126";
   /**
    * Built once when the class initializes; reassigning the public major or minor fields
    * afterwards leaves it unchanged.
    */
   public static String VER             = MAJOR_VERSION + "." + MINOR_VERSION;

   public static String getLogVer() {
      return LOG_VERSION;
   }
   public static String getMajor() {
      return MAJOR_VERSION;
   }
   public static String getMinor() {
      return MINOR_VERSION;
   }
   public static String getVersion() {
      return VER;
   }
   public static String getFullVersion() {
      StringBuffer x = new StringBuffer();
      x.append(" OZServerFrameWork Version : ");
      x.append(VER);
      return x.toString();
   }
}
