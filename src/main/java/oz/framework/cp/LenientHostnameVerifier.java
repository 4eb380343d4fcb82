/*
 * Hostname verifier that accepts every host, only logging a warning when the URL host and the
 * certificate host differ.
 */
package oz.framework.cp;

import com.ralreto.log4oz.OZLog;
import com.sun.net.ssl.HostnameVerifier;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

class LenientHostnameVerifier
    implements HostnameVerifier
{

    LenientHostnameVerifier()
    {
    }

    public boolean verify(String urlHostname, String certHostname)
    {
        // The comparison is exact and case-sensitive, and a null urlHostname throws
        // NullPointerException here.
        if(!urlHostname.equals(certHostname))
            log.info("WARNING: HTTPS hostname wrong. urlHostname[" + urlHostname + "], certHostname[" + certHostname + "]");
        return true;
    }

    private static final OZLog log;

    static 
    {
        // Uses the same ".SSLUtilities" logger name as SunSSLUtilities, so both write to one
        // logger.
        log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SSLUtilities");
    }
}
