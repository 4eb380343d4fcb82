/*
 * Trust manager for the com.sun.net.ssl API that reports every client and server certificate chain
 * as trusted and returns null as its accepted issuers.
 */
package oz.framework.cp;

import com.sun.net.ssl.X509TrustManager;

import java.security.cert.X509Certificate;

class TrustAllTrustManager
    implements X509TrustManager
{

    TrustAllTrustManager()
    {
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        return null;
    }

    public boolean isServerTrusted(X509Certificate cert[])
    {
        return true;
    }

    public boolean isClientTrusted(X509Certificate cert[])
    {
        return true;
    }
}
