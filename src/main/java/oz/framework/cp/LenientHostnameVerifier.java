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
        if(!urlHostname.equals(certHostname))
            log.info((new StringBuffer()).append("WARNING: HTTPS hostname wrong. urlHostname[").append(urlHostname).append("], certHostname[").append(certHostname).append("]").toString());
        return true;
    }

    private static final OZLog log;

    static 
    {
        log = OZLogManager.getLogger((new StringBuffer()).append(OZSERVERFRAMEWORKVER.getLogVer()).append(".SSLUtilities").toString());
    }
}
