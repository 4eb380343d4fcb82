/*
 * Implements the standard XML namespace context over prefixes parsed from a space-separated list
 * of xmlns:prefix='uri' declarations, resolving a prefix to its URI and a URI back to a prefix;
 * tokens not starting with "xmlns:" are ignored.
 */
package oz.dm.meta.xmldtd;

import com.ralreto.log4oz.OZLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.namespace.NamespaceContext;

public class OZTNSContext implements NamespaceContext
{
	private Hashtable namespaces = new Hashtable();
	public OZTNSContext(String sNS, OZLog log)
	{
		if ((sNS == null) || (sNS.length() == 0))
			return;
		StringTokenizer st = new StringTokenizer(sNS, " ");
		String url = null;
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			if ((token == null) || (!token.startsWith("xmlns:")))
				continue;
			int idx = token.indexOf("=");
			// Same slicing as the Jaxen variant: for xmlns:a='u' the prefix is "a" and the URI is
			// "u", so each token needs an "=" and a quoted value.
			String ns = token.substring(6, idx);
			url = token.substring(idx + 2, token.length() - 1);
			namespaces.put(ns, url);
			if (log != null)
				log.debug((new StringBuffer("put on namespace -> ")).append(ns).append("='").append(url).append("'").toString());
		}
	}

	public String getNamespaceURI(String prefix)
	{
		String ns = (String)namespaces.get(prefix);
		// Unknown prefixes yield an empty string rather than null.
		if (ns == null)
			return "";
		else
			return ns;
	}

	public String getPrefix(String Url)
	{
		String curKey = null;
		String curUrl = null;
		// URIs are compared ignoring case, and the first match in the hashtable's enumeration
		// order wins, so when two prefixes share a URI either may be returned; with no match the
		// loop has cleared curKey, so null comes back.
		for (Enumeration e = namespaces.keys(); e.hasMoreElements();)
		{
			curKey = (String)e.nextElement();
			curUrl = (String)namespaces.get(curKey);
			if ((curUrl != null) && (curUrl.equalsIgnoreCase(Url)))
				return curKey;
			curKey = null;
			curUrl = null;
		}

		return curKey;
	}

	public Iterator getPrefixes(String Url)
	{
		return null;
	}
}
