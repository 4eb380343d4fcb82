package oz.framework.cp;

import com.ralreto.log4oz.OZLog;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.X509KeyManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class SunSSLUtilities
{

    public SunSSLUtilities()
    {
    }

    public static void configure()
    {
        String jreVendor = System.getProperty("java.vendor");
        String jreVersion = System.getProperty("java.version");
        log.debug((new StringBuffer()).append("JRE Vendor  : ").append(jreVendor).toString());
        log.debug((new StringBuffer()).append("JRE Version : ").append(jreVersion).toString());
        System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        log.debug("[com.sun.net.ssl.internal.www.protocol] protocol handler has been added.");
        Security.addProvider(new Provider());
        log.debug("[com.sun.net.ssl.internal.ssl.Provider] has been registered.");
        java.security.Provider providers[] = Security.getProviders();
        for(int i = 0; i < providers.length; i++)
        {
            java.security.Provider provider = providers[i];
            log.debug((new StringBuffer()).append("Provider[").append(i).append("]: ").append(provider.getName()).append(" ").append(provider.getInfo()).append(" :").toString());
            List keys = new ArrayList(provider.keySet());
            Collections.sort(keys);
            String key;
            for(Iterator iterator = keys.iterator(); iterator.hasNext(); log.debug((new StringBuffer()).append("[key]").append(key).append(": ").append("[provider]").append(provider.getProperty(key)).toString()))
                key = (String)iterator.next();

        }

        TrustManager trustManagers[] = {
            new TrustAllTrustManager()
        };
        try
        {
            SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");
            sslContext.init(new X509KeyManager[0], trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new LenientHostnameVerifier());
        }
        catch(NoSuchProviderException nspe)
        {
            log.error((new StringBuffer()).append("[NoSuchProviderException]Failed to configure SSLContext:").append(nspe.getMessage()).toString());
        }
        catch(NoSuchAlgorithmException nsae)
        {
            log.error((new StringBuffer()).append("[NoSuchAlgorithmException]Failed to configure SSLContext:").append(nsae.getMessage()).toString());
        }
        catch(KeyManagementException kme)
        {
            log.error((new StringBuffer()).append("[KeyManagementException]Failed to configure SSLContext:").append(kme.getMessage()).toString());
        }
    }

    private static final OZLog log;

    static 
    {
        log = OZLogManager.getLogger((new StringBuffer()).append(OZSERVERFRAMEWORKVER.getLogVer()).append(".SSLUtilities").toString());
    }
}
