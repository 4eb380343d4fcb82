/*
 * Installs process-wide HTTPS settings chosen by the running Java version. Below 1.4 it calls
 * SunSSLUtilities. Otherwise it reflectively calls SSLUtilities14.trustAllHttpsCertificates, and
 * it falls back to SunSSLUtilities when that call fails.
 */
package oz.framework.cp;

import java.lang.reflect.Method;

public class SSLUtilities
{

    public SSLUtilities()
    {
    }

    // Prefers the 1.4+ helper loaded by reflection; falls back to the com.sun.net.ssl setup.
    public static void configure()
    {
        if(javaVersion <= 0.0D)
            javaVersion = Double.parseDouble(System.getProperty("java.version").substring(0, Math.min(3, System.getProperty("java.version").length())));
        if(javaVersion < 1.4D)
        {
            SunSSLUtilities.configure();
        } else
        {
            if(!trustAllFailed)
                try
                {
                    Class sslUtil = Class.forName("oz.framework.cp.SSLUtilities14");
                    Method trustAllM = sslUtil.getDeclaredMethod("trustAllHttpsCertificates", new Class[0]);
                    trustAllM.invoke(null, new Object[0]);
                    return;
                }
                catch(Throwable t)
                {
                    // Once this flag is set, later calls skip the reflective attempt and go
                    // straight to the Sun setup.
                    trustAllFailed = true;
                }
            SunSSLUtilities.configure();
        }
    }

    private static double javaVersion = 0.0D;
    private static boolean trustAllFailed = false;

}
