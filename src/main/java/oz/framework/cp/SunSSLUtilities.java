/*
 * Sets up HTTPS for the whole JVM through the com.sun.net.ssl API. It first registers the Sun
 * protocol handler and JSSE provider, then logs every security provider's sorted properties at
 * debug level. Last, it makes HttpsURLConnection's default socket factory accept any server
 * certificate and sets LenientHostnameVerifier as the default hostname verifier. Errors while
 * building the SSL context are only logged, and the connection defaults are then left unchanged.
 */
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
        log.debug("JRE Vendor  : " + jreVendor);
        log.debug("JRE Version : " + jreVersion);
        // Points URL handler lookup at the Sun package so that https URLs resolve to its handler.
        // This overwrites any earlier value of the property.
        System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        log.debug("[com.sun.net.ssl.internal.www.protocol] protocol handler has been added.");
        // Security.addProvider returns -1 and adds nothing when a provider with the same name is
        // already registered, so repeated calls are harmless.
        Security.addProvider(new Provider());
        log.debug("[com.sun.net.ssl.internal.ssl.Provider] has been registered.");
        java.security.Provider providers[] = Security.getProviders();
        for(int i = 0; i < providers.length; i++)
        {
            java.security.Provider provider = providers[i];
            log.debug("Provider[" + i + "]: " + provider.getName() + " " + provider.getInfo() + " :");
            // Keys are copied and sorted so the debug dump comes out in a stable order. The cast
            // below assumes every key is a String.
            List keys = new ArrayList(provider.keySet());
            Collections.sort(keys);
            String key;
            for(Iterator iterator = keys.iterator(); iterator.hasNext(); log.debug("[key]" + key + ": " + "[provider]" + provider.getProperty(key)))
                key = (String)iterator.next();

        }

        TrustManager trustManagers[] = {
            new TrustAllTrustManager()
        };
        try
        {
            SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");
            // The empty key manager array means no client certificate is offered. The only trust
            // manager is TrustAllTrustManager.
            sslContext.init(new X509KeyManager[0], trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new LenientHostnameVerifier());
        }
        catch(NoSuchProviderException nspe)
        {
            log.error("[NoSuchProviderException]Failed to configure SSLContext:" + nspe.getMessage());
        }
        catch(NoSuchAlgorithmException nsae)
        {
            log.error("[NoSuchAlgorithmException]Failed to configure SSLContext:" + nsae.getMessage());
        }
        catch(KeyManagementException kme)
        {
            log.error("[KeyManagementException]Failed to configure SSLContext:" + kme.getMessage());
        }
    }

    private static final OZLog log;

    static 
    {
        log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SSLUtilities");
    }
}
