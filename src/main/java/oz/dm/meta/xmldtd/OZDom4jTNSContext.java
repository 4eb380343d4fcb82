/*
 * Builds a Jaxen namespace context from a space-separated list of xmlns:prefix='uri' declarations,
 * registering each prefix with the parent class and also keeping its own prefix-to-URI map for
 * callers to read back.
 */
package oz.dm.meta.xmldtd;

import com.ralreto.log4oz.OZLog;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.jaxen.SimpleNamespaceContext;

public class OZDom4jTNSContext extends SimpleNamespaceContext
{
	private HashMap namespaces	 = new HashMap();
	public OZDom4jTNSContext(String sNS, OZLog log)
	{
		if ((sNS == null) || (sNS.length() == 0))
			return;
		StringTokenizer st = new StringTokenizer(sNS, " ");
		String token = null;
		while (st.hasMoreTokens())
		{
			token = st.nextToken();
			if ((token == null) || (!token.startsWith("xmlns:")))
				continue;
			int idx = token.indexOf("=");
			// Each token must contain "=" followed by a one-character quote; for xmlns:a='u', idx
			// is 7, so the prefix starts after "xmlns:" and is "a", and the URI drops the opening
			// quote and the last character.
			String ns = token.substring(6, idx);
			String url = token.substring(idx + 2, token.length() - 1);
			namespaces.put(ns, url);
			addNamespace(ns, url);
			if (log != null)
				log.debug((new StringBuffer("put on namespace -> ")).append(ns).append("='").append(url).append("'").toString());
		}
	}

	public Map getNamespaceURI()
	{
		return namespaces;
	}
}
