/*
 * Resolves a USL class name for a report folder from category keys of the form category.[folder]
 * plus a _CLIENT or _SERVER suffix. It tries the folder itself, then each ancestor up to the root,
 * and finally the OZDefault key for that side. The two public methods differ only in the suffix
 * they pass to findUSL, and parentPath drives the climb.
 */
package oz.server.user;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.server.ConfigFile;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Version 3.0 USL logic
 */
public class CategoryUslLogic
	implements UslLogic
{
	protected static final OZLog logger = OZLogManager.getLogger(
			OZSERVERFRAMEWORKVER.getLogVer() + ".server.USL-Manager");
	
	private ConfigFile config;

	public CategoryUslLogic(ConfigFile config)
	{
		this.config = config;
	}
	
	/**
	 * Returns the first value found, or null when neither a category key nor the default exists;
	 * path must be non-null. For "/rpt/sales" with _CLIENT the keys tried are
	 * category.[/rpt/sales/]_CLIENT, category.[/rpt/sales]_CLIENT, category.[/rpt]_CLIENT,
	 * category.[/]_CLIENT, then OZDefault_CLIENT.
	 */
	private String findUSL(String path, String reportName, String s)
	{
		String uslName = null;
		
		StringBuffer buf = new StringBuffer();
		// reportName is not part of the key here; it is used only in debug messages.
		buf.append(path.endsWith("/") ? path : path + "/");
		String parentFullFileName = buf.toString();
		
		String aa = null;
		String bb = null;
		
		if (parentFullFileName != null)
		{
			aa = "category.[" + parentFullFileName + "]" + s;
			
			bb = config.getProperty(aa);
			
			if (bb != null)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("[1]getClientUSL30(" + path + ", " + reportName + ") = " + bb);
				}
				return bb;
			}
			
			// walk up the parent categories
			for (parentFullFileName = parentPath(parentFullFileName);
					parentFullFileName != null;
					parentFullFileName = parentPath(parentFullFileName))
			{
				aa = "category.[" + parentFullFileName + "]" + s;
							
				bb = config.getProperty(aa);
				
				if (bb != null)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("[2]getClientUSL30(" + path + ", " + reportName + ") = " + bb);
					}
					return bb;
				}
			}
		}
		
		// <key=uslName> default  
		uslName = config.getProperty("OZDefault" + s);
			
		if (uslName != null)
		{
			logger.info("use OZDefault" + s + " USL logic: " + uslName);
		}
		
		if (logger.isDebugEnabled())
		{
			logger.debug("[3]getClientUSL30(" + path + ", " + reportName + ") = " + uslName);
		}
		
		return uslName;
	}
	
	public String getClientUSL2(String reportName, String rptPath)
	{
		return findUSL(rptPath, reportName, "_" + "CLIENT");
	}
	
	public String getServerUSL2(String reportName, String rptPath)
	{
		return findUSL(rptPath, reportName, "_" + "SERVER");
	}
	
	/**
	 * Drops the last slash and everything after it. A path whose only slash is at index 0, or that
	 * has none, maps to "/", and "/" maps to null, which ends the climb.
	 */
	private final String parentPath(String path)
	{
		int first = path.lastIndexOf('/');
		
		if (first > 0)
		{
			return path.substring(0, first);
		}
		else if (path.equals("/"))
		{
			return null;
		}
		else
		{
			return "/";
		}
	}
}
